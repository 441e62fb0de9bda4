/*
 * Drives MainActivityWithBottomBar through the Host helper and checks, for a guest and then a
 * logged-in user, which tiles the home and e-services grids and the navigation drawer offer, and
 * which fragment each one puts in R.id.container. page() reads the fragment now shown in the top
 * activity's container, while drawer() and grid() turn the drawer list and a grid into the titles
 * they show. tiles() and the drawer loops tap one item, check the page, then go back, so each step
 * depends on back returning to where it started before the next tap.
 */
package com.britelio.ldma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.fragments.*;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue "Tabbed home and e-services", from MainActivityWithBottomBar. */
@RunWith(RobolectricTestRunner.class)
public class TabbedHomeTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    /** Stays on the page a moment, so its delayed work runs while it shows. */
    private void look() {
        // Moving the main looper's clock on by one second runs messages posted with a delay of up
        // to a second, which would otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();
    }

    /**
     * Casts the top activity to FragmentActivity, so this throws if another kind of activity is on
     * top; it gives null when the container holds no fragment.
     */
    private Fragment page() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView drawerList() {
        // Reads the drawer fragment's list field directly; if no fragment sits at
        // R.id.navigation_drawer, this throws a NullPointerException.
        return ((NavigationDrawerFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).mDrawerListView;
    }

    private List<String> drawer() {
        ListAdapter a = drawerList().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(((TextView) a.getView(i, null, null).findViewById(R.id.tv_drawer_item)).getText().toString());
        return out;
    }

    /** The tiles' titles, each cell recycled from the one before, as the grid does when it scrolls. */
    private List<String> grid(String id) {
        GridView grid = (GridView) host.find(id);
        List<String> out = new ArrayList<>();
        View cell = null;
        for (int i = 0; i < grid.getCount(); i++) {
            // Passing the previous cell back in checks that the adapter rewrites the title of a
            // reused view; a title left stale would show up as a repeated entry.
            cell = grid.getAdapter().getView(i, cell, grid);
            out.add(((TextView) cell.findViewById(R.id.tvItemTitle)).getText().toString());
        }
        return out;
    }

    /** Taps each tile in turn, checking the screen it opens and that back returns to the grid. */
    private void tiles(String grid, List<String> tiles, Class<?>... screens) {
        // The grid's order is checked first, so screens must line up with tiles index by index;
        // fewer screens than tiles would throw an ArrayIndexOutOfBoundsException.
        assertEquals(tiles, grid(grid));
        for (int i = 0; i < tiles.size(); i++) {
            host.tap(tiles.get(i));
            look();
            // The tile's title is the assertion message, so a failure names the tile that opened
            // the wrong page.
            assertEquals(tiles.get(i), screens[i], page().getClass());
            host.back();
            assertNotNull(tiles.get(i), host.find(grid));
        }
    }

    @Test
    public void tabbedHomeFetchesAndOpensItsTiles() {
        host.launch(MainActivityWithBottomBar.class);
        assertTrue(page() instanceof HomeInTabsFragment);
        // The stored NEW_VERSION value must mention images, which shows that the home data was
        // fetched and saved during launch.
        assertTrue(DataController.getValue(host.app, "NEW_VERSION").contains("images"));
        assertEquals(0, (int) DataController.getTestSettings(host.app));
        // Expects one indicator child per slide: three slides.
        assertEquals(3, ((SliderLayout) host.find("slider")).getPagerIndicator().getChildCount());
        ((SliderLayout) host.find("slider")).getCurrentSlider().getView().performClick();
        host.idle();
        // A tap on the current slide hands its link to another app; the last started intent
        // carries that URL.
        assertEquals("http://www.example.com/checkup-packages", host.started.get(host.started.size() - 1).getDataString());

        // a guest gets no results tile
        tiles("homeGridView", Arrays.asList("Branches", "Promotions", "Home Visits", "News & Events", "Contact Us"),
                CountriesFragment.class, PromotionsFragment.class, HomeVisitFragment.class, NewsEventsFragment.class,
                ContactUsFragment.class);
    }

    @Test
    public void afterLoginTheResultsOpen() {
        host.launch(MainActivityWithBottomBar.class);
        // The drawer row titled by the title_section13 string opens LoginFragment.
        host.drawer(host.app.getString(R.string.title_section13));
        assertTrue(page() instanceof LoginFragment);
        host.type("user_name_et", "100001");
        host.type("password_et", "patient123");
        host.tap("btnlogin");
        assertTrue(DataController.isLoggedIn(host.app));
        // A successful login goes straight to the results list instead of back to home.
        assertTrue(page() instanceof ResultListFragment);
        host.back();
        assertTrue(host.top() instanceof MainActivityWithBottomBar);
        assertTrue(drawer().contains("Test Results"));

        // the home grid of a logged-in user has the results tile
        host.tap("tab_home");
        List<String> tiles = grid("homeGridView");
        // Index 3 puts Test Results right after the first three guest tiles, before News & Events
        // and Contact Us.
        assertEquals("Test Results", tiles.get(3));
        host.tap("Test Results");
        assertTrue(page() instanceof ResultListFragment);
    }

    @Test
    public void eServicesOpenTheirScreens() {
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        assertTrue(page() instanceof EServicesFragment);
        tiles("eServicesGridView", Arrays.asList("Test List", "Health Tips"),
                TestListDetailFragment.class, HealthTipsFragment.class);

        // After logging in, the activity is launched again so the e-services grid is rebuilt with
        // the logged-in tiles.
        host.loginAs("100001", "patient123", 2);
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        // Appointments and Ask a Doctor are placed ahead of the two tiles a guest sees.
        tiles("eServicesGridView", Arrays.asList("Appointments", "Ask a Doctor", "Test List", "Health Tips"),
                AppointmentsFragment.class, AskDoctorFragment.class, TestListDetailFragment.class, HealthTipsFragment.class);
    }

    @Test
    public void inTabsDrawerOpensItsScreens() {
        host.launch(MainActivityWithBottomBar.class);
        List<String> rows = Arrays.asList("Branches", "Home Visit", "Promotions", "Test List", "Health Tips",
                "News & Events", "Contact Us");
        // Branches opens CountryGovsFragment from the drawer, whereas the home tile of the same
        // name opens CountriesFragment.
        Class<?>[] screens = {CountryGovsFragment.class, HomeVisitFragment.class, PromotionsFragment.class,
                TestListDetailFragment.class, HealthTipsFragment.class, NewsEventsFragment.class, ContactUsFragment.class};
        // Only the first rows are compared, because the drawer lists more rows after these ones,
        // such as login.
        assertEquals(rows, drawer().subList(0, rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            host.drawer(rows.get(i));
            look();
            assertEquals(rows.get(i), screens[i], page().getClass());
            host.back();
            // Each back from a drawer page has to land on the tabbed home page again, not on an
            // earlier drawer page.
            assertTrue(rows.get(i), page() instanceof HomeInTabsFragment);
        }

        host.loginAs("100001", "patient123", 2);
        host.launch(MainActivityWithBottomBar.class);
        rows = Arrays.asList("User Profile", "Appointments", "Ask a Doctor", "Test Results", "Surveys");
        screens = new Class<?>[]{UserProfileFragment.class, AppointmentsFragment.class, AskDoctorFragment.class,
                ResultListFragment.class, SurveyFragment.class};
        for (int i = 0; i < rows.size(); i++) {
            host.drawer(rows.get(i));
            look();
            assertEquals(rows.get(i), screens[i], page().getClass());
            host.back();
        }
        // logout goes through the main screen's logout
        host.drawer("Logout");
        // Logout leaves the tabbed activity for MainActivity, clears the login and shows its plain
        // HomeFragment.
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(DataController.isLoggedIn(host.app));
        assertTrue(page() instanceof HomeFragment);
    }
}
