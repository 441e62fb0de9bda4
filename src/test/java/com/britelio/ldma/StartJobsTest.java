/*
 * End-to-end Robolectric flows that start at LanguageActivity: choosing a language, the home grid
 * and slider, drawer navigation with back handling, and login and logout for patient, doctor and
 * payer. Each test gets a new Host, which drives taps, typing, back presses and loopers against a
 * server whose JSON data the tests read and change. page(), drawer(), bell() and tokens() read the
 * current fragment, the drawer's row texts, the notification menu item and the server's stored
 * tokens. Tests that change server data restore it in finally blocks, because that data is shared
 * by all tests.
 */
package com.britelio.ldma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.database.UserProfileDataSource;
import com.britelio.ldma.fragments.*;
import com.britelio.ldma.utils.CommonApi;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue "The app starts": language choice, home, drawer, login and logout, from LanguageActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private Host host;

    @Before
    public void setUp() {
        // A fresh Host before each test, so launches and taps from one test do not carry into the
        // next.
        host = new Host();
    }

    /**
     * The cast requires that choosing a language leaves MainActivity on top.
     */
    private MainActivity start(String lang) {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_" + lang);
        return (MainActivity) host.top();
    }

    /** Stays on the page a moment, so its delayed work runs while it shows. */
    private void look() {
        // Advances the main looper's clock by a second so work posted with a delay runs, then lets
        // Host idle whatever that work queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();
    }

    private Fragment page() {
        // The page is whatever fragment currently fills R.id.container.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** The texts of the drawer's rows, in order. */
    private List<String> drawer() {
        // Reads the adapter behind the drawer's list and builds each row anew with getView, so the
        // texts do not depend on which rows are on screen.
        ListAdapter a = ((MainActivity) host.top()).mNavigationDrawerFragment.mDrawerListView.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(((TextView) a.getView(i, null, null).findViewById(R.id.tv_drawer_item)).getText().toString());
        return out;
    }

    private MenuItem bell() {
        // The options menu as Robolectric's shadow holds it for the top activity.
        Menu menu = shadowOf(host.top()).getOptionsMenu();
        return menu.findItem(R.id.action_notification);
    }

    @Test
    public void chooseEnglishOrArabic() {
        MainActivity main = start("en");
        assertTrue(page() instanceof HomeFragment);
        assertEquals("en", DataController.getValue(host.app, "lang"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(host.texts().contains("Branches"));

        // A second launch in the same test, now in Arabic, must switch the stored language and the
        // layout direction.
        main = start("ar");
        assertEquals("ar", DataController.getValue(host.app, "lang"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        // Taps the Arabic label of the promotions entry, so the promotions page must show only
        // Arabic text.
        host.tap("العروض");
        assertTrue(page() instanceof PromotionsFragment);
        assertTrue(host.screen(), host.texts().contains("باقة الفحص الشامل"));
        assertFalse(host.texts().contains("Full check-up package"));
    }

    @Test
    public void homeFetchesSettingsGridAndSlider() {
        // The setting is 1 only during start and is reset at once, so only the home screen's first
        // fetch sees it; the stored 1 is checked below.
        Host.server.data().addProperty("serviceListSetting", 1);
        try {
            start("en");
        } finally {
            Host.server.data().addProperty("serviceListSetting", 0);
        }
        // versions and the test-list setting are stored
        assertTrue(DataController.getValue(host.app, "NEW_VERSION").contains("images"));
        assertEquals(1, (int) DataController.getTestSettings(host.app));

        // the grid: the results tile, then the server's active items for a guest (About is left out)
        List<String> tiles = Arrays.asList("Test Results", "Branches", "Test List", "My Health", "News & Events",
                "Publications", "Promotions", "Home Visit", "Feedback", "Contact Us");
        assertEquals(tiles.size(), ((android.widget.GridView) host.find("homeGridView")).getCount());
        assertTrue(host.texts().containsAll(tiles));
        // a cell the grid recycles for another tile shows that tile
        android.widget.GridView grid = (android.widget.GridView) host.find("homeGridView");
        // Position 0's cell is passed back as the convertView for position 1, so both title and
        // image must be rewritten for the tile at position 1.
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("Branches", ((TextView) cell.findViewById(R.id.tvItemTitle)).getText().toString());
        assertEquals(R.drawable.ic_home_branches, shadowOf(((ImageView) cell.findViewById(R.id.ivItemImage)).getDrawable()).getCreatedFromResId());
        // 9 stored active items plus the results tile make the 10 tiles above.
        assertEquals(9, new UserProfileDataSource(host.app).getAllActiveUserProfileItems().size());

        // the slider shows the server's three images; a tap opens the slide's link
        SliderLayout slider = (SliderLayout) host.find("slider");
        // One indicator child for each slide: three images.
        assertEquals(3, slider.getPagerIndicator().getChildCount());
        // it moves on by itself after a second: back to the first slide
        slider.stopAutoCycle();
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        host.idle();
        Intent view = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/checkup-packages", view.getDataString());

        // each tile opens its screen
        Class<?>[] screens = {LoginFragment.class, CountryGovsFragment.class, WebResultTestListFragment.class,
                HealthTipsFragment.class, NewsEventsFragment.class, PublicationsFragment.class, PromotionsFragment.class,
                HomeVisitFragment.class, FeedbackFragment.class, ContactUsFragment.class};
        // screens[i] is the fragment expected for tiles[i]; each round goes back to home before
        // the next tap.
        for (int i = 0; i < tiles.size(); i++) {
            host.tap(tiles.get(i));
            look();
            assertEquals(tiles.get(i), screens[i], page().getClass());
            host.back();
            assertTrue(tiles.get(i), page() instanceof HomeFragment);
        }
    }

    @Test
    public void gridFollowsTheUserType() {
        // The payer logs in before the app starts, so the first home screen is already built for
        // user type 1.
        host.loginAs("payer1", "payer123", 1);
        // the flag as read back from storage: the same text, another string
        DataController.saveValue(host.app, "USER_PROFILE_CHANGED", new String("false"));
        start("en");
        List<String> texts = host.texts();
        assertTrue(texts.contains("Branches"));
        // the payer's profile switches these off on the server
        assertFalse(texts.contains("My Health"));
        assertFalse(texts.contains("Home Visit"));
    }

    @Test
    public void drawerOpensScreensAndBackAsksBeforeLeaving() {
        MainActivity main = start("en");
        // 13 rows matched by position with screens; here Test List opens TestListDetailFragment,
        // while the home tile opens WebResultTestListFragment.
        List<String> rows = Arrays.asList("Home", "Branches", "Test List", "Home Visit", "Promotions", string(R.string.my_health_text),
                "News & Events", "Feedback", "Publications", "Settings", "About Us", "Contact Us", string(R.string.title_section13));
        assertEquals(rows, drawer());
        Class<?>[] screens = {HomeFragment.class, CountryGovsFragment.class, TestListDetailFragment.class,
                HomeVisitFragment.class, PromotionsFragment.class, HealthTipsFragment.class, NewsEventsFragment.class,
                FeedbackFragment.class, PublicationsFragment.class, SettingsFragment.class, AboutUsFragment.class,
                ContactUsFragment.class, LoginFragment.class};
        for (int i = 0; i < rows.size(); i++) {
            host.drawer(rows.get(i));
            look();
            // Drawer choices change the page inside the same MainActivity instead of starting
            // another activity.
            assertSame(rows.get(i), main, host.top());
            assertEquals(rows.get(i), screens[i], page().getClass());
            // back goes home
            host.back();
            assertTrue(rows.get(i), page() instanceof HomeFragment);
        }
        // home left before its answers arrive: they are dropped
        host.slowly(() -> {
            host.drawer("Home");
            host.drawer("Branches");
        });
        // Only the last choice, Branches, ends on screen.
        assertTrue(page() instanceof CountryGovsFragment);
        host.back();
        // back on home asks before leaving
        host.back();
        // The exit question's text must be the first text found on screen.
        assertEquals(string(R.string.exit), host.texts().get(0));
        assertFalse(main.isFinishing());
        host.tap("OK");
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginWarnsThenOpensResultsAndLogoutClearsTheUser() {
        // A token saved before start, so the login can register it with the server; it is checked
        // among the server's tokens below.
        DataController.saveValue(host.app, "USER_TOKEN_PREFS_KEY", "token-1");
        MainActivity main = start("en");
        assertFalse(bell().isVisible());
        host.tap("Test Results");
        assertTrue(page() instanceof LoginFragment);

        // Tapping login with empty fields shows the warning and leaves the page open.
        host.tap("btnlogin");
        assertTrue(host.screen(), host.texts().contains(string(R.string.login_warning)));
        host.tap("OK");
        host.type("user_name_et", "100001");
        host.type("password_et", "wrong");
        host.tap("btnlogin");
        assertTrue(host.screen(), host.texts().contains(string(R.string.login_error)));
        host.tap("OK");
        assertFalse(DataController.isLoggedIn(host.app));

        host.type("password_et", "patient123");
        host.tap("btnlogin");
        // after login the results open, over home with the logged-in drawer
        assertTrue(page() instanceof ResultListFragment);
        // A patient is user type "2", a doctor "3" and a payer "1".
        assertEquals("2", CommonApi.getCurrentUserType(host.app));
        assertTrue(tokens().contains("token-1"));
        host.back();
        assertSame(main, host.top());
        assertTrue(drawer().containsAll(Arrays.asList("Test Results", "User Profile", "Logout")));

        // the bell shows the user's unread count
        MenuItem bell = bell();
        assertTrue(bell.isVisible());
        // The badge shows the server's unread count for this user, 3.
        assertEquals("3", ((TextView) bell.getActionView().findViewById(R.id.menu_badge)).getText().toString());

        host.drawer("Logout");
        assertFalse(DataController.isLoggedIn(host.app));
        assertFalse(tokens().contains("token-1"));
        assertTrue(page() instanceof HomeFragment);
        // After logout the last drawer row is the login entry again, title_section13.
        assertEquals(string(R.string.title_section13), drawer().get(drawer().size() - 1));
        assertFalse(drawer().contains("User Profile"));
        assertFalse(bell().isVisible());

        // the token fails to be stored once the login page has closed: the results open all the same
        Host.without("tokens", () -> {
            host.tap("Test Results");
            host.type("user_name_et", "100001");
            host.type("password_et", "patient123");
            host.tap("btnlogin");
        });
        assertTrue(page() instanceof ResultListFragment);
    }

    @Test
    public void doctorAndPayerLogIn() {
        start("en");
        // title_section13 is the drawer's login row, which opens LoginFragment.
        host.drawer(string(R.string.title_section13));
        // Picks the doctor user type before entering credentials.
        host.tap("doctor");
        host.type("user_name_et", "doctor1");
        host.type("password_et", "doctor123");
        host.tap("btnlogin");
        assertEquals("3", CommonApi.getCurrentUserType(host.app));
        // the login page in the drawer's place opens a fresh main screen
        assertTrue(page() instanceof HomeFragment);
        assertFalse(host.texts().contains("Home Visit"));

        host.drawer("Logout");
        host.drawer(string(R.string.title_section13));
        host.tap("payer");
        host.type("user_name_et", "payer1");
        // The doctor's password for the payer's name is refused.
        host.type("password_et", "doctor123");
        host.tap("btnlogin");
        assertTrue(host.texts().contains(string(R.string.login_error)));
        host.tap("OK");
        host.type("password_et", "payer123");
        host.tap("btnlogin");
        assertEquals("1", CommonApi.getCurrentUserType(host.app));

        // the login page left before the answer: the answer is dropped
        host.drawer("Logout");
        host.slowly(() -> {
            host.drawer(string(R.string.title_section13));
            host.type("user_name_et", "100001");
            host.type("password_et", "patient123");
            host.tap("btnlogin");
            // Choosing Home leaves the login page before the login answer arrives.
            host.drawer("Home");
        });
        assertTrue(page() instanceof HomeFragment);
    }

    /**
     * The tokenId of each token the server has stored.
     */
    private List<String> tokens() {
        List<String> out = new ArrayList<>();
        for (JsonElement t : Host.server.data().getAsJsonArray("tokens"))
            out.add(((JsonObject) t).get("tokenId").getAsString());
        return out;
    }

    /** A password with spaces, characters that a query reserves and non-ASCII letters logs in; the results and the token's registration go with it. */
    @Test
    public void passwordWithReservedCharactersLogsIn() {
        JsonObject user = null;
        for (JsonElement u : Host.server.data().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("UserName").getAsString().equals("100001")) user = u.getAsJsonObject();
        // Mixes a space, '&', '#', '=', '+' and a non-ASCII letter; each has its own meaning in a
        // URL query, and '+' reads as a space under form decoding.
        user.addProperty("Password", "p&ss #1=é+");
        try {
            DataController.saveValue(host.app, "USER_TOKEN_PREFS_KEY", "token-2");
            start("en");
            host.tap("Test Results");
            host.type("user_name_et", "100001");
            host.type("password_et", "p&ss #1=é+");
            host.tap("btnlogin");
            assertTrue(host.screen(), page() instanceof ResultListFragment);
            assertTrue(((android.widget.ListView) host.find("result_list")).getCount() > 0);
            // The same login also registers the saved token, token-2, with the server.
            assertTrue(tokens().contains("token-2"));
        } finally {
            // The original password is put back even when the login steps fail.
            user.addProperty("Password", "patient123");
        }
    }
}
