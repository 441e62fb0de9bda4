/*
 * Robolectric tests that drive the appointment screens through Host and check both what the
 * screens show and what lands in the appointments array of Host.server.data(). Before each test,
 * setUp picks English and logs in as 100001. Dates appear in three forms: dd-MM-yyyy HH:mm in the
 * date field, dd/MM/yyyy in the list, and UTC yyyy-MM-dd'T'HH:mm when stored.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.activities.PagesActivity;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** My appointments: the list, booking (with its review), viewing, updating and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Uses the default time zone, the same one Calendar.getInstance uses, so a picked hour formats
     * back to the hour shown in the field.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    /**
     * Host.server is reached statically, so tests count the stored appointments first and assert
     * on the change rather than on fixed totals.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // English is set before any screen opens, because the assertions match English texts such
        // as "Save" and "This field is required".
        LanguageUtil.setLocale(host.app, "en");
        host.loginAs("100001", "patient123", 2);
    }

    @Test
    public void myAppointments() {
        openAppointments();
        List<String> texts = host.rows("appointments_list");
        // containsAll checks presence only, not order or which row holds each text; on failure,
        // the message lists all the texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("# 2", "Appointment - Relative", "15/01/2030", "Pending",
                "# 1", "10/06/2024", "Registered", "# 3", "Cancelled")));

        // With false, the tap opens the appointment; in bookForSelfAndRelatives, a tap with true
        // is followed by an OK prompt that removes the row.
        host.tapRow("appointments_list", "# 2", false);
        assertEquals(PagesActivity.class, host.top().getClass());
        // Appointment 2 is booked for relative 100002, so the form shows that relative's id,
        // mobile and e-mail.
        assertEquals("100002", host.field("et_patient_id").getText().toString());
        assertEquals("1098765432", mobile().etEdittext.getText().toString());
        assertEquals("omar.hassan@mail.example", host.field("et_email").getText().toString());
        assertEquals("Heliopolis Branch", host.field("et_location").getText().toString());
        // This is the same visit as the 15/01/2030 row, in the field's dd-MM-yyyy HH:mm form.
        assertEquals("15-01-2030 11:30", host.field("etDateTime").getText().toString());
        assertEquals("Insurance", host.field("et_payment").getText().toString());
        assertTrue(host.texts().toString(), host.texts().contains("Save"));

        // A cancelled appointment is read only
        host.back();
        host.tapRow("appointments_list", "# 3", false);
        assertEquals("Dokki Branch", host.field("et_location").getText().toString());
        assertFalse(host.texts().contains("Save"));
        assertFalse(host.texts().contains("Cancel appointment"));
        assertFalse(host.field("etComments").isEnabled());
    }

    @Test
    public void bookForSelfAndRelatives() {
        // Without this call there is no position, as bookingChecks shows with its placeholder
        // entry.
        host.device(29.96, 31.26);
        openAppointments();
        int before = appointments().size();
        host.menu("action_new_appointment");

        // The nearest branch comes first and is chosen
        assertEquals("Maadi Branch", host.field("et_location").getText().toString());
        host.choose("et_location", "Dokki Branch");
        host.choose("et_payment", "Credit card");
        Calendar visit = Calendar.getInstance();
        visit.add(Calendar.DATE, 5);
        pick(visit, 9, 30);
        // The picker only receives 9:30; visit is set to the same time so the expected text can be
        // formatted from it, and the format drops its leftover seconds.
        visit.set(Calendar.HOUR_OF_DAY, 9);
        visit.set(Calendar.MINUTE, 30);
        assertEquals(SHOWN.format(visit.getTime()), host.field("etDateTime").getText().toString());
        host.type("etComments", "Fasting since 8 pm");
        host.tap("img_self");

        host.tap("img_relative");
        // One relative is given by mobile only and the other by e-mail only, covering both ways
        // the server matches relatives.
        addRelative("100003", "1155511122", "");
        addRelative("100005", "", "nour.samir@mail.example");
        assertTrue(host.rows("relativesList").containsAll(List.of("100003", "100005")));
        host.tapRow("relativesList", "100005", true);
        host.tap("OK");
        assertFalse(host.rows("relativesList").contains("100005"));

        host.menu("action_proceed");
        List<String> review = host.rows("patients_list");
        assertTrue(review.toString(), review.containsAll(List.of("100001", "Self", "100003", "Relative")));
        host.tap("submit_appointment");

        List<JsonObject> all = appointments();
        assertEquals(before + 2, all.size());
        // Relies on the server appending records in submit order, self first.
        JsonObject self = all.get(before), relative = all.get(before + 1);
        // The toast ends with the new ids in brackets, e.g. "[1005, 1006]" for records 1005 and
        // 1006.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(
                "[" + self.get("id").getAsInt() + ", " + relative.get("id").getAsInt() + "]"));
        // Type 0 pairs with the user's own id, and type 1 with the relative's.
        assertEquals(0, self.get("appointmentType").getAsInt());
        assertEquals("100001", self.get("patientId").getAsString());
        assertEquals(1, relative.get("appointmentType").getAsInt());
        assertEquals("100003", relative.get("patientId").getAsString());
        for (JsonObject a : all.subList(before, before + 2)) {
            // Both records share the form's choices: Dokki Branch is stored as 4 and Credit card
            // as 2.
            assertEquals(4, a.get("branchId").getAsInt());
            assertEquals(2, a.get("paymentMethod").getAsInt());
            // visitDate is the picked local time rendered in UTC by iso, so the check holds in any
            // default time zone.
            assertEquals(iso(visit), a.get("visitDate").getAsString());
            assertEquals("Fasting since 8 pm", a.get("comments").getAsString());
        }
        // Back on my appointments, which shows them
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertTrue(host.rows("appointments_list").containsAll(List.of("# " + relative.get("id").getAsInt(),
                new SimpleDateFormat("dd/MM/yyyy").format(visit.getTime()))));
    }

    @Test
    public void bookingChecks() {
        // Location allowed but no fix: the branch list starts with a "choose a branch" entry
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openAppointments();
        int before = appointments().size();
        host.menu("action_new_appointment");
        assertEquals("Choose a branch", host.field("et_location").getText().toString());

        // A past pick moves to tomorrow 10:00
        Calendar today = Calendar.getInstance();
        // Midnight today has always passed by the time the test runs, which makes it a dependable
        // past pick.
        pick(today, 0, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        assertEquals(SHOWN.format(tomorrow.getTime()), host.field("etDateTime").getText().toString());
        // An afternoon time shows as one
        pick(tomorrow, 15, 30);
        // The expected text ends in a literal 15:30, so a 12-hour form such as 03:30 would fail.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()) + " 15:30", host.field("etDateTime").getText().toString());

        // No branch, no date, no patient
        host.type("etDateTime", "");
        host.menu("action_proceed");
        // Location and date report through field errors, and the missing patient through a dialog
        // that OK then closes.
        assertEquals("This field is required", String.valueOf(host.field("et_location").getError()));
        assertEquals("This field is required", String.valueOf(host.field("etDateTime").getError()));
        assertTrue(host.texts().contains("Choose yourself or a relative as the patient"));
        host.tap("OK");

        // The user's own id, then an unknown one, as a relative
        host.tap("img_relative");
        addRelative("100001", "1012345678", "");
        assertEquals("You can't enter your own ID", String.valueOf(host.field("et_relative_id").getError()));
        // Cleared by hand so that this error cannot be mistaken for a later one.
        host.field("et_relative_id").setError(null);
        addRelative("999999", "1012345678", "");
        assertTrue(host.texts().contains("No user has the entered ID"));
        host.tap("OK");
        // A patient whose mobile and e-mail do not match is unknown too
        addRelative("100003", "1000000000", "");
        assertTrue(host.texts().contains("No user has the entered ID"));
        host.tap("OK");

        // A checked relatives box with no relative
        host.tap("section_one_header");
        // Branch and date are now valid, which leaves the empty relatives list as the only
        // failure.
        host.choose("et_location", "Maadi Branch");
        pick(tomorrow, 10, 0);
        host.menu("action_proceed");
        assertTrue(host.texts().contains("Add at least one relative"));
        host.tap("OK");
        // Still on the booking page with an unchanged count, so none of the rejected attempts
        // stored anything.
        assertEquals(PagesActivity.class, host.top().getClass());
        assertEquals(before, appointments().size());
    }

    @Test
    public void updateAndCancel() {
        // Built directly in the server data so the test controls every stored field; its 2031 date
        // keeps it upcoming.
        JsonObject mine = JsonParser.parseString("{\"userId\": 1, \"appointmentType\": 1, \"patientId\": \"100002\","
                + " \"branchId\": 2, \"paymentMethod\": 1, \"visitDate\": \"2031-03-04T11:30\", \"comments\": \"\","
                + " \"registrationStatus\": 1, \"countryCode\": \"+20\", \"mobileNumber\": \"1098765432\","
                + " \"email\": \"omar.hassan@mail.example\"}").getAsJsonObject();
        JsonArray stored = Host.server.data().getAsJsonArray("appointments");
        int id = 1000 + stored.size();
        mine.addProperty("id", id);
        // mine is now the stored object itself, so the assertions below read the server's values
        // through it and rely on the server updating it in place.
        stored.add(mine);
        openAppointments();

        // Only the comments change: the rest is kept
        host.tapRow("appointments_list", "# " + id, false);
        host.type("etComments", "Bring the old report");
        host.tap("btn_save");
        assertEquals("Your appointment has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertEquals("Bring the old report", mine.get("comments").getAsString());
        // Untouched fields keep their stored values, e.g. visitDate stays 2031-03-04T11:30.
        assertEquals(2, mine.get("branchId").getAsInt());
        assertEquals(1, mine.get("paymentMethod").getAsInt());
        assertEquals("2031-03-04T11:30", mine.get("visitDate").getAsString());
        assertEquals("100002", mine.get("patientId").getAsString());

        // Branch, payment, date and the relative's e-mail change
        host.tapRow("appointments_list", "# " + id, false);
        host.choose("et_location", "Smouha Branch");
        host.choose("et_payment", "Cash");
        Calendar visit = Calendar.getInstance();
        visit.add(Calendar.DATE, 3);
        pick(visit, 16, 15);
        visit.set(Calendar.HOUR_OF_DAY, 16);
        visit.set(Calendar.MINUTE, 15);
        host.type("et_email", "omar.h@mail.example");
        host.tap("btn_save");
        // The server checks the relative by mobile number or e-mail
        assertEquals(6, mine.get("branchId").getAsInt());
        assertEquals(0, mine.get("paymentMethod").getAsInt());
        assertEquals(iso(visit), mine.get("visitDate").getAsString());
        assertEquals("omar.h@mail.example", mine.get("email").getAsString());
        assertTrue(host.rows("appointments_list").contains(new SimpleDateFormat("dd/MM/yyyy").format(visit.getTime())));

        host.tapRow("appointments_list", "# " + id, false);
        // The booked afternoon time shows as one
        assertEquals(SHOWN.format(visit.getTime()), host.field("etDateTime").getText().toString());
        // Cancel is confirmed with OK. Since mine is the stored object, only removing it from the
        // array passes the last check; marking it cancelled would not.
        host.tap("btn_cancel");
        host.tap("OK");
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertFalse(host.rows("appointments_list").contains("# " + id));
        assertFalse(appointments().contains(mine));
    }

    @Test
    public void screensLeftBeforeTheirAnswersDropThem() {
        // Each slowly block leaves a screen before its reply comes, and the test passes when the
        // late replies arrive without an exception.
        host.device(29.96, 31.26);
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        // My appointments, booking and an appointment, each left before its list arrives
        host.slowly(() -> {
            host.tap("Appointments");
            host.back();
        });
        host.tap("Appointments");
        host.slowly(() -> {
            host.menu("action_new_appointment");
            host.back();
        });
        host.slowly(() -> {
            host.tapRow("appointments_list", "# 2", false);
            host.back();
        });

        // A booking left before the server confirms it: it is booked all the same
        int before = appointments().size();
        host.menu("action_new_appointment");
        host.tap("img_self");
        host.menu("action_proceed");
        host.slowly(() -> {
            host.tap("submit_appointment");
            host.back();
        });
        // The booking is stored even though its screen is gone: leaving drops only the reply, not
        // the request.
        assertEquals(before + 1, appointments().size());
    }

    // ---- helpers

    private void openAppointments() {
        // Every test reaches the list this way: the e-services tab, then the Appointments entry.
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        host.tap("Appointments");
    }

    private EditTextWithLeftdrawableCenterAndPrefix mobile() {
        // A compound view whose inner etEdittext holds the number without the country code prefix.
        return (EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber");
    }

    /** Picks a day and time in the date and time dialog and presses OK. */
    private void pick(Calendar day, int hour, int minute) {
        host.field("etDateTime").performClick();
        // Runs queued UI work so the date dialog exists before it is filled.
        host.idle();
        // Calendar.MONTH is zero-based (January is 0) and is handed to host.date unchanged.
        host.date(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        host.time(hour, minute);
    }

    private void addRelative(String id, String mobile, String email) {
        // An empty string leaves that contact blank, so a relative can be given by mobile or
        // e-mail alone.
        host.field("et_relative_id").setText(id);
        mobile().etEdittext.setText(mobile);
        host.field("et_email").setText(email);
        host.tap("btn_add_relative");
    }

    private static List<JsonObject> appointments() {
        // Rebuilt on each call, so it shows the stored data at that moment, in stored order.
        List<JsonObject> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : Host.server.data().getAsJsonArray("appointments"))
            out.add(e.getAsJsonObject());
        return out;
    }

    private static String iso(Calendar c) {
        // Minute precision in UTC, e.g. a 09:30 visit in a UTC+2 zone becomes ...T07:30.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }
}
