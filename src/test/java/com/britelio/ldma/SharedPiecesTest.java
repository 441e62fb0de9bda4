/*
 * Robolectric tests for shared building blocks: the paging list, the models' JSON mapping, the
 * events store, the drawer and event adapters, the load-error dialog and the database rebuild.
 * Every test works through a Host, which launches activities, taps views by name or text, idles
 * the loopers and reaches a server whose JSON data (Host.server.data()) the tests read and change.
 * Because that data is static and shared between tests, each test that changes it puts the old
 * value back in a finally block. start() chooses English on LanguageActivity and returns whatever
 * activity is then on top.
 */
package com.britelio.ldma;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.adapters.EventsListAdapter;
import com.britelio.ldma.adapters.NavigationDrawerItemsAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.EventsDataSource;
import com.britelio.ldma.database.LdmDbHelper;
import com.britelio.ldma.models.Events;
import com.britelio.ldma.models.books;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.models.promotions;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.parsers.BaseJSONParser;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.views.PagingListView;
import com.britelio.ldma.views.PagingListViewListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue "Shared pieces": paging list, models, the events cache, adapters' rows, the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    private Activity start() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        return host.top();
    }

    @Test
    public void pagingListAsksForMoreOnlyWhileItHasMore() {
        Activity activity = start();
        final PagingListView list = new PagingListView(activity);
        activity.setContentView(list);
        // Single-element arrays let the anonymous listener count calls and read a flag that the
        // test changes later.
        final int[] asked = {0};
        final boolean[] more = {true};
        list.setPagingListViewListener(new PagingListViewListener() {
            @Override
            public void startLoadMore() {
                asked[0]++;
            }

            @Override
            public boolean hasMore() {
                return more[0];
            }
        });
        // 40 rows, so the last row starts out of view; the zero count right after setup depends on
        // that.
        List<String> rows = new ArrayList<>(Collections.nCopies(40, "row"));
        // Each new adapter below shares this same mutable rows list, so it sees every row added so
        // far.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        host.idle();
        // the first page's top rows show: nothing asked yet
        assertEquals(0, asked[0]);
        // The first time the end is reached, hasMore is true, so exactly one load is asked for.
        scrollToEnd(list);
        assertEquals(1, asked[0]);
        // while the page loads, reaching the end again asks nothing more
        list.setSelection(0);
        scrollToEnd(list);
        assertEquals(1, asked[0]);
        // the next page came: its end asks again
        rows.addAll(Collections.nCopies(40, "row"));
        // Setting a new adapter is how the test signals that the asked-for page has arrived, after
        // which reaching the end may ask again.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        scrollToEnd(list);
        assertEquals(2, asked[0]);
        // a short page: no more is asked
        more[0] = false;
        // hasMore now returns false, so reaching the end of this adapter must not call
        // startLoadMore; the count stays at 2.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setSelection(0);
        scrollToEnd(list);
        assertEquals(2, asked[0]);
    }

    /**
     * Selects the last row and idles so the list lays out with its end in view before the caller
     * checks the count.
     */
    private void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        host.idle();
    }

    /** Each model reads the server's reply by its field names and writes the same names and values back. */
    @Test
    public void modelsRoundTripWithTheServersFieldNames() throws Exception {
        // Each call pairs a service path on Host's server with the model array type its reply
        // should fill; the login path carries its own credentials.
        checkRoundTrip("EVENTS", Events[].class);
        checkRoundTrip("BOOKS", books[].class);
        checkRoundTrip("LOAD_ALL_LABS", branches[].class);
        checkRoundTrip("GetPromotions", promotions[].class);
        checkRoundTrip("LOGIN?userName=100001&userPassword=patient123&userType=2", userLoginInfo[].class);
    }

    private void checkRoundTrip(String call, Class<?> arrayType) throws Exception {
        // Appends with '&' when the call already has a query, else '?', adding the same common
        // parameters ServiceControllerTest expects ServiceController to send.
        String url = Host.server.baseUrl() + "/" + call + (call.contains("?") ? "&" : "?")
                + "applicationOwnerId=1&applicationVersion=1.1&authCode=" + CommonApi.getMD5AuthCode();
        String json;
        // The reply is fetched directly, not through ServiceController, so the models are compared
        // with exactly what the server sends.
        try (InputStream in = new URL(url).openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonArray sent = JsonParser.parseString(json).getAsJsonArray();
        Object models = BaseJSONParser.fromJsonToObject(json, arrayType);
        assertEquals(call, sent.size(), Array.getLength(models));
        // Also requires a non-empty reply, since an empty array would let the field loop check
        // nothing.
        assertTrue(call, sent.size() > 0);
        JsonArray back = JsonParser.parseString(BaseJSONParser.fromObjectToJson(models)).getAsJsonArray();
        for (int i = 0; i < sent.size(); i++) {
            JsonObject s = sent.get(i).getAsJsonObject(), b = back.get(i).getAsJsonObject();
            // getFields lists public fields, inherited ones included; static fields and those
            // declared on BaseJSONParser are skipped, leaving the model's own data fields.
            for (Field f : arrayType.getComponentType().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getDeclaringClass() == BaseJSONParser.class) continue;
                SerializedName sn = f.getAnnotation(SerializedName.class);
                // The @SerializedName value is the JSON key when present, otherwise the Java field
                // name.
                String name = sn != null ? sn.value() : f.getName();
                assertTrue(call + ": the server sends no " + name, s.has(name));
                JsonElement value = s.get(name);
                // Every field's key must be in the reply, but a JSON null is not compared with
                // what is written back.
                if (!value.isJsonNull())
                    assertEquals(call + " " + name, value, b.get(name));
            }
        }
    }

    /** The events page stores the server's events and shows them from the store until their version moves. */
    @Test
    public void eventsAreStoredAndServedFromTheStore() {
        start();
        // Kept so the stored rows can be compared with it and so it can be put back at the end.
        JsonArray seed = Host.server.data().getAsJsonArray("events");
        host.page("com.britelio.ldma.fragments.EventsFragment", null);
        // Reads the local store directly rather than the screen, to prove the page saved the rows.
        List<Events> stored = new EventsDataSource(host.app).getAllItems();
        assertEquals(seed.size(), stored.size());
        JsonObject first = seed.get(0).getAsJsonObject();
        Events e = stored.get(0);
        assertEquals(first.get("id").getAsInt(), e.id);
        assertEquals(first.get("header").getAsString(), e.header);
        assertEquals(first.get("ARheader").getAsString(), e.ARheader);
        assertEquals(first.get("text").getAsString(), e.text);
        // The stored image path only has to end with the server's value.
        assertTrue(e.imagePath.endsWith(first.get("imagePath").getAsString()));
        assertEquals(first.get("Xpoint").getAsDouble(), e.Xpoint, 1e-9);
        assertEquals(first.get("Ypoint").getAsDouble(), e.Ypoint, 1e-9);
        assertTrue(host.texts().contains(e.header));
        // The first event's date is shown as day, short month and year.
        assertTrue(host.texts().contains("14 Nov 2024"));
        host.back();

        // the server's list changes without a new version: the page shows the stored events
        Host.server.data().add("events", new JsonArray());
        // The empty list replaces the seed only inside this try; finally always puts the seed
        // back.
        try {
            host.page("com.britelio.ldma.fragments.EventsFragment", null);
            // The list still has the seed's count although the server now sends an empty array, so
            // it was filled from the store.
            assertEquals(seed.size(), ((ListView) host.find("events_list")).getCount());
            assertTrue(host.texts().contains(e.header));
        } finally {
            Host.server.data().add("events", seed);
        }
    }

    /** A row from a model: the drawer's entries (their view ids are drawer_items indices) and an event row. */
    @Test
    public void adaptersRenderRowsFromTheirModels() {
        Activity activity = start();
        // Removing the stored profile makes the adapter build the guest list of 13 rows.
        DataController.removeValue(host.app, "User_Profile");
        NavigationDrawerItemsAdapter guest = new NavigationDrawerItemsAdapter(activity);
        assertEquals(13, guest.getCount());
        View promotions = guest.getView(4, null, null);
        assertEquals("Promotions", text(promotions, R.id.tv_drawer_item));
        // View ids are not positions: guest position 4 has id 12 and position 12 has id 17; for
        // the patient, position 1 has id 10 and position 10 has id 7.
        assertEquals(12, promotions.getId());
        View last = guest.getView(12, null, null);
        assertEquals(activity.getString(R.string.title_section13), text(last, R.id.tv_drawer_item));
        assertEquals(17, last.getId());

        // Logging in as a patient, user type 2, gives 15 rows, ending with Logout.
        host.loginAs("100001", "patient123", 2);
        NavigationDrawerItemsAdapter patient = new NavigationDrawerItemsAdapter(activity);
        assertEquals(15, patient.getCount());
        View results = patient.getView(1, null, null);
        assertEquals("Test Results", text(results, R.id.tv_drawer_item));
        assertEquals(10, results.getId());
        assertEquals("Logout", text(patient.getView(14, null, null), R.id.tv_drawer_item));
        assertEquals(7, patient.getView(10, null, null).getId());

        Events event = new Events();
        event.header = "Heart health talk";
        event.ARheader = "ندوة صحة القلب";
        // 1733162400000 ms is 2 Dec 2024, 18:00 UTC, so the row shows 2 Dec 2024.
        event.date = "/Date(1733162400000+0000)/";
        View row = new EventsListAdapter(activity, Collections.singletonList(event)).getView(0, null, null);
        assertEquals("Heart health talk", text(row, R.id.event_title));
        assertEquals("2 Dec 2024", text(row, R.id.event_date));
        // With lang set to ar a newly built row shows ARheader; lang is set back to en afterwards
        // for later code.
        DataController.saveValue(host.app, "lang", "ar");
        row = new EventsListAdapter(activity, Collections.singletonList(event)).getView(0, null, null);
        assertEquals("ندوة صحة القلب", text(row, R.id.event_title));
        DataController.saveValue(host.app, "lang", "en");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A page whose load fails tells the user so. */
    @Test
    public void failedLoadShowsTheError() {
        // the brochures moved on: the page must load them
        JsonObject version = Host.server.data().getAsJsonArray("versions").get(2).getAsJsonObject();
        // Fails early if the seed's third version entry is not the brochures menu the test relies
        // on.
        assertEquals("brochures", version.get("menu").getAsString());
        int was = version.get("version").getAsInt();
        // Raising the server's brochures version by 100 makes any locally known version stale, so
        // the page has to fetch again.
        version.addProperty("version", was + 100);
        try {
            start();
            // then nothing answers on the service's address
            DataController.saveValue(host.app, "HOST_URL", "http://127.0.0.1:9/webresult/service.svc");
            // The saved HOST_URL is applied through setAppUrls before the page opens, so the
            // page's request goes to an address where nothing answers.
            CommonApi.setAppUrls();
            host.page("com.britelio.ldma.fragments.BrochuresFragment", null);
        } finally {
            // The version is put back whether or not start or the page throws.
            version.addProperty("version", was);
        }
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains(host.app.getString(R.string.error_loading_data)));
        // Tapping OK closes the error dialog, so its text must no longer be found.
        host.tap("OK");
        assertFalse(host.texts().contains(host.app.getString(R.string.error_loading_data)));
    }

    /** A database stored by another version of the app is made again, table by table, and the app reads it. */
    @Test
    public void aDatabaseOfAnotherVersionIsMadeAgain() {
        start();
        // Opening the events page first fills the store, so the empty store after reopening proves
        // a rebuild.
        host.page("com.britelio.ldma.fragments.EventsFragment", null);
        assertFalse(new EventsDataSource(host.app).getAllItems().isEmpty());
        // Marks the database with a version one above DATABASE_VERSION, then closes it and drops
        // the singleton so the next getInstance opens it again.
        LdmDbHelper.getInstance(host.app).getWritableDatabase().setVersion(LdmDbHelper.DATABASE_VERSION + 1);
        LdmDbHelper.getInstance(host.app).close();
        LdmDbHelper.resetInstance();
        assertTrue(new EventsDataSource(host.app).getAllItems().isEmpty());
        // After the rebuild the database reports DATABASE_VERSION again.
        assertEquals(LdmDbHelper.DATABASE_VERSION, LdmDbHelper.getInstance(host.app).getReadableDatabase().getVersion());
    }
}
