/*
 * Drives the patient, payer and doctor profile screens under Robolectric through a shared Host,
 * and checks both what the screens show and what Host.server.data() holds afterwards. Most tests
 * start from openProfile. It copies patient 100002 under a new number and user name, logs in, and
 * opens the profile from the drawer. It then reads the fragment's private patientUpdateData into a
 * PATIENT_UPDATE bundle, and the change-email, mobile, password and user-name pages are opened
 * with that bundle. Each test copies to its own patient number (100041 to 100046), so the record
 * it edits is not one that another test reads.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.fragments.DoctorProfileFragment;
import com.britelio.ldma.fragments.HomeFragment;
import com.britelio.ldma.fragments.PatientProfileFragment;
import com.britelio.ldma.fragments.RegistrationActivationFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Issue "Profiles, credential changes and vital signs". */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Replaced in start() before every test; host.app is the context used for the locale and for
     * string lookups.
     */
    private Host host;

    @Before
    public void start() {
        // Spinners tell their listener once, after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Built only after the spinner property is set, so the property is already in force for
        // everything the Host launches.
        host = new Host();
        // Forces English so that the resource strings and the literal texts compared below, such
        // as "Updated Successfully", match.
        LanguageUtil.setLocale(host.app, "en");
    }

    @After
    public void stop() {
        // System properties are JVM-wide, so clearing this keeps the setting from reaching other
        // test classes in the same run.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void patientEditsTheProfileAndTheNextLoadShowsIt() {
        // 100041 is a copy of 100002, so these are 100002's values: name, number, date of birth in
        // dd/MM/yyyy, governorate, area and address.
        openProfile("100041", "omar_41");
        assertTrue(host.texts().containsAll(List.of("Omar Hassan", "100041", "30/09/1986", "Cairo", "Heliopolis", "22 Merghany St")));

        // The edit icon switches to editable fields, and the location fields start out holding the
        // saved country, governorate and area.
        host.tap("edit_cancel_patient_profile");
        assertEquals("Egypt", text("et_country"));
        assertEquals("Cairo", text("et_governorate"));
        assertEquals("Heliopolis", text("et_area"));
        host.tap("other_gender");
        host.tap("dob_field");
        // One date, 2 January 1987, is later expected as 1987-01-02 on the server and as
        // 02/01/1987 on screen, so both formats are checked.
        host.date(1987, Calendar.JANUARY, 2);
        choose("et_governorate", "Giza");
        choose("et_area", "Haram");
        host.type("et_address", "5 Nile St");
        host.tap("btn_save");
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());

        JsonObject p = patient("100041");
        // The saved server record stores other_gender as 2, the date in ISO form, and Giza and
        // Haram as ids 12 and 122.
        assertEquals(2, p.get("gender").getAsInt());
        assertEquals("1987-01-02", p.get("dob").getAsString());
        assertEquals(12, p.get("governorateId").getAsInt());
        assertEquals(122, p.get("areaId").getAsInt());
        // Reopening from the drawer loads the profile again, so the new values have to come back
        // from the server in display form.
        host.drawer("User Profile");
        assertTrue(host.texts().containsAll(List.of("02/01/1987", "Giza", "Haram", "5 Nile St")));
    }

    @Test
    public void payerAndDoctorSeeTheirOwnProfiles() {
        // The third argument of loginAs is the account type the test logs in with; the doctor
        // added below carries the same 3 in its type field.
        host.loginAs("payer1", "payer123", 1);
        host.launch(MainActivity.class);
        host.drawer("User Profile");
        // The payer page shows the payer's name, two dates in dd/MM/yyyy, a person's name and an
        // amount with EGP appended.
        assertTrue(host.texts().containsAll(List.of("Nile Insurance Co.", "01/01/2023", "31/12/2026", "Hala Fathy", "250000.0 EGP")));

        host.loginAs("doctor1", "doctor123", 3);
        // Opened by class name; a doctor's list offers only My Profile, while a patient's list
        // adds Vital Signs (see vitalSignsByRegistration).
        host.page("com.britelio.ldma.fragments.UserProfileFragment", null);
        assertEquals(List.of("My Profile"), host.rows("user_profile_list"));
        host.tapRow("user_profile_list", "My Profile", false);
        assertTrue(page() instanceof DoctorProfileFragment);
        assertTrue(host.texts().containsAll(List.of("Dr. Youssef Nabil", "Internal Medicine", "+20 2 2401 5567")));

        // a doctor account without a profile: the page opens with nothing filled in
        JsonObject doctor = new JsonObject();
        // The id is 1000 plus the number of users already listed; for example, 12 users give 1012.
        doctor.addProperty("id", 1000 + Host.server.data().getAsJsonArray("users").size());
        doctor.addProperty("UserName", "doctor_47");
        doctor.addProperty("Password", "doctor123");
        doctor.addProperty("FullName", "Dr. Amr Said");
        doctor.addProperty("type", 3);
        doctor.addProperty("ResultVersion", 1);
        doctor.addProperty("notificationSetting", 1);
        // Added straight to the server's users array, so the login below finds this account with
        // no registration step.
        Host.server.data().getAsJsonArray("users").add(doctor);
        host.loginAs("doctor_47", "doctor123", 3);
        host.page("com.britelio.ldma.fragments.DoctorProfileFragment", null);
        assertTrue(page() instanceof DoctorProfileFragment);
        // Nothing from doctor1's profile is left on the page after the account switch.
        assertFalse(host.texts().contains("Dr. Youssef Nabil"));
    }

    @Test
    public void changeEmailChecksItThenConfirmsTheCode() {
        Bundle update = openProfile("100042", "omar_42");
        host.page("com.britelio.ldma.fragments.ChangePatientEmailFragment", update);
        host.type("et_patient_password", "patient456");
        host.type("et_patient_email", "omar@mail");
        host.tap("btn_proceed");
        // "omar@mail" fails the format check, and the error is set on the inner EditText of the
        // custom field.
        assertEquals(host.app.getString(R.string.invalid_email_address), field("et_patient_email").getError());
        host.type("et_patient_email", "omar.hassan@mail.example");
        host.tap("btn_proceed");
        // A well-formed address is still refused, with email_validity_error_msg, and the next line
        // shows that this refusal produced no code for 100042.
        assertEquals(host.app.getString(R.string.email_validity_error_msg), field("et_patient_email").getError());
        assertNull(Host.server.activationCode("100042"));

        host.type("et_patient_email", "omar.h@mail.example");
        host.tap("btn_proceed");
        // An accepted address opens the activation page, and the code the server holds for 100042
        // is typed back to confirm it.
        assertTrue(page() instanceof RegistrationActivationFragment);
        host.type("et_reg_activation", Host.server.activationCode("100042"));
        host.tap("btn_proceed");
        assertEquals("omar.h@mail.example", patient("100042").get("email").getAsString());
        // The new address also comes back from a fresh login, not only from the server record.
        assertEquals("omar.h@mail.example", host.loginAs("omar_42", "patient456", 2).Email);
    }

    @Test
    public void changeMobileTakesTheCountrysLength() {
        Bundle update = openProfile("100043", "omar_43");
        host.page("com.britelio.ldma.fragments.ChangePatientMobileFragment", update);
        // The custom mobile field wraps an EditText and a prefix TextView, and the prefix shows
        // +20 for this patient's country.
        EditText mobile = ((EditTextWithLeftdrawableCenterAndPrefix) host.find("et_patient_mobile")).etEdittext;
        assertEquals("+20", ((EditTextWithLeftdrawableCenterAndPrefix) host.find("et_patient_mobile")).tvPrefix.getText().toString());
        host.type("et_patient_password", "patient456");
        mobile.setText("101112223");
        host.tap("btn_proceed");
        // Nine digits: the error message has the required length, 10, appended after a space.
        assertEquals(host.app.getString(R.string.patient_mobile_validity_error_msg) + " 10", mobile.getError());
        mobile.setText("1098765432");
        host.tap("btn_proceed");
        // Ten digits pass the length check but are still refused with mobile_validity_error_msg.
        assertEquals(host.app.getString(R.string.mobile_validity_error_msg), mobile.getError());

        mobile.setText("1011122233");
        host.tap("btn_proceed");
        host.type("et_reg_activation", Host.server.activationCode("100043"));
        host.tap("btn_proceed");
        // Stored as the bare ten digits, without the +20 prefix.
        assertEquals("1011122233", patient("100043").get("mobile").getAsString());
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneLogsIn() {
        Bundle update = openProfile("100044", "omar_44");
        host.page("com.britelio.ldma.fragments.ChangePatientPasswordFragment", update);
        host.type("et_old_password", "patient456");
        // "new pass" contains a space, which breaks the password rule, and it differs from the
        // confirmation, so both fields get errors.
        host.type("et_new_password", "new pass");
        host.type("et_confirm_new_password", "newpass77");
        host.tap("btn_save");
        assertEquals(host.app.getString(R.string.reg_pass_validity_error_msg), field("et_new_password").getError());
        assertEquals(host.app.getString(R.string.reg_pass_confirmation_error_msg), field("et_confirm_new_password").getError());

        // a space typed before the new password is not part of it, as for the checks
        host.type("et_new_password", " newpass77");
        host.tap("btn_save");
        assertTrue(host.texts().contains(host.app.getString(R.string.password_update_success_msg)));
        // android:id/button1 is the dialog's positive button; after it, the user is logged out and
        // MainActivity is on top.
        host.tap("android:id/button1");
        assertTrue(host.top() instanceof MainActivity);
        // No login error is shown after the logout.
        assertFalse(host.texts().contains("Invalid user name or password"));
        assertFalse(DataController.isLoggedIn(host.app));
        assertEquals("omar_44", host.loginAs("omar_44", "newpass77", 2).UserName);

        // the page left before the answer: the password changes, the answer is dropped
        host.page("com.britelio.ldma.fragments.ChangePatientPasswordFragment", update);
        host.type("et_old_password", "newpass77");
        host.type("et_new_password", "newpass88");
        host.type("et_confirm_new_password", "newpass88");
        // The block saves and leaves at once; the test requires only that MainActivity stays on
        // top and that the change still reached the server.
        host.slowly(() -> {
            host.tap("btn_save");
            host.back();
        });
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("omar_44", host.loginAs("omar_44", "newpass88", 2).UserName);
    }

    @Test
    public void patientEditsThatAreDroppedOrFailKeepNothingOld() {
        openProfile("100046", "omar_46");
        // a date picked, then the edit cancelled: a later save keeps the old date
        host.tap("edit_cancel_patient_profile");
        // Cancelling after picking a date must restore the displayed date to the saved 30/09/1986.
        host.tap("dob_field");
        host.date(1987, Calendar.JANUARY, 2);
        host.tap("edit_cancel_patient_profile");
        assertTrue(host.texts().contains("30/09/1986"));
        // Edit mode is entered again for the location checks.
        host.tap("edit_cancel_patient_profile");

        // another country, or none: the lists below it offer nothing of the old choice
        choose("et_country", "Saudi Arabia");
        assertFalse(offered("et_area", "Heliopolis"));
        // "Country" is the placeholder entry, meaning no country is chosen.
        choose("et_country", "Country");
        assertFalse(offered("et_governorate", "Riyadh"));
        // Choosing Egypt again brings back the saved area, so the earlier change only hid the old
        // area.
        choose("et_country", "Egypt");
        assertEquals("Heliopolis", text("et_area"));
        // Host.without runs the choice while governorates are unavailable, and the area list still
        // must not fall back to Egypt's areas.
        Host.without("governorates", () -> choose("et_country", "Jordan"));
        assertFalse(offered("et_area", "Heliopolis"));
        choose("et_country", "Egypt");
        assertEquals("Heliopolis", text("et_area"));
        // another governorate whose areas fail to load: no area of the old one is offered or saved
        Host.without("areas", () -> choose("et_governorate", "Giza"));
        assertFalse(offered("et_area", "Heliopolis"));
        // The save keeps the old date, stores Giza as 12 and sends no area, so areaId is JSON
        // null.
        host.tap("btn_save");
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        JsonObject p = patient("100046");
        assertEquals("1986-09-30", p.get("dob").getAsString());
        assertEquals(12, p.get("governorateId").getAsInt());
        assertTrue(p.get("areaId").isJsonNull());

        // the page left before its answers: they are dropped
        host.tap("edit_cancel_patient_profile");
        // A save followed by two drawer moves; HomeFragment has to remain shown afterwards.
        host.slowly(() -> {
            host.tap("btn_save");
            host.drawer("User Profile");
            host.drawer("Home");
        });
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void changeUserNameLogsOutAndTheNewOneLogsIn() {
        Bundle update = openProfile("100045", "omar_45");
        host.page("com.britelio.ldma.fragments.ChangePatientUserNameFragment", update);
        host.type("et_patient_username", "omar_hassan45");
        host.type("et_patient_password", "patient456");
        host.tap("btn_save");
        assertTrue(host.texts().contains(host.app.getString(R.string.username_update_success_msg)));
        host.tap("android:id/button1");
        assertFalse(DataController.isLoggedIn(host.app));
        // The same full name comes back under the new user name, so the existing account was
        // renamed rather than replaced.
        assertEquals("Omar Hassan", host.loginAs("omar_hassan45", "patient456", 2).FullName);
    }

    @Test
    public void vitalSignsByRegistration() {
        // Patient 100001 with password patient123 sees Vital Signs in the profile list.
        host.loginAs("100001", "patient123", 2);
        host.launch(MainActivity.class);
        host.page("com.britelio.ldma.fragments.UserProfileFragment", null);
        assertEquals(List.of("My Profile", "Vital Signs"), host.rows("user_profile_list"));
        host.tapRow("user_profile_list", "Vital Signs", false);
        // Two readings in d MMM yyyy HH:mm, listed in this order.
        assertEquals(List.of("12 Mar 2024 09:30", "20 Apr 2024 10:05"), host.rows("vital_signs_list"));
        host.tapRow("vital_signs_list", "20 Apr 2024 10:05", false);
        // The detail page puts the reading's date in the action bar title.
        assertEquals("20 Apr 2024 10:05", ((androidx.appcompat.app.AppCompatActivity) host.top()).getSupportActionBar().getTitle().toString());
        // The detail rows hold both names and their values, for example "Blood pressure" and
        // "118/76 mmHg".
        assertTrue(host.rows("vital_sign_detail_list").containsAll(List.of("Blood pressure", "118/76 mmHg", "Weight", "63 kg")));

        // pages left before their answers: the answers are dropped
        host.back();
        host.slowly(() -> {
            host.tapRow("vital_signs_list", "12 Mar 2024 09:30", false);
            host.back();
        });
        host.back();
        host.slowly(() -> {
            host.tapRow("user_profile_list", "Vital Signs", false);
            host.back();
        });
        // After both abandoned loads, the profile list still has its two rows.
        assertEquals(List.of("My Profile", "Vital Signs"), host.rows("user_profile_list"));
    }

    /** Logs in as a copy of patient 100002 and opens the profile from the drawer; returns the PATIENT_UPDATE its edit icons pass. */
    private Bundle openProfile(String patientNo, String userName) {
        // Gives each test a separate record and account; the password is patient456, the same as
        // for 100002.
        Host.copyPatient("100002", patientNo, userName);
        host.loginAs(userName, "patient456", 2);
        host.launch(MainActivity.class);
        host.drawer("User Profile");
        Fragment f = page();
        assertTrue(f instanceof PatientProfileFragment);
        Bundle b = new Bundle();
        try {
            // patientUpdateData is private, so it is read by reflection, and a reflection failure
            // becomes an AssertionError that fails the test.
            Field data = PatientProfileFragment.class.getDeclaredField("patientUpdateData");
            data.setAccessible(true);
            // The cast requires the field's value to be Serializable.
            b.putSerializable("PATIENT_UPDATE", (Serializable) data.get(f));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return b;
    }

    private Fragment page() {
        // The fragment in R.id.container of the top activity; the cast throws if that activity is
        // not a FragmentActivity.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private EditText field(String id) {
        // Custom fields keep their text and error on the inner etEdittext.
        return ((EditTextWithLeftdrawableCenter) host.find(id)).etEdittext;
    }

    private String text(String id) {
        // Unlike field(), this casts the found view itself to EditText; it is used for the
        // spinner-backed location fields.
        return ((EditText) host.find(id)).getText().toString();
    }

    /** Whether a field's spinner list offers this entry; the list is closed again. */
    private boolean offered(String id, String entry) {
        host.tap(id);
        boolean shown = host.texts().contains(entry);
        // The list is a dialog, so it is dismissed and the looper idled, which lets the next tap
        // reach the page again.
        ShadowDialog.getLatestDialog().dismiss();
        host.idle();
        return shown;
    }

    /** Taps a field that opens its spinner's list, and picks an entry there. */
    private void choose(String id, String entry) {
        host.tap(id);
        host.tap(entry);
        // The field must now show the entry, so a failed pick fails the test here rather than
        // later.
        assertEquals(entry, text(id));
    }

    /**
     * Linear search by patientNumber; fail() throws, so the return null below is never reached.
     */
    private static JsonObject patient(String no) {
        for (JsonElement e : Host.server.data().getAsJsonArray("patients"))
            if (e.getAsJsonObject().get("patientNumber").getAsString().equals(no)) return e.getAsJsonObject();
        fail("no patient " + no);
        return null;
    }
}
