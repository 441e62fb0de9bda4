/*
 * Covers push messages, the notifications list, token registration, notification settings and the
 * settings screen. Tests log in through Host, send pushes as alternating key and value strings,
 * and fire a notification's content intent to reach its target. The target is read from the
 * PagesActivity fragment-class extra of the top activity. Static helpers read expected values from
 * the shared server JSON. Tests that add or edit server records put them back in a finally block,
 * since that data outlives each test.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.activities.PagesActivity;
import com.britelio.ldma.adapters.settingListAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.gcm.MyGcmListenerService;
import com.britelio.ldma.utils.LanguageUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 17: notifications, push messages, notification settings and settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Rebuilt in setUp, so each test starts with its own Host.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // The PDF downloads (AsyncTasks) run as they are started, so a step ends with its file.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Logs in before launching, so the home screen opens for that user once English is picked.
     */
    private void start(String user, String password) {
        host.loginAs(user, password, 2);
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
    }

    // The user taps the notification
    private void open(Notification n) throws Exception {
        // Sending the PendingIntent acts like the user's tap, and idle lets the activity it starts
        // come up.
        n.contentIntent.send();
        host.idle();
    }

    /**
     * Null when the top activity was not started with a fragment class name.
     */
    private String page() {
        return host.top().getIntent().getStringExtra(PagesActivity.FRAGMENT_CLASS_NAME);
    }

    /**
     * Returns the first element of the named array whose field equals value as a string, or null
     * if none does. Every element must have the key, or get returns null and getAsString fails.
     */
    private static JsonObject find(String array, String key, String value) {
        for (JsonElement e : Host.server.data().getAsJsonArray(array))
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Counts the user's notifications whose IsRead is false, which is what the home badge is
     * expected to show.
     */
    private static int unread(int userId) {
        int n = 0;
        for (JsonElement e : Host.server.data().getAsJsonArray("notifications"))
            if (e.getAsJsonObject().get("userId").getAsInt() == userId && !e.getAsJsonObject().get("IsRead").getAsBoolean()) n++;
        return n;
    }

    /**
     * Dates compare as strings, which orders them correctly when they share one fixed format:
     * "2024-05-07" beats "2024-04-30" at the eighth character. It fails with a
     * NullPointerException if the patient has no results.
     */
    private static String newestResultId(String patientNo) {
        JsonObject newest = null;
        for (JsonElement e : Host.server.data().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("patientNo").getAsString().equals(patientNo)
                    && (newest == null || r.get("visitDate").getAsString().compareTo(newest.get("visitDate").getAsString()) > 0))
                newest = r;
        }
        return newest.get("id").getAsString();
    }

    @Test
    public void pushShowsANotificationRefreshesTheBellAndItsTapOpensTheResult() throws Exception {
        start("100001", "patient123");
        assertEquals(Integer.toString(unread(1)), ((TextView) host.find("menu_badge")).getText().toString());

        // The server stores a new notification and pushes it
        JsonObject stored = new JsonObject();
        JsonArray notifications = Host.server.data().getAsJsonArray("notifications");
        String resultId = newestResultId("100001");
        stored.addProperty("id", 900);
        stored.addProperty("userId", 1);
        stored.addProperty("EventTitle", "Your results are ready");
        stored.addProperty("EventBody", "Your latest results are ready");
        stored.addProperty("NotificationAction", 0);
        stored.addProperty("SendTypeId", 0);
        stored.addProperty("SentId", resultId);
        stored.addProperty("IsRead", false);
        stored.addProperty("date", "2030-01-01T10:00");
        notifications.add(stored);
        try {
            // Arguments alternate key and value: title, body, and the target type and id.
            host.push("title", "Your results are ready", "body", "Your latest results are ready", "SendTypeId", "0", "SentId", resultId);
            assertEquals(1, host.notifications().size());
            Notification n = host.notifications().get(0);
            assertEquals(MyGcmListenerService.NOTIFICATION_CHANNEL_ID, n.getChannelId());
            assertEquals("Your results are ready", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Your latest results are ready", n.extras.getString(Notification.EXTRA_TEXT));
            // The home bell asks the server again
            assertEquals(Integer.toString(unread(1)), ((TextView) host.find("menu_badge")).getText().toString());

            open(n);
            assertEquals("com.britelio.ldma.fragments.WebViewFragment", page());
            // The PDF has already loaded because AsyncTasks run inline (see setUp).
            assertEquals(1, ((PDFView) host.find("pdfView")).getPageCount());
        } finally {
            notifications.remove(stored);
        }
    }

    @Test
    public void pushRules() throws Exception {
        // Nobody logged in: nothing shows
        host.push("title", "Hello", "body", "Nobody is logged in");
        assertEquals(0, host.notifications().size());

        // From here on a user is logged in, so later pushes are shown.
        start("100001", "patient123");
        // A notification payload gives the title and text; the data the target: a doctor's reply
        host.push("gcm.n.e", "1", "gcm.n.title", "Doctor replied", "gcm.n.body", "Your question has a reply", "SendTypeId", "1", "SentId", "1");
        Notification reply = host.notification("Doctor replied");
        assertEquals("Your question has a reply", reply.extras.getString(Notification.EXTRA_TEXT));
        // A data payload: a page by its name
        host.push("title", "New offers", "body", "See our promotions", "SendTypeId", "2", "SentId", "Promotions");
        Notification offers = host.notification("New offers");
        // No target: the notifications list
        host.push("title", "Hello", "body", "Just news");
        Notification plain = host.notification("Hello");
        // All three pushes while logged in were shown, while the one before login was not.
        assertEquals(3, host.notifications().size());

        open(reply);
        assertEquals("com.britelio.ldma.fragments.AskDoctorRepliedFragment", page());
        assertTrue(host.screen(), host.texts().contains(find("questions", "id", "1").get("reply").getAsString()));
        host.back();
        host.back();

        open(offers);
        assertEquals("com.britelio.ldma.fragments.PromotionsFragment", page());
        host.back();
        host.back();

        open(plain);
        // With no target, the tap opens NotificationActivity showing the server's list for the
        // user.
        assertEquals("com.britelio.ldma.activities.NotificationActivity", host.top().getClass().getName());
        assertTrue(host.screen(), host.texts().contains("Summer offer"));
    }

    @Test
    public void newTokenIsStoredAndRegisteredForALoggedInUser() {
        // Built directly so onNewToken can be called without going through messaging.
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        JsonArray tokens = Host.server.data().getAsJsonArray("tokens");
        service.onNewToken("token-before-login");
        host.idle();
        assertEquals("token-before-login", DataController.getValue(host.app, "USER_TOKEN_PREFS_KEY"));
        // Before login the token is only kept in preferences and no server record is made for it.
        assertNull(find("tokens", "tokenId", "token-before-login"));

        host.loginAs("100001", "patient123", 2);
        service.onNewToken("token-after-login");
        host.idle();
        JsonObject t = find("tokens", "tokenId", "token-after-login");
        try {
            assertEquals("token-after-login", DataController.getValue(host.app, "USER_TOKEN_PREFS_KEY"));
            // After login the token is registered on the server under user 1. The finally block
            // removes the record again.
            assertEquals(1, t.get("userId").getAsInt());
        } finally {
            tokens.remove(t);
        }
    }

    @Test
    public void notificationsListMarksReadAndOpensWhatEachPointsTo() {
        start("100001", "patient123");
        // The newest one has an empty title
        JsonObject untitled = find("notifications", "id", "4").deepCopy();
        untitled.addProperty("id", 9);
        untitled.addProperty("EventTitle", "");
        untitled.addProperty("EventBody", "Your home visit is tomorrow");
        untitled.addProperty("date", "2024-05-07T08:00");
        Host.server.data().getAsJsonArray("notifications").add(untitled);
        try {
            host.menu("action_notification");
            assertEquals("com.britelio.ldma.fragments.NotificationsFragment", page());
            List<String> texts = host.texts();
            assertTrue(texts.contains("Your home visit is tomorrow"));
            assertTrue(texts.indexOf("Summer offer") < texts.indexOf("Doctor replied"));
            // A result by its accession number
            host.tap("Your results are ready");
            // Tapping a row marks that notification read on the server.
            assertTrue(find("notifications", "id", "1").get("IsRead").getAsBoolean());
            assertEquals("com.britelio.ldma.fragments.WebViewPagerFragment", page());
            assertEquals(1, ((PDFView) host.find("pdfView")).getPageCount());
            host.back();
            // A doctor's reply
            host.tap("Doctor replied");
            assertTrue(host.texts().contains(find("questions", "id", "1").get("reply").getAsString()));
            host.back();
            // A link
            host.tap("Summer offer");
            Intent view = host.started.get(host.started.size() - 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.example.com/offers", view.getDataString());
            // A page by its name
            host.tap("New branch");
            assertEquals("com.britelio.ldma.fragments.BranchesFragment", page());
        } finally {
            Host.server.data().getAsJsonArray("notifications").remove(untitled);
            // Puts user 1's flags back as seeded: ids 4 and up read, lower ids unread. For
            // example, id 1, marked read above, becomes unread again.
            for (JsonElement e : Host.server.data().getAsJsonArray("notifications"))
                if (e.getAsJsonObject().get("userId").getAsInt() == 1)
                    e.getAsJsonObject().addProperty("IsRead", e.getAsJsonObject().get("id").getAsInt() >= 4);
        }
    }

    /**
     * The drawable resource the tick image was created from, which tells a checked tick from an
     * unchecked one.
     */
    private int tick(String imageId) {
        return shadowOf(((ImageView) host.find(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationSettingsTickTheStoredChoiceAndSaveATap() {
        start("100001", "patient123");
        host.drawer("Settings");
        host.tap("Notification settings");
        JsonObject user = find("users", "id", "1");
        // The stored choice is 1, so the first option is ticked on opening.
        assertEquals(1, user.get("notificationSetting").getAsInt());
        assertEquals(R.drawable.ic_checked, tick("rb1"));
        assertEquals(R.drawable.ic_unchecked, tick("rb2"));
        try {
            host.tap("secondOption");
            assertEquals(2, user.get("notificationSetting").getAsInt());
            assertEquals(R.drawable.ic_unchecked, tick("rb1"));
            assertEquals(R.drawable.ic_checked, tick("rb2"));
        } finally {
            // Puts the user's stored choice back to the seeded 1.
            user.addProperty("notificationSetting", 1);
        }
    }

    @Test
    public void settingsSwitchLanguageAndEditTheHomeScreen() {
        start("100001", "patient123");
        assertTrue(host.texts().contains("Promotions"));
        host.drawer("Settings");
        // The row label is read from resources rather than typed.
        host.tap(host.app.getString(R.string.setting_arabic));
        assertEquals("ar", LanguageUtil.getLocale(host.app));
        assertEquals(View.LAYOUT_DIRECTION_RTL, host.top().getWindow().getDecorView().getLayoutDirection());
        // The edit-home label is read again through resources, so the check follows the locale
        // just switched.
        assertTrue(host.texts().contains(host.app.getString(R.string.setting_edit_home)));
        host.tap("English");
        assertEquals("en", LanguageUtil.getLocale(host.app));
        assertEquals(View.LAYOUT_DIRECTION_LTR, host.top().getWindow().getDecorView().getLayoutDirection());

        // The home screen's items: Promotions off
        host.tap("Edit home screen");
        // The tap turns Promotions off for the home screen, which the drawer's Home then shows
        // without it.
        host.tap("Promotions");
        host.back();
        try {
            host.drawer("Home");
            assertTrue(host.screen(), host.texts().contains("Test Results"));
            assertTrue(host.screen(), !host.texts().contains("Promotions"));
        } finally {
            // The next home screen takes its items from the server again
            DataController.removeValue(host.app, "USER_PROFILE_CHANGED");
        }
    }

    /** Rows read from JSON: a language row gets its icon, and the host and login rows show their URL, refuse an empty one and save what the user types, also in rows the list recycles. */
    @Test
    public void settingsRowsReadFromJsonAndTheServerUrls() throws Exception {
        start("100001", "patient123");
        host.drawer("Settings");
        ListView list = (ListView) host.find("settings_list");
        settingListAdapter adapter = (settingListAdapter) list.getAdapter();
        String url = DataController.getValue(host.app, "HOST_URL");
        // After English, Arabic, Edit home screen and Notification settings (4 rows)
        adapter.add(new JSONObject("{\"id\": \"host_view\", \"type\": \"item\", \"name\": \"Host\", \"HOST\": \"" + url + "\"}"));
        adapter.add(new JSONObject("{\"id\": \"login_view\", \"type\": \"item\", \"name\": \"Login\", \"LOGIN\": \"" + url + "\"}"));
        // The image field is given ic_next, yet ic_settings_ar is expected below. So the adapter
        // picks the icon from the row id "ar" and not from that field.
        adapter.add(new JSONObject("{\"id\": \"ar\", \"type\": \"item\", \"name\": \"Arabic\", \"image\": \"" + R.drawable.ic_next + "\"}"));
        host.idle();

        // The language row has its icon, in a row the list can recycle for another
        View row = adapter.getView(6, null, list);
        assertEquals(R.drawable.ic_settings_ar, icon(row, R.id.item_image));
        // The language row is reused for position 2 and must show that row's own text.
        row = adapter.getView(2, row, list);
        assertEquals(host.app.getString(R.string.setting_edit_home), ((TextView) row.findViewById(R.id.item_text)).getText().toString());

        // The host row, recycled from that row: an empty field is refused, a typed URL is saved
        View hostRow = adapter.getView(4, row, list);
        EditText field = hostRow.findViewById(R.id.et_host_url);
        assertEquals(url, field.getText().toString());
        // A blank field is refused: the stored HOST_URL stays the same and the user stays logged
        // in.
        field.setText(" ");
        hostRow.findViewById(R.id.btn_done).performClick();
        assertEquals("Please, Enter host url first.", ShadowToast.getTextOfLatestToast());
        assertEquals(url, DataController.getValue(host.app, "HOST_URL"));
        assertTrue(DataController.isLoggedIn(host.app));
        // The saved URL has the trailing space trimmed, as the toast shows, and saving a host logs
        // the user out.
        field.setText(url + " ");
        hostRow.findViewById(R.id.btn_done).performClick();
        assertEquals("Saved Url: " + url, ShadowToast.getTextOfLatestToast());
        assertFalse(DataController.isLoggedIn(host.app));

        // The login row, recycled from the host row
        View loginRow = adapter.getView(5, hostRow, list);
        field = loginRow.findViewById(R.id.et_login_url);
        assertEquals(url, field.getText().toString());
        // An empty login URL leaves LOGIN_URL as it was.
        field.setText("");
        loginRow.findViewById(R.id.btn_done).performClick();
        assertEquals(url, DataController.getValue(host.app, "LOGIN_URL"));
        field.setText(url);
        loginRow.findViewById(R.id.btn_done).performClick();
        assertEquals("Saved Login Url: " + url, ShadowToast.getTextOfLatestToast());

        // A host row of another type shows its name only
        adapter.add(new JSONObject("{\"id\": \"host_view\", \"type\": \"header\", \"name\": \"Server\"}"));
        // A row with the host_view id but type header shows only its name.
        row = adapter.getView(7, loginRow, list);
        assertEquals("Server", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
    }
}
