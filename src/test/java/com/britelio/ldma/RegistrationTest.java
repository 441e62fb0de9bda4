/*
 * Opens the registration and forgot-username and forgot-password pages by class name with
 * host.page and walks them to the end. Along the way it checks field errors, dialogs, the
 * activation codes Host.server holds, and finally that the new credentials log in. stepOne,
 * account and activate are the registration steps in order: patient number, then user name and
 * password, then the code. choose and offered open a field's spinner list, then pick an entry or
 * look for one. Every test starts on MainActivity in English and uses its own patient numbers.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.fragments.ForgetPassword3Fragment;
import com.britelio.ldma.fragments.ForgetUserName3Fragment;
import com.britelio.ldma.fragments.RegistrationAccountFragment;
import com.britelio.ldma.fragments.RegistrationActivationFragment;
import com.britelio.ldma.fragments.RegistrationFragment;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Issue "Registration and account recovery": the hidden registration and forgot screens, opened as their links would. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Host host;

    @Before
    public void start() {
        // Spinners tell their listener once, after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        host = new Host();
        LanguageUtil.setLocale(host.app, "en");
        // Every test starts from MainActivity, and pages are opened on top of it by class name.
        host.launch(MainActivity.class);
    }

    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void existingPatientCreatesAnAccountWithTheCodeSentToThem() {
        // For 100003, step one goes straight to the account page rather than the registration
        // form.
        stepOne("100003");
        assertTrue(page() instanceof RegistrationAccountFragment);

        // credentials are checked before anything is sent
        account("laila", "secret99", "secret98");
        assertEquals(host.app.getString(R.string.reg_username_validity_error_msg), field("et_reg_username").getError());
        assertEquals(host.app.getString(R.string.reg_pass_confirmation_error_msg), field("et_reg_re_password").getError());
        assertNull(Host.server.activationCode("100003"));

        account("laila_m", "secret99", "secret99");
        assertTrue(page() instanceof RegistrationActivationFragment);
        // The code is read from the server's state rather than from any message sent to the
        // patient.
        String code = Host.server.activationCode("100003");
        assertNotNull(code);

        // a wrong code creates nothing
        activate(code.equals("000000") ? "111111" : "000000");
        // A wrong code shows reg_activation_expire_error_msg, and button1 dismisses that dialog.
        assertTrue(host.texts().contains(host.app.getString(R.string.reg_activation_expire_error_msg)));
        host.tap("android:id/button1");
        assertFalse(loginWorks("laila_m", "secret99"));

        activate(code);
        assertTrue(host.texts().contains(host.app.getString(R.string.reg_account_creation_success_msg)));
        assertEquals("Laila Mostafa", host.loginAs("laila_m", "secret99", 2).FullName);
    }

    @Test
    public void stepOneTellsRegisteredAndUnreachablePatients() {
        // 100001 already has an account, so step one reports already_registered_msg.
        stepOne("100001");
        assertTrue(host.texts().contains(host.app.getString(R.string.already_registered_msg)));
        host.tap("android:id/button1");
        stepOne("100004");
        // For 100004, the message is the format string filled with two fixed arguments, and no
        // code is created.
        assertTrue(host.texts().contains(String.format(host.app.getString(R.string.no_email_or_mobile_linked_msg), "www.google.com", "Example Clinic")));
        assertNull(Host.server.activationCode("100004"));
    }

    @Test
    public void newPatientFillsTheFormAndActivatesWithTheResentCode() {
        // 200011 has no account yet and step one opens the full registration form, whose fields
        // are stored on the patient record checked at the end.
        stepOne("200011");
        assertTrue(page() instanceof RegistrationFragment);
        host.type("et_name", "Hany Lotfy");
        host.tap("female");
        ((EditTextWithLeftdrawableCenterAndPrefix) host.find("et_mobile_number")).etEdittext.setText("1011112222");
        host.type("et_email", "hany@mail.example");
        tapField("et_dob");
        host.date(1992, Calendar.MAY, 17);
        host.type("et_address", "1 Tahrir St");

        // another country, or none: the lists below it offer nothing of the old choice
        choose("et_country", "Egypt");
        choose("et_governrate", "Cairo");
        choose("et_area", "Nasr City");
        choose("et_country", "Saudi Arabia");
        assertFalse(offered("et_area", "Nasr City"));
        choose("et_governrate", "Riyadh");
        // "Country" is the placeholder, meaning no country is chosen.
        choose("et_country", "Country");
        assertFalse(offered("et_governrate", "Jeddah"));
        assertFalse(offered("et_area", "Olaya"));
        choose("et_country", "Egypt");
        choose("et_governrate", "Cairo");
        choose("et_area", "Nasr City");
        // With governorates unavailable, Jordan gets no list, and the area list must not keep
        // Egypt's areas.
        Host.without("governorates", () -> choose("et_country", "Jordan"));
        assertFalse(offered("et_area", "Nasr City"));
        // another governorate whose areas fail to load: the area of the old one is not sent on
        choose("et_country", "Egypt");
        choose("et_governrate", "Cairo");
        choose("et_area", "Nasr City");
        // Alexandria's areas fail to load, so the request moves on with area id -1 instead of Nasr
        // City's id.
        Host.without("areas", () -> choose("et_governrate", "Alexandria"));
        host.menu("action_next");
        assertTrue(page() instanceof RegistrationAccountFragment);
        // The form passes its RegistrationRequest to the account page as REGISTRATION_REQUEST.
        assertEquals(-1, ((RegistrationRequest) page().getArguments().getSerializable("REGISTRATION_REQUEST")).getAreaId());
        // Back to the form to choose a complete location this time.
        host.back();

        choose("et_country", "Egypt");
        // The mobile prefix follows the chosen country: +20 for Egypt.
        assertEquals("+20", ((EditTextWithLeftdrawableCenterAndPrefix) host.find("et_mobile_number")).tvPrefix.getText().toString());
        choose("et_governrate", "Giza");
        // Giza and Dokki are later stored as 12 and 121.
        choose("et_area", "Dokki");
        host.menu("action_next");
        assertTrue(page() instanceof RegistrationAccountFragment);

        account("hany_l", "hany1234", "hany1234");
        String first = Host.server.activationCode("200011");
        // Resending must replace the code: the new code differs from the first and is the one that
        // activates.
        host.tap("btn_re_send");
        String resent = Host.server.activationCode("200011");
        assertNotEquals(first, resent);
        activate(resent);
        assertTrue(host.texts().contains(host.app.getString(R.string.reg_account_creation_success_msg)));

        JsonObject p = patient("200011");
        assertEquals("Hany Lotfy", p.get("name").getAsString());
        // The female choice on the form is stored as 2.
        assertEquals(2, p.get("gender").getAsInt());
        assertEquals("1992-05-17", p.get("dob").getAsString());
        assertEquals("1011112222", p.get("mobile").getAsString());
        assertEquals(12, p.get("governorateId").getAsInt());
        assertEquals(121, p.get("areaId").getAsInt());
        assertEquals("1 Tahrir St", p.get("address").getAsString());
        assertEquals("hany@mail.example", host.loginAs("hany_l", "hany1234", 2).Email);
    }

    @Test
    public void cancellingTheActivationDropsTheRequest() {
        stepOne("100005");
        account("nour_s", "nour1234", "nour1234");
        assertNotNull(Host.server.activationCode("100005"));
        // btnCancel opens a dialog, and the code is checked only after that dialog's positive
        // button.
        host.tap("btnCancel");
        assertTrue(host.texts().contains(host.app.getString(R.string.reg_creation_cancel_msg)));
        host.tap("android:id/button1");
        assertNull(Host.server.activationCode("100005"));
        assertFalse(loginWorks("nour_s", "nour1234"));
    }

    @Test
    public void forgotUserNameSetsANewUserNameAndPassword() {
        // Makes 100031 with user name omar_31 from 100002; the password is patient456.
        Host.copyPatient("100002", "100031", "omar_31");
        host.page("com.britelio.ldma.fragments.ForgetUserName1Fragment", null);
        host.type("et_reg_id", "100031");
        host.tap("btn_proceed");
        activate(Host.server.activationCode("100031"));
        assertTrue(page() instanceof ForgetUserName3Fragment);

        // 6 to 20 allowed characters, and the repeat must match
        host.type("et_reg_username", "omar new");
        host.type("et_reg_password", "fresh");
        host.type("et_reg_re_password", "fresh");
        host.tap("btn_save");
        assertEquals(host.app.getString(R.string.reg_username_validity_error_msg), field("et_reg_username").getError());
        assertEquals(host.app.getString(R.string.reg_pass_validity_error_msg), field("et_reg_password").getError());
        host.type("et_reg_username", "omar_new");
        host.type("et_reg_password", "fresh1234");
        // The repeat is one character longer, and the old login still works afterwards, so nothing
        // was saved.
        host.type("et_reg_re_password", "fresh12345");
        host.tap("btn_save");
        assertEquals(host.app.getString(R.string.reg_pass_confirmation_error_msg), field("et_reg_re_password").getError());
        assertTrue(loginWorks("omar_31", "patient456"));

        host.type("et_reg_re_password", "fresh1234");
        host.tap("btn_save");
        assertTrue(host.texts().contains(host.app.getString(R.string.account_credientials_updated_successfully)));
        assertFalse(loginWorks("omar_31", "patient456"));
        assertEquals("Omar Hassan", host.loginAs("omar_new", "fresh1234", 2).FullName);
    }

    @Test
    public void forgotPasswordOpensTheNewPasswordPage() {
        Host.copyPatient("100002", "100032", "omar_32");
        // the page left before the answer: the answer is dropped
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.ForgetPassword1Fragment", null);
            host.type("et_reg_username", "nobody_32");
            host.tap("btn_proceed");
            host.back();
        });
        assertTrue(host.top() instanceof MainActivity);

        host.page("com.britelio.ldma.fragments.ForgetPassword1Fragment", null);
        host.type("et_reg_username", "omar_32");
        host.tap("btn_proceed");
        activate(Host.server.activationCode("100032"));
        assertTrue(page() instanceof ForgetPassword3Fragment);
        host.type("et_new_password", "again777");
        host.type("et_confirm_new_password", "again777");
        host.tap("btn_save");
        assertTrue(host.texts().contains(host.app.getString(R.string.account_credientials_updated_successfully)));
        assertEquals("omar_32", host.loginAs("omar_32", "again777", 2).UserName);
    }

    private void stepOne(String patientNo) {
        // Step one: the patient number goes into PatientRegistrationFragment and is sent with the
        // action_proceed menu item.
        host.page("com.britelio.ldma.fragments.PatientRegistrationFragment", null);
        host.type("et_reg_id", patientNo);
        host.menu("action_proceed");
    }

    private void account(String userName, String password, String repeat) {
        host.type("et_reg_username", userName);
        host.type("et_reg_password", password);
        host.type("et_reg_re_password", repeat);
        // Step two: btnCreate sends the three credential fields.
        host.tap("btnCreate");
    }

    private void activate(String code) {
        // Shared by registration and both forgot flows as the code step.
        host.type("et_reg_activation", code);
        host.tap("btn_proceed");
    }

    private Fragment page() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private EditText field(String id) {
        return ((EditTextWithLeftdrawableCenter) host.find(id)).etEdittext;
    }

    private void tapField(String id) {
        // Clicking the inner EditText opens the picker for these fields, and idling lets its
        // dialog appear.
        field(id).performClick();
        host.idle();
    }

    /** Whether a field's spinner list offers this entry; the list is closed again. */
    private boolean offered(String id, String entry) {
        tapField(id);
        boolean shown = host.texts().contains(entry);
        // The list is a dialog, so dismissing it and idling returns the page to its previous
        // state.
        ShadowDialog.getLatestDialog().dismiss();
        host.idle();
        return shown;
    }

    /** Taps a field that opens its spinner's list, and picks an entry there. */
    private void choose(String id, String entry) {
        tapField(id);
        host.tap(entry);
        // The field must show the picked entry, so a failed pick fails the test here.
        assertEquals(entry, field(id).getText().toString());
    }

    private static JsonObject patient(String no) {
        // Linear search by patientNumber; fail() throws, so the return null below is never
        // reached.
        for (JsonElement e : Host.server.data().getAsJsonArray("patients"))
            if (e.getAsJsonObject().get("patientNumber").getAsString().equals(no)) return e.getAsJsonObject();
        fail("no patient " + no);
        return null;
    }

    private boolean loginWorks(String userName, String password) {
        // An ArrayIndexOutOfBoundsException from loginAs counts as a refused login, and any other
        // exception still fails the test.
        try {
            host.loginAs(userName, password, 2);
            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
