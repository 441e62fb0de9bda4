package com.britelio.ldma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;


import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** The home visit request: the form, its checks, and the request the server stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photos are decoded for their thumbnails
public class HomeVisitTest {

    private Host host;

    @Before
    public void setUp() {
        // A fresh Host per test drops the previous application's cached settings and database and
        // points the app's URLs at the shared server.
        host = new Host();
    }

    @Test
    public void requestAHomeVisit() throws Exception {
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0566);
        fix.setLongitude(31.3385);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the form opens, so the location picker tapped later can
        // report these coordinates.
        shadowOf(manager).simulateLocation(fix);
        // camera() enables the photo buttons that photo() relies on.
        host.camera();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openHomeVisit();

        host.type("etPatientName", "Mona Adel");
        host.choose("et_country", "Egypt");
        // Choosing the country sets the mobile prefix; for Egypt it is +20.
        assertEquals("+20", ((EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber")).tvPrefix.getText().toString());
        mobile("1001234567");
        // Stored below as "07031990000000": the day, month and year as ddMMyyyy, then zeros.
        birthDate(1990, Calendar.MARCH, 7);
        host.choose("etGender", "Female");
        Calendar visit = Calendar.getInstance();
        visit.add(Calendar.DATE, 2);
        // Two days ahead at 10:30, so the form keeps the time instead of moving a past time to
        // now.
        visitTime(visit, 10, 30);
        host.choose("et_governrate", "Cairo");
        host.choose("et_area", "Maadi");
        host.type("etAddress", "9 Road 231, Maadi");
        host.tap("iv_location_picker");
        assertEquals("31.3385", host.field("etLongitude").getText().toString());
        assertEquals("30.0566", host.field("etLatitude").getText().toString());
        // Each picture has one differently coloured pixel, so the two files' bytes differ and each
        // comparison below can match only its own photo.
        byte[] photo1 = photo("front.png", 0xFF0000), photo2 = photo("back.jpg", 0x00FF00);

        // Only the count's growth is checked, since earlier tests may already have stored
        // requests.
        int before = Host.server.homeVisitRequests().size();
        host.tap("btnSubmit");
        List<JsonObject> stored = Host.server.homeVisitRequests();
        assertEquals(before + 1, stored.size());
        JsonObject r = stored.get(stored.size() - 1);
        assertEquals("Mona Adel", r.get("patientName").getAsString());
        assertEquals("1001234567", r.get("phone").getAsString());
        assertEquals("07031990000000", r.get("dob").getAsString());
        assertEquals("Female", r.get("gender").getAsString());
        // Only the prefix is compared: the date as ddMMyyyy plus "1030", whatever follows it.
        assertTrue(r.get("visitDate").getAsString().startsWith(new SimpleDateFormat("ddMMyyyy").format(visit.getTime()) + "1030"));
        assertEquals("1", r.get("countryId").getAsString());
        assertEquals("11", r.get("govId").getAsString());
        assertEquals("113", r.get("areaId").getAsString());
        assertEquals("9 Road 231, Maadi", r.get("address").getAsString());
        assertEquals("31.3385", r.get("longitude").getAsString());
        assertEquals("30.0566", r.get("latitude").getAsString());
        // The ticket is generated by the server and is only known from the stored request, so the
        // success message is built from it.
        String ticket = r.get("ticket").getAsString();
        assertEquals(2, r.getAsJsonArray("photos").size());
        assertTrue(r.getAsJsonArray("photos").get(0).getAsString().endsWith(".png"));
        assertArrayEquals(photo1, served(r.getAsJsonArray("photos").get(0).getAsString()));
        assertTrue(r.getAsJsonArray("photos").get(1).getAsString().endsWith(".jpg"));
        assertArrayEquals(photo2, served(r.getAsJsonArray("photos").get(1).getAsString()));
        assertEquals(host.app.getString(R.string.home_visit_msg_success, ticket), host.texts().get(0));

        // A photo gone since it was picked: nothing is sent, and the user is told
        host.tap("OK");
        // The photo is picked while its file exists, then deleted before submitting.
        photo("gone.png", 0x0000FF);
        assertTrue(new File(host.app.getFilesDir(), "gone.png").delete());
        host.tap("btnSubmit");
        assertEquals(host.app.getString(R.string.no_attachment_found), ShadowToast.getTextOfLatestToast());
        // The count stays at its value after the first request, so the missing attachment stops
        // the whole request.
        assertEquals(stored.size(), Host.server.homeVisitRequests().size());
    }

    /**
     * No location or camera setup: the checks here need neither.
     */
    @Test
    public void formChecks() {
        openHomeVisit();
        int before = Host.server.homeVisitRequests().size();

        // Required: name, mobile and birth date (the visit time starts at now)
        host.tap("btnSubmit");
        String fill = host.app.getString(R.string.please_fill_missed_data);
        assertEquals(fill, String.valueOf(host.field("etPatientName").getError()));
        assertEquals(fill, String.valueOf(((EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber")).etEdittext.getError()));
        assertEquals(fill, String.valueOf(host.field("etBirthDate").getError()));
        assertEquals(before, Host.server.homeVisitRequests().size());

        // A birth date in the future is refused
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow is refused with a toast, and the field is emptied rather than keeping the date.
        birthDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        assertEquals(host.app.getString(R.string.birth_date_validation_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", host.field("etBirthDate").getText().toString());

        // A visit time already past becomes now
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        visitTime(yesterday, 9, 0);
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        long now = System.currentTimeMillis();
        String text = host.field("etDateTime").getText().toString();
        // The minute may turn between the form setting the time and this read, so one minute
        // earlier is also accepted.
        assertTrue(text, text.equals(shown.format(now)) || text.equals(shown.format(now - 60000)));

        // The mobile's length is the chosen country's
        host.type("etPatientName", "Omar Said");
        birthDate(1985, Calendar.JANUARY, 20);
        host.choose("et_country", "Egypt");
        // Nine digits: for Egypt the error asks for 10.
        mobile("501234567");
        host.tap("btnSubmit");
        EditText mobile = ((EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber")).etEdittext;
        assertEquals(host.app.getString(R.string.mobile_no_length_error_msg) + " 10", String.valueOf(mobile.getError()));
        assertEquals(before, Host.server.homeVisitRequests().size());

        host.choose("et_country", "Saudi Arabia");
        // The stale error is cleared so the assertNull below shows that the new submit set none.
        mobile.setError(null);
        host.tap("btnSubmit");
        assertNull(mobile.getError());
        assertEquals(before + 1, Host.server.homeVisitRequests().size());
        // The new request sits at index before, right after those already stored.
        JsonObject r = Host.server.homeVisitRequests().get(before);
        assertEquals("501234567", r.get("phone").getAsString());
        assertEquals("2", r.get("countryId").getAsString());

        // Back to a placeholder: the entries under it are gone and can't be picked
        host.choose("et_country", "Egypt");
        host.choose("et_governrate", "Cairo");
        host.choose("et_area", "Maadi");
        // Going back to the placeholder clears the area, and the area list then offers no Cairo
        // entries.
        host.choose("et_governrate", "Governorate");
        host.field("et_area").performClick();
        host.idle();
        assertFalse(host.texts().contains("Maadi"));
        assertEquals("", host.field("et_area").getText().toString());
        host.choose("et_country", "Country");
        host.field("et_governrate").performClick();
        host.idle();
        assertFalse(host.texts().contains("Cairo"));
    }

    // ---- helpers

    private void openHomeVisit() {
        // The language screen comes first; choosing English makes the tapped texts ("Home Visit")
        // match.
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        host.tap("Home Visit");
        assertTrue(host.texts().contains("Home Visit"));
    }

    /** The mobile number's own field (the prefix before it is a field too). */
    private void mobile(String number) {
        ((EditTextWithLeftdrawableCenterAndPrefix) host.find("etMobileNumber")).etEdittext.setText(number);
        // Idling lets the field's listeners run before the next step reads the form.
        host.idle();
    }

    /** Picks a day in the birth date dialog and presses OK. */
    private void birthDate(int year, int month, int day) {
        host.field("etBirthDate").performClick();
        // The dialog opens on the main looper, so it must be idled before date() can find its
        // picker.
        host.idle();
        host.date(year, month, day);
    }

    /** Picks a day and time in the visit time dialog and presses OK. */
    private void visitTime(Calendar day, int hour, int minute) {
        host.field("etDateTime").performClick();
        host.idle();
        host.date(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // Host.date() leaves OK unpressed while a time picker shows, so time() accepts the whole
        // dialog.
        host.time(hour, minute);
    }

    /** Adds a photo from the gallery: the camera button, "Choose from Library", then the pick. */
    private byte[] photo(String name, int colour) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, colour);
        // ImageIO knows the format as "jpeg", so "back.jpg" is written by the writer named "jpeg";
        // "front.png" stays "png".
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
        // The bytes are read from disk before the pick, so they are what the app uploads and what
        // served() should return.
        byte[] bytes = Files.readAllBytes(file.toPath());
        host.pickPhoto(file);
        return bytes;
    }

    private static byte[] served(String url) throws Exception {
        // A stored photo path may be relative; it is then resolved against the local server's
        // port, while a full http URL is opened as is.
        try (InputStream in = new URL(url.startsWith("http") ? url : "http://127.0.0.1:" + Host.server.port() + "/" + url).openStream()) {
            return in.readAllBytes();
        }
    }
}
