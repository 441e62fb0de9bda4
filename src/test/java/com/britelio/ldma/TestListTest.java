package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.models.StandardService;
import com.britelio.ldma.models.TestListSubCategories;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lab's tests catalogue: the test list (either kind), its search and paging, and the categories. */
@RunWith(RobolectricTestRunner.class)
public class TestListTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @Test
    public void testListPagesSearchesAndShowsATest() {
        openHome();
        host.tap("Test List");
        assertEquals(30, rows().size());
        assertTrue(host.texts().contains("Complete Blood Count"));

        host.type("search", "blood");
        assertEquals(Arrays.asList("Complete Blood Count", "Blood Group and Rh", "Fasting Blood Sugar",
                "Random Blood Sugar", "Blood Urea"), rows());
        host.tap("Blood Group and Rh");
        assertTrue(host.texts().contains("Blood Group and Rh"));
        assertTrue(host.screen().contains("Sample: blood."));
    }

    @Test
    public void pagingAndSearchRules() {
        openHome();
        host.tap("Test List");
        // A full page asks for the next as the list reaches its end; a short page ends paging
        scrollToEnd();
        assertEquals(40, rows().size());
        assertEquals("HIV Antibody", rows().get(39));
        // The list stays where it was scrolled to, rather than going back to its top
        assertTrue(firstShown() > 0);
        scrollToEnd();
        assertEquals(40, rows().size());

        // A search starts again at page 1: its results replace the pages loaded so far
        host.type("search", "t");
        assertEquals(30, rows().size());
        assertEquals("Complete Blood Count", rows().get(0));
        // Spaces reach the server as one search key
        host.type("search", "Blood Count");
        assertEquals(Arrays.asList("Complete Blood Count"), rows());

        // Only the answer to what the box holds now is shown, whichever answer comes last
        EditText search = (EditText) host.find("search");
        search.setText("iron");
        search.setText("serum");
        host.idle();
        assertEquals(Arrays.asList("Serum Iron", "Serum Creatinine", "Serum Calcium", "Serum Albumin"), rows());

        host.type("search", "no such test");
        assertEquals(0, rows().size());
    }

    @Test
    public void standardServicesListBySetting() {
        JsonObject data = Host.server.data();
        data.add("serviceListSetting", new JsonPrimitive(1));
        try {
            openHome();
            host.tap("Test List");
            assertEquals(30, rows().size());
            scrollToEnd();
            assertEquals(40, rows().size());
            assertTrue(firstShown() > 0);
            host.type("search", "iron");
            assertEquals(Arrays.asList("Serum Iron"), rows());
            host.tap("Serum Iron");
            assertTrue(host.texts().contains("Serum Iron"));
            assertTrue(host.screen().contains("Sample: blood."));
        } finally {
            data.add("serviceListSetting", new JsonPrimitive(0));
        }
    }

    @Test
    public void categoriesAreCachedAndOpenTheTestList() {
        openHome();
        // Left before the categories arrive, then a search typed while they load
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.TestListFragment", null);
            host.back();
        });
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.TestListFragment", null);
            host.type("search", "bio");
        });
        host.type("search", "");
        assertTrue(host.texts().containsAll(Arrays.asList("Haematology", "Biochemistry", "Hormones", "Microbiology", "Immunology")));
        host.type("search", "bio");
        assertTrue(host.texts().containsAll(Arrays.asList("Biochemistry", "Microbiology")));
        assertFalse(host.texts().contains("Hormones"));

        host.tap("Microbiology");
        assertEquals(30, rows().size());
        host.back();
        host.back();

        // A second opening reads the stored categories while their version stands
        JsonObject hormones = Host.server.data().getAsJsonArray("testCategories").get(2).getAsJsonObject();
        try {
            hormones.addProperty("name", "Endocrinology");
            host.page("com.britelio.ldma.fragments.TestListFragment", null);
            assertTrue(host.texts().contains("Hormones"));
            assertFalse(host.texts().contains("Endocrinology"));
        } finally {
            hormones.addProperty("name", "Hormones");
        }
    }

    // ---- helpers

    private void openHome() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
    }

    /** The test names the list holds, in order (both kinds of list). */
    private List<String> rows() {
        ListView list = (ListView) host.find("test_list_detail");
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            out.add(item instanceof TestListSubCategories ? ((TestListSubCategories) item).serviceName : ((StandardService) item).testEnglishName);
        }
        return out;
    }

    private int firstShown() {
        return ((ListView) host.find("test_list_detail")).getFirstVisiblePosition();
    }

    private void scrollToEnd() {
        ListView list = (ListView) host.find("test_list_detail");
        list.setSelection(list.getAdapter().getCount() - 1);
        host.idle();
    }
}
