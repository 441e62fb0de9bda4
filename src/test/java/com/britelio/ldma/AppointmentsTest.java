package com.britelio.ldma;

import static org.junit.Assert.assertTrue;

import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.utils.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        LanguageUtil.setLocale(host.app, "en");
        host.loginAs("100001", "patient123", 2);
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        host.tap("Appointments");
        System.out.println("LIST:\n" + host.screen());
        host.tap("# 2");
        System.out.println("VIEW " + host.top() + ":\n" + host.screen());
        host.screenshot("target/appt_view.png");
        host.back();
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(29.96);
        here.setLongitude(31.26);
        here.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        host.menu("action_new_appointment");
        System.out.println("BOOK " + host.top() + ":\n" + host.screen());
        host.tap("et_location");
        System.out.println("LOC:\n" + host.screen());
        host.tap("Maadi Branch");
        host.tap("etDateTime");
        System.out.println("DATE:\n" + host.screen());
        ((android.widget.DatePicker) host.find("text1")).updateDate(2031, 2, 3);
        ((android.widget.TimePicker) host.find("text2")).setHour(14);
        host.tap("android:id/button1");
        System.out.println("PICKED:\n" + host.screen());
        host.tap("img_self");
        host.menu("action_proceed");
        System.out.println("REVIEW " + host.top() + ":\n" + host.screen());
        host.tap("submit_appointment");
        System.out.println("AFTER " + host.top() + ":\n" + host.screen());
    }
}
