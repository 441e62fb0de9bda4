/*
 * Robolectric tests of the branch list and the branch locator map: the position set with
 * host.device orders the branches nearest first, a governorate or country narrows both the
 * ListView and the map's markers, and row buttons and marker info windows start dial or maps
 * intents that the tests read back from host.started. Markers are read by reflection on MapView's
 * mMap and its mMarkers, and tapped by drawing the map into a bitmap and dispatching an ACTION_UP
 * at a point computed from the camera's target or from the private screenX and screenY methods.
 * Screens look for the position after a delay, so every opening is followed by settle(). Tests
 * that edit Host.server.data() restore it in finally.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Branches by country and governorate, the countries, and the branch locator map. */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {

    /**
     * Built anew by setUp before each test; started intents, lookups and taps all go through it.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @Test
    public void branchesNearTheDevice() {
        // Latitude then longitude, the same order as the daddr values asserted below.
        host.device(31.2, 29.92); // Alexandria
        openHome();
        host.tap("Branches");
        settle();
        List<String> names = names();
        // All nine seeded branches are listed, with one marker each.
        assertEquals(9, names.size());
        assertEquals("Smouha Branch", names.get(0));
        assertEquals(9, markers().size());

        // Dokki is the row after Haram (31.17, 30.00): its location button shows its marker,
        // whose info window gives directions there
        int dokki = names.indexOf("Dokki Branch");
        rowButton(dokki, "location_image");
        // The location button centres the camera on Dokki's marker, so the info window is just
        // above the map's centre.
        tapInfoWindow();
        assertEquals("http://maps.google.com/maps?daddr=30.038500,31.211800", lastStarted().getDataString());
        // Directions are sent explicitly to the Google Maps app's package, with coordinates to six
        // decimals.
        assertEquals("com.google.android.apps.maps", lastStarted().getComponent().getPackageName());

        rowButton(dokki, "call_image");
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());
        assertEquals("tel:0222004444", lastStarted().getDataString());
    }

    @Test
    public void governorateNarrowsTheListAndTheMarkers() {
        host.device(30.05, 31.33); // Cairo
        openHome();
        host.tap("Branches");
        settle();
        assertEquals(9, names().size());

        // The list and the markers narrow to the same two branches in the same order.
        choose("Giza");
        assertEquals(Arrays.asList("Dokki Branch", "Haram Branch"), names());
        assertEquals(Arrays.asList("Dokki Branch", "Haram Branch"), markers());
        // Row 1 is Haram: its marker, not the list's first, is the one shown
        rowButton(1, "location_image");
        tapInfoWindow();
        assertEquals("http://maps.google.com/maps?daddr=29.996900,31.165600", lastStarted().getDataString());

        // All brings back every branch on both the list and the map.
        choose("All");
        assertEquals(9, names().size());
        assertEquals(9, markers().size());
    }

    @Test
    public void locationOffCancelBackOrSettings() {
        ShadowLocationManager location = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the screen shows the gps_not_enabled alert instead of looking
        // for a position.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openHome();
        host.tap("Branches");
        settle();
        assertTrue(host.texts().contains(host.app.getString(R.string.gps_not_enabled)));
        host.tap("Cancel");
        // No position: the server's own order
        assertEquals("Nasr City Branch", names().get(0));
        assertEquals(9, names().size());
        host.back();

        // Settings: the user turns location on there and comes back
        host.tap("Branches");
        settle();
        host.tap("Settings");
        Intent settings = lastStarted();
        // Settings opens the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        host.device(30.05, 31.33);
        // The settings screen returns RESULT_CANCELED here, yet with the position now available
        // the list still fills with all nine.
        shadowOf(host.top()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        host.idle();
        assertEquals(9, names().size());
        host.back();

        // Back on the alert declines it as Cancel does, on both maps
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.tap("Branches");
        settle();
        backOnDialog();
        assertEquals(9, names().size());
        host.back();
        // The locator map opened directly as a page, not from the home screen's Branches entry.
        host.page("com.britelio.ldma.fragments.BranchesFragment", null);
        settle();
        backOnDialog();
        assertEquals(9, names().size());
    }

    @Test
    public void leavingBeforeThePositionOrTheBranchesArrive() {
        host.device(30.05, 31.33);
        openHome();
        // The branches arrive after the page has closed
        host.slowly(() -> {
            host.tap("Branches");
            settle();
            host.back();
        });
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.BranchesFragment", null);
            host.back();
        });
        host.tap("Branches");
        settle();
        assertEquals(9, names().size());
        host.back();
        // The position is looked for after the page has closed
        host.tap("Branches");
        // Back before settle, so the delayed position lookup runs after the page has closed.
        host.back();
        settle();
        host.page("com.britelio.ldma.fragments.BranchesFragment", null);
        host.back();
        settle();
        // The app is still on the home screen after both late lookups.
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void branchesWithoutACountry() {
        host.device(30.05, 31.33);
        JsonArray labs = Host.server.data().getAsJsonArray("labs");
        // Holds each lab's countryId by index so finally can put them back even when an assertion
        // fails.
        JsonArray seeded = labs.deepCopy();
        try {
            // Removing countryId removes the field itself, not just its value.
            for (int i = 0; i < labs.size(); i++) labs.get(i).getAsJsonObject().remove("countryId");
            openHome();
            host.tap("Branches");
            settle();
            // the page settles, its list and map alike
            assertEquals(names().size(), markers().size());
        } finally {
            for (int i = 0; i < labs.size(); i++)
                labs.get(i).getAsJsonObject().add("countryId", seeded.get(i).getAsJsonObject().get("countryId"));
        }
    }

    // Heliopolis's marker, then its info window: directions to Heliopolis
    private void heliopolisDirections() {
        // The first tap opens Heliopolis's info window; the second, 24 dp higher, lands on that
        // window.
        tapMarker("Heliopolis Branch", 0);
        tapMarker("Heliopolis Branch", 24);
        assertEquals("http://maps.google.com/maps?daddr=30.089000,31.326000", lastStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "w411dp-h820dp") // a phone's screen: Heliopolis shows on the map beside Nasr City
    public void eachMarkersInfoWindowGivesItsOwnDirections() {
        host.device(30.05, 31.33); // Cairo: Nasr City first, Heliopolis just north of it
        openHome();
        host.tap("Branches");
        settle();
        assertEquals("Nasr City Branch", names().get(0));
        heliopolisDirections();
        // after Nasr City's location button too
        rowButton(0, "location_image");
        heliopolisDirections();
        host.back();

        host.page("com.britelio.ldma.fragments.BranchesFragment", null);
        settle();
        assertEquals(9, markers().size());
        heliopolisDirections();
        rowButton(0, "location_image");
        heliopolisDirections();
        // the page resumes under another one: its markers are shown once still
        host.page("com.britelio.ldma.fragments.MyHealthFragment", null);
        host.back();
        settle();
        assertEquals(9, markers().size());
    }

    @Test
    public void branchesAreCachedUntilTheirVersionRises() {
        host.device(30.05, 31.33);
        openHome();
        host.tap("Branches");
        settle();
        // Index 5 is Smouha in the seeded labs; index 9 of versions is the branches entry, as
        // asserted next.
        JsonObject smouha = Host.server.data().getAsJsonArray("labs").get(5).getAsJsonObject();
        JsonObject version = Host.server.data().getAsJsonArray("versions").get(9).getAsJsonObject();
        assertEquals("branches", version.get("menu").getAsString());
        try {
            smouha.addProperty("Name", "Smouha Lab");
            host.back();
            host.tap("Branches");
            settle();
            // The renamed lab is not shown: the list still comes from the cache.
            assertTrue(names().contains("Smouha Branch"));

            // Raising the branches version is what makes the next opening fetch the branches
            // again.
            version.addProperty("version", version.get("version").getAsInt() + 1);
            host.back();
            // Relaunching MainActivity reads the versions again.
            host.launch(MainActivity.class); // the home screen reads the versions again
            host.tap("Branches");
            settle();
            assertTrue(names().contains("Smouha Lab"));
            assertEquals(9, names().size());
        } finally {
            smouha.addProperty("Name", "Smouha Branch");
            // Puts back the name and the version for later tests.
            version.addProperty("version", version.get("version").getAsInt() - 1);
        }
    }

    @Test
    public void countriesThenThatCountrysBranches() {
        host.device(24.7, 46.68); // Riyadh
        // The tabbed home shows the countries first, before any branches.
        host.launch(MainActivityWithBottomBar.class); // the tabbed home
        host.tap("Branches");
        assertTrue(host.texts().containsAll(Arrays.asList("Countries", "Egypt", "Saudi Arabia", "Jordan")));
        host.tap("Saudi Arabia");
        settle();
        // Only Saudi Arabia's branches are listed, with one marker each.
        assertEquals(Arrays.asList("Olaya Branch", "Jeddah Branch"), names());
        assertEquals(Arrays.asList("Olaya Branch", "Jeddah Branch"), markers());
        choose("Jeddah");
        assertEquals(Arrays.asList("Jeddah Branch"), names());
    }

    @Test
    public void branchLocatorMap() {
        host.device(31.2, 29.92); // Alexandria
        openHome();
        host.page("com.britelio.ldma.fragments.BranchesFragment", null);
        settle();
        // Nearest first from the device: the server takes XPoint as the longitude
        List<String> names = names();
        assertEquals("Smouha Branch", names.get(0));
        assertEquals(9, names.size());

        // The camera is on the nearest branch: a tap on its marker shows the info window, and a
        // tap on that opens directions in the maps app
        tapMap(0);
        tapInfoWindow();
        assertEquals("http://maps.google.com/maps?daddr=31.215600,29.957000", lastStarted().getDataString());

        int haram = names.indexOf("Haram Branch");
        rowButton(haram, "location_image");
        tapInfoWindow();
        assertEquals("http://maps.google.com/maps?daddr=29.996900,31.165600", lastStarted().getDataString());
        rowButton(haram, "call_image");
        // Haram's call button dials Haram's number from the list.
        assertEquals("tel:0222005555", lastStarted().getDataString());
    }

    // ---- helpers

    private void openHome() {
        // Choosing English here leads to MainActivity's home.
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
    }

    /** The screens look for the position half a second after they open. */
    private void settle() {
        // One second of main-looper time covers the half-second delay before the position is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();
    }

    private List<String> names() {
        // Before the branches arrive the adapter can be null, and names then returns an empty
        // list.
        ListAdapter adapter = ((ListView) host.find("branches_list")).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(((branches) adapter.getItem(i)).getName());
        return out;
    }

    /** Picks a governorate as the user does: the field opens the spinner's list. */
    private void choose(String governorate) {
        ((EditTextWithLeftdrawableCenter) host.find("et_branch_search")).etEdittext.performClick();
        // Lets the spinner's list open before the governorate is tapped.
        host.idle();
        host.tap(governorate);
        // The field must show the chosen governorate's name.
        assertEquals(governorate, ((EditTextWithLeftdrawableCenter) host.find("et_branch_search")).etEdittext.getText().toString());
    }

    private void rowButton(int row, String button) {
        ListView list = (ListView) host.find("branches_list");
        // Scrolls the row into view; the ListView only has child views for visible rows.
        list.setSelection(row);
        host.idle();
        // Child indexes count from the first visible row, e.g. row 5 with row 3 first visible is
        // child 2.
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        // The button's id is resolved from its name at run time.
        item.findViewById(host.app.getResources().getIdentifier(button, "id", host.app.getPackageName())).performClick();
        host.idle();
    }

    private Intent lastStarted() {
        // The most recent intent the app started; this fails if none was started.
        return host.started.get(host.started.size() - 1);
    }

    /** The markers' titles on the map as drawn. */
    private List<String> markers() {
        try {
            // Private fields read by reflection; a missing field or method becomes an
            // AssertionError.
            Field map = MapView.class.getDeclaredField("mMap");
            map.setAccessible(true);
            Object googleMap = map.get(host.find("map"));
            Field markers = googleMap.getClass().getDeclaredField("mMarkers");
            markers.setAccessible(true);
            List<String> out = new ArrayList<>();
            for (Object m : (List<?>) markers.get(googleMap))
                out.add(((com.google.android.gms.maps.model.Marker) m).getTitle());
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the map dp above the camera's target, after drawing it as the screen would. */
    private void tapMap(float dp) {
        MapView map = (MapView) host.find("map");
        // dp is converted with the screen density, e.g. 24 dp at density 2 is 48 px above the
        // centre.
        tapMap(map, map.getWidth() / 2f, map.getHeight() / 2f - dp * map.getResources().getDisplayMetrics().density);
    }

    /** Taps the map dp above the marker with this title, where the screen shows it. */
    private void tapMarker(String title, float dp) {
        MapView map = (MapView) host.find("map");
        try {
            Field mapField = MapView.class.getDeclaredField("mMap");
            mapField.setAccessible(true);
            Object googleMap = mapField.get(map);
            Field markers = googleMap.getClass().getDeclaredField("mMarkers");
            markers.setAccessible(true);
            // Private methods that convert a marker's LatLng into a pixel position on the map
            // view.
            Method screenX = MapView.class.getDeclaredMethod("screenX", LatLng.class);
            Method screenY = MapView.class.getDeclaredMethod("screenY", LatLng.class);
            screenX.setAccessible(true);
            screenY.setAccessible(true);
            for (Object m : (List<?>) markers.get(googleMap))
                if (((Marker) m).getTitle().equals(title)) {
                    float x = (float) screenX.invoke(map, ((Marker) m).getPosition());
                    float y = (float) screenY.invoke(map, ((Marker) m).getPosition()) - dp * map.getResources().getDisplayMetrics().density;
                    // A marker off the visible map would have the tap land elsewhere, so this
                    // fails early with its title.
                    assertTrue(title + " is off the map", x >= 0 && x <= map.getWidth() && y >= 0 && y <= map.getHeight());
                    tapMap(map, x, y);
                    return;
                }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no marker has this title.
        throw new AssertionError("no marker " + title);
    }

    private void tapMap(MapView map, float x, float y) {
        // The map is drawn first, as on screen, before the tap is dispatched.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, with down and event times both set to now.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    /** The back key on the showing dialog. */
    private void backOnDialog() {
        // Calls the dialog's onBackPressed, as the back key would.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.idle();
    }

    /** The info window stands just above the marker at the camera's target. */
    private void tapInfoWindow() {
        // The info window sits 24 dp above the marker at the map's centre.
        tapMap(24);
    }
}
