/*
 * Drives the app's test-results screens through the shared Host helper: log in, choose English,
 * open the result list, then page through it, search by dates or patient name, open report PDFs,
 * share one and probe what the content provider will serve. Expected counts are not fixed numbers;
 * they come from the seeded server data, filtered by results() in the way the screen is expected
 * to filter. Each test gets a fresh Host from setUp. AsyncTasks run inline, so each tap returns
 * only after its download has written its file.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.models.GroupedResultList;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: test results (list, search, paging, result PDFs and sharing). */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * Replaced before every test, so state from one test's screens never reaches the next.
     */
    private Host host;

    /**
     * Runs before each test, ahead of any screen launch, so every task the screens start uses the
     * inline executor.
     */
    @Before
    public void setUp() {
        host = new Host();
        // The PDF downloads (AsyncTasks) run as they are started, so a step ends with its file.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // From the drawer (item 10), or else from the home screen's first tile
    private ListView openResults(String user, String password, int type, boolean drawer) {
        // In these tests type 2 goes with the patient accounts and type 3 with the doctor account.
        host.loginAs(user, password, type);
        host.launch(LanguageActivity.class);
        // The language screen comes first, and tapping English leads on to the main screen whose
        // drawer or tile the next step uses.
        host.tap("btn_lang_en");
        if (drawer)
            host.drawer("Test Results");
        else
            host.tap("Test Results");
        // Looked up only after navigating, because the list belongs to the page that was just
        // shown.
        return (ListView) host.find("result_list");
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last row scrolls to the end, which is what asks for the next page. idle
        // lets that request and the list update finish before counts are read.
        list.setSelection(list.getCount() - 1);
        host.idle();
    }

    // Picks a date in the search dialog's field as the user does, through its date picker
    private void pick(String field, int year, int month, int day) {
        ((EditTextWithLeftdrawableCenter) host.find(field)).etEdittext.performClick();
        // The picker takes a zero-based month, as Calendar does, so June (6) is passed as 5.
        host.date(year, month - 1, day);
    }

    private void search(String from, String to, String patientName) {
        host.menu("action_search");
        // Dates must be "yyyy-MM-dd": substrings 0–4, 5–7 and from 8 give year, month and day,
        // e.g. "2024-06-30" gives 2024, 6, 30.
        pick("et_from", Integer.parseInt(from.substring(0, 4)), Integer.parseInt(from.substring(5, 7)), Integer.parseInt(from.substring(8)));
        pick("et_to", Integer.parseInt(to.substring(0, 4)), Integer.parseInt(to.substring(5, 7)), Integer.parseInt(to.substring(8)));
        // The field id is used exactly as the layout spells it. A null name leaves the field
        // untouched.
        if (patientName != null)
            host.type("paient_et", patientName);
        host.tap("btnsearch");
    }

    // The server's results whose key has this value, visited from..to (days, inclusive), of one patient or any
    private static List<JsonObject> results(String key, String value, String from, String to, String patientNo) {
        List<JsonObject> out = new ArrayList<>();
        // Reads the live seed data, so an in-place edit made by a test (see failedDownload…) is
        // seen here too.
        for (JsonElement e : Host.server.data().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            // The first ten characters are the day, so range checks are plain string comparisons
            // on yyyy-MM-dd. Bounds "0000" and "9999" accept every day.
            String date = r.get("visitDate").getAsString().substring(0, 10);
            // Results without the key, or with a JSON null under it, are skipped. Values are
            // compared as strings, so a numeric doctorId of 3 matches "3".
            if (r.has(key) && !r.get(key).isJsonNull() && r.get(key).getAsString().equals(value)
                    && date.compareTo(from) >= 0 && date.compareTo(to) <= 0
                    && (patientNo == null || r.get("patientNo").getAsString().equals(patientNo)))
                out.add(r);
        }
        return out;
    }

    private static List<GroupedResultList> rows(ListView list) {
        List<GroupedResultList> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add((GroupedResultList) list.getItemAtPosition(i));
        return out;
    }

    private static String day(GroupedResultList row) {
        // Skips the first six characters of visitTime and reads the digits up to '+' as epoch
        // milliseconds. A value without '+' would throw.
        long ms = Long.parseLong(row.visitTime.substring(6, row.visitTime.indexOf('+')));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // Formatting in UTC keeps the day independent of the machine's time zone, so it can be
        // compared with visitDate days.
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    @Test
    public void patientResultsLoadPageByPageSearchByDatesAndClear() {
        // Counting 31 to 59 results means the list takes exactly two pages: 30 on the first, the
        // rest on the second.
        int all = results("patientNo", "100001", "0000", "9999", null).size();
        assertTrue("the seed needs more than a page", all > 30 && all < 60);
        ListView list = openResults("100001", "patient123", 2, true);
        assertEquals(30, list.getCount());
        // Paging: the next page on scrolling to the end, and no more once the server has none
        scrollToEnd(list);
        assertEquals(all, list.getCount());
        // Once everything is loaded, a second scroll to the end must not add or repeat rows.
        scrollToEnd(list);
        assertEquals(all, list.getCount());

        // A date range: both dates are sent and applied
        search("2024-01-01", "2024-06-30", null);
        list = (ListView) host.find("result_list");
        List<JsonObject> expected = results("patientNo", "100001", "2024-01-01", "2024-06-30", null);
        // The range has to narrow the list without emptying it, or the row checks below would
        // prove nothing.
        assertTrue(expected.size() > 0 && expected.size() < all);
        assertEquals(expected.size(), list.getCount());
        for (GroupedResultList row : rows(list))
            assertTrue(day(row), day(row).compareTo("2024-01-01") >= 0 && day(row).compareTo("2024-06-30") <= 0);

        // Clear: the whole list again from its first page, and paging without the old range
        host.menu("action_search");
        // Clearing both dates and searching again must reset paging: 30 rows first, then all of
        // them after one scroll.
        host.tap("btnclear");
        host.tap("btnsearch");
        assertEquals(30, list.getCount());
        scrollToEnd(list);
        assertEquals(all, list.getCount());

        // An end date alone: the whole list too, and so are its further pages
        host.menu("action_search");
        // Only the end date is picked. The test expects this to behave like no filter at all.
        pick("et_to", 2024, 6, 30);
        host.tap("btnsearch");
        assertEquals(30, list.getCount());
        scrollToEnd(list);
        assertEquals(all, list.getCount());
    }

    @Test
    public void doctorSearchesByAPatientNameWithASpace() {
        ListView list = openResults("doctor1", "doctor123", 3, true);
        // The doctor's whole list arrives without scrolling, so its count equals all results with
        // doctorId 3.
        assertEquals(results("doctorId", "3", "0000", "9999", null).size(), list.getCount());
        search("2020-01-01", "2025-12-31", "Laila Mostafa");
        // In the seed data "Laila Mostafa" is patient 100003, so only that patient's results in
        // the range are expected.
        List<JsonObject> expected = results("doctorId", "3", "2020-01-01", "2025-12-31", "100003");
        assertTrue(expected.size() > 0);
        assertEquals(expected.size(), list.getCount());
        for (GroupedResultList row : rows(list))
            assertEquals("Laila Mostafa", row.patientName);
    }

    @Test
    public void resultOpensItsReportPdfsAndSharesThemThroughTheProvider() throws Exception {
        ListView list = openResults("100001", "patient123", 2, false);
        GroupedResultList first = (GroupedResultList) list.getItemAtPosition(0);
        // The first row's day finds its server result. The test assumes the first match that day
        // is the row's result.
        JsonObject result = results("patientNo", "100001", day(first), day(first), null).get(0);
        JsonArray reports = result.getAsJsonArray("reports");
        assertTrue("the newest result needs two reports", reports.size() == 2);
        // Rows are tapped by their visible label, found through rowText.
        host.tap(rowText(0));

        ViewPager pager = (ViewPager) host.find("viewPager");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", pager.getAdapter().getPageTitle(0).toString());
        assertEquals(1, ((PDFView) host.find("pdfView")).getPageCount());
        // The first report is downloaded into a file named "0" in the files folder. Decoding as
        // ISO-8859-1 maps every byte to one character, so the binary PDF can be searched for the
        // report's name.
        String pdf = new String(Files.readAllBytes(new File(host.app.getFilesDir(), "0").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains(reports.get(0).getAsJsonObject().get("name").getAsString()));
        host.tap("next");
        assertEquals(1, pager.getCurrentItem());

        // Share: the chooser gets a content URI that the provider serves
        host.menu("share");
        // The share action is the most recent intent the activities started.
        Intent chooser = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.britelio.ldma.provider", uri.getAuthority());
        try (InputStream in = host.app.getContentResolver().openInputStream(uri)) {
            String shared = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(shared.contains(reports.get(1).getAsJsonObject().get("name").getAsString()));
        }

        // The provider serves only files under the app's files folder
        File outside = new File(host.app.getFilesDir().getParentFile(), "outside.txt");
        Files.write(outside.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        // Two ways out of the files folder are tried: an absolute path beside it, and a path
        // inside it that climbs out with "..". Either exception counts as a refusal.
        for (String path : new String[]{outside.getAbsolutePath(), host.app.getFilesDir().getAbsolutePath() + "/../outside.txt"}) {
            try (InputStream in = host.app.getContentResolver().openInputStream(Uri.parse("content://com.britelio.ldma.provider/" + path))) {
                fail("served " + path);
            } catch (IllegalArgumentException | java.io.FileNotFoundException e) {
                // refused
            }
        }
    }

    // The label of the i-th result row on the screen
    private String rowText(int i) {
        // Keeps only texts starting "Results of", in the order host.texts() gives them. Asking for
        // a row past the end throws.
        List<String> labels = new ArrayList<>();
        for (String text : host.texts())
            if (text.startsWith("Results of")) labels.add(text);
        return labels.get(i);
    }

    @Test
    public void failedDownloadShowsNotFoundRatherThanAnOlderFile() {
        ListView list = openResults("100001", "patient123", 2, true);
        // The rows are captured while the list is on screen, before leaving it.
        List<GroupedResultList> rows = rows(list);
        host.tap(rowText(0));
        assertEquals(1, ((PDFView) host.find("pdfView")).getPageCount());
        host.back();

        // The second result's report is withdrawn after the list has loaded
        JsonObject second = results("patientNo", "100001", day(rows.get(1)), day(rows.get(1)), null).get(0);
        JsonArray reports = second.getAsJsonArray("reports");
        // The seed object is edited in place, so the server now answers with no reports for this
        // result. finally puts them back for later tests.
        second.add("reports", new JsonArray());
        try {
            host.tap(rowText(1));
            assertEquals("File not found", ShadowToast.getTextOfLatestToast());
            // An empty viewer shows that the earlier downloaded file was not reused.
            assertEquals(0, ((PDFView) host.find("pdfView")).getPageCount());
        } finally {
            second.add("reports", reports);
        }
    }

    @Test
    public void resultsUnderTheSliderOpenLikeTheList() {
        host.loginAs("100001", "patient123", 2);
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        // The slider page is opened directly through the page host, with no arguments.
        host.page("com.britelio.ldma.fragments.ResultListWithSliderFragment", null);
        com.daimajia.slider.library.SliderLayout slider = (com.daimajia.slider.library.SliderLayout) host.find("slider");
        JsonObject image = Host.server.data().getAsJsonArray("images").get(0).getAsJsonObject();
        // The slider's current slide carries the first seeded image URL under the "extra" key.
        assertEquals(image.get("url").getAsString(), slider.getCurrentSlider().getBundle().getString("extra"));
        ListView list = (ListView) host.find("result_list");
        assertEquals(30, list.getCount());
        scrollToEnd(list);
        assertEquals(results("patientNo", "100001", "0000", "9999", null).size(), list.getCount());
        host.tap(rowText(0));
        assertEquals(2, ((ViewPager) host.find("viewPager")).getAdapter().getCount());
        assertEquals(1, ((PDFView) host.find("pdfView")).getPageCount());

        // A search with no dates after paging: the whole list again, from its first page
        host.back();
        host.menu("action_search");
        host.tap("btnsearch");
        assertEquals(30, list.getCount());
        scrollToEnd(list);
        assertEquals(results("patientNo", "100001", "0000", "9999", null).size(), list.getCount());

        // Left before the answers arrive: on opening, and a short page after a search
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.ResultListWithSliderFragment", null);
            host.back();
        });
        host.back();
        host.loginAs("100002", "patient456", 2);
        host.page("com.britelio.ldma.fragments.ResultListWithSliderFragment", null);
        // Without scrolling, the count already equals all of patient 100002's results, so they fit
        // in one short page.
        assertEquals(results("patientNo", "100002", "0000", "9999", null).size(), ((ListView) host.find("result_list")).getCount());
        host.slowly(() -> {
            host.menu("action_search");
            host.tap("btnsearch");
            host.back();
        });
    }
}
