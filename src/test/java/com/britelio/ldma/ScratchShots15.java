package com.britelio.ldma;

import static org.robolectric.Shadows.shadowOf;

import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.utils.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShots15 {
    @Test
    public void shots() throws Exception {
        Host host = new Host();
        LanguageUtil.setLocale(host.app, "en");
        host.loginAs("100001", "patient123", 2);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        host.screenshot("/tmp/shots15/eservices.png");
        host.tap("Appointments");
        host.screenshot("/tmp/shots15/list.png");
        host.tapRow("appointments_list", "# 2", false);
        host.screenshot("/tmp/shots15/view.png");
        host.back();
        host.menu("action_new_appointment");
        host.screenshot("/tmp/shots15/book.png");
        host.tap("img_self");
        host.tap("img_relative");
        ((com.britelio.ldma.views.EditTextWithLeftdrawableCenter) host.find("et_relative_id")).etEdittext.setText("100003");
        ((com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber")).etEdittext.setText("1155511122");
        host.tap("btn_add_relative");
        host.screenshot("/tmp/shots15/book_rel.png");
        host.tap("section_one_header");
        ((com.britelio.ldma.views.EditTextWithLeftdrawableCenter) host.find("et_location")).etEdittext.performClick(); host.idle(); host.screenshot("/tmp/shots15/spinner.png");
        host.tap("Maadi Branch");
        host.menu("action_proceed");
        host.screenshot("/tmp/shots15/review.png");
        host.back();
        host.back();
        host.back();
        host.tap("Ask a Doctor");
        host.screenshot("/tmp/shots15/ask.png");
        host.tapRow("ask_doctor_list", "My ALT was 62 U/L, should I repeat the test?", false);
        host.screenshot("/tmp/shots15/reply.png");
        host.back();
        host.tapRow("ask_doctor_list", "Do I need to fast before a TSH test?", false);
        host.screenshot("/tmp/shots15/edit.png");
        host.back();
        host.drawer("Surveys");
        host.screenshot("/tmp/shots15/surveys.png");
        host.tapRow("surveys_list", "Your last visit", false);
        host.screenshot("/tmp/shots15/survey_open.png");
        host.back();
        host.tapRow("surveys_list", "Home visit service", false);
        host.screenshot("/tmp/shots15/survey_closed.png");
    }
}
