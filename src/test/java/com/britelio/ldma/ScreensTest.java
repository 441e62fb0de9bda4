/*
 * Covers the screens that need no server call (the My Health menu and its calculators, the date
 * pickers, the drawer, the language switch) and then sweeps every fragment class found in the
 * fragments source folder through the page host. Small helpers read a view's text by id name,
 * format string resources, move seek bars and pick dates through the real DatePickerDialog. Each
 * helper idles afterwards so the screen has updated before a check. Expected figures follow from
 * each screen's defaults and from the seek-bar offsets noted beside the values.
 */
package com.britelio.ldma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.activities.PagesActivity;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.fragments.*;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.models.promotions;
import com.britelio.ldma.parsers.BaseJSONParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** Issue "Every screen compiles": the screens with no server call, and every page through the page host. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with a fresh Host.
     */
    private final Host host = new Host();

    private Fragment page() {
        // The current page is whatever fragment fills R.id.container in the top activity. The cast
        // throws if the top activity is not a FragmentActivity.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private String string(int id, Object... args) {
        // Formats the resource with the given arguments, e.g. string(R.string.bmi_weight, 50).
        return host.app.getString(id, args);
    }

    private void slide(String seekBar, int progress) {
        ((SeekBar) host.find(seekBar)).setProgress(progress);
        // setProgress fires the bar's change listener only when the value actually changes. idle
        // lets the recalculation reach the views.
        host.idle();
    }

    private void open(String fragment) {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        // The fragment is named without its package, which is prefixed here.
        host.page("com.britelio.ldma.fragments." + fragment, null);
    }

    /** Taps the My Health row with this text, scrolled into view as the user would. */
    private void tapRow(String text) {
        ListView list = (ListView) host.find("myhealth_list");
        // Rows are JSONObjects matched by their "name" field.
        for (int i = 0; i < list.getCount(); i++)
            if (((JSONObject) list.getItemAtPosition(i)).optString("name").equals(text)) {
                // Taps find views by their visible text, so the row is scrolled into view first.
                list.setSelection(i);
                host.idle();
                host.tap(text);
                return;
            }
        fail("no row " + text);
    }

    /** Headers ignore taps; each row opens its screen. */
    @Test
    public void myHealthMenuOpensEachCalculator() {
        open("MyHealthFragment");
        Activity menu = host.top();
        // Rows scrolled into view keep their own kind: headers without a stripe, entries with one
        ListView list = (ListView) host.find("myhealth_list");
        // Scrolling a whole screen makes the list reuse row views. The loop then checks that each
        // shown row got the layout of its own kind.
        list.scrollListBy(list.getHeight());
        host.idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(((JSONObject) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).has("type"),
                    list.getChildAt(i).findViewById(R.id.lineColor) == null);
        for (int header : new int[]{R.string.title_activity_tips, R.string.title_activity_health_calculator, R.string.title_activity_womens_health}) {
            tapRow(string(header));
            // A header tap leaves the same menu activity on top.
            assertSame(menu, host.top());
        }
        int[] rows = {R.string.healthy_tips, R.string.calculator_bmi_item, R.string.calculator_body_fat_item,
                R.string.calculator_protein_fat_item, R.string.calculator_blood_sugar_item,
                R.string.calculator_pregnancy_due_date_item, R.string.calculator_ovulation_item};
        // Matched index by index with rows above.
        Class<?>[] screens = {HealthTipsFragment.class, BMIFragment.class, BodyFatFragment.class, ProteinFatFragment.class,
                BloodSugarFragment.class, PregnancyDueDateFragment.class, OvulationFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tapRow(string(rows[i]));
            assertNotSame(menu, host.top());
            assertEquals(string(rows[i]), screens[i], page().getClass());
            host.back();
            assertSame(menu, host.top());
        }
    }

    /** BMI with BMR, calories and the ideal weight range; the categories' edges. */
    @Test
    public void bmiCalculator() {
        open("BMIFragment");
        // the defaults: 70 kg, 170 cm, 40 years, male, sedentary
        assertEquals("24.22", text("bmi_value"));
        assertEquals(string(R.string.bmi_result_normal), text("tvWeightText"));
        assertEquals("1609 calories/day", text("tvBmr"));
        assertEquals("1931 calories", text("tvCalories"));
        assertEquals("59.0 kgs \n–\n 72.0 kgs", text("tvBmiRecommendation"));
        host.tap("bmi_tv3");
        assertEquals("2495 calories", text("tvCalories"));
        host.tap("female");
        assertEquals("1452 calories/day", text("tvBmr"));
        assertEquals("2251 calories", text("tvCalories"));
        assertEquals("55.0 kgs \n–\n 67.0 kgs", text("tvBmiRecommendation"));

        // weight 50 + progress, height 140 + progress
        int[][] weightHeight = {{74, 200}, {72, 170}, {100, 200}, {86, 170}, {87, 170}, {50, 170}};
        int[] categories = {R.string.bmi_result_under, R.string.bmi_result_normal, R.string.bmi_result_over,
                R.string.bmi_result_over, R.string.bmi_result_heavily_over, R.string.bmi_result_under};
        String[] values = {"18.50", "24.91", "25.00", "29.76", "30.10", "17.30"};
        for (int i = 0; i < categories.length; i++) {
            // Height is set before weight, and each slide recalculates. Progress is the value
            // minus the offset, e.g. 74 kg is progress 24.
            slide("height_seekbar", weightHeight[i][1] - 140);
            slide("weight_seekbar", weightHeight[i][0] - 50);
            assertEquals(values[i], text("bmi_value"));
            assertEquals(values[i], string(categories[i]), text("tvWeightText"));
        }
        // The last case left weight at 50, which the weight label must show.
        assertEquals(string(R.string.bmi_weight, 50), text("bmi_txt_weight"));
    }

    /** mg/dL to mmol/L and back; positive readings, decimals too. */
    @Test
    public void bloodSugarConvertsBothWays() {
        open("BloodSugarFragment");
        host.tap("btnCalculate");
        // Calculating with an empty field puts an error on the first et_edittext found.
        assertNotNull(((TextView) host.find("et_edittext")).getError());
        host.type("blood_txt_ratio", "90");
        host.tap("btnCalculate");
        // Consistent with a factor of 18: 90 / 18 = 5.0, 5 × 18 = 90, 5.5 × 18 = 99.
        assertEquals("90 mg/dL = 5.0 mmol/L", text("body_txt_result"));
        host.tap("MolToMg");
        host.type("blood_txt_ratio", "5");
        host.tap("btnCalculate");
        assertEquals("5 mmol/L = 90 mg/dL", text("body_txt_result"));
        // a decimal reading, typed key by key: the field's keyboard takes the point
        EditText field = host.field("blood_txt_ratio");
        field.setText("");
        // The digits and the point are sent as key events, so the field's own key handling decides
        // what is accepted.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("5.5".toCharArray()))
            field.dispatchKeyEvent(key);
        host.tap("btnCalculate");
        assertEquals("5.5 mmol/L = 99 mg/dL", text("body_txt_result"));
        // not a positive number: the last result stays
        for (String bad : new String[]{"0", "abc"}) {
            host.type("blood_txt_ratio", bad);
            host.tap("btnCalculate");
            assertEquals("5.5 mmol/L = 99 mg/dL", text("body_txt_result"));
        }
    }

    /** The body fat figure and its category, for each sex. */
    @Test
    public void bodyFatForEachSex() {
        open("BodyFatFragment");
        // the defaults: male, 170 cm, neck 30, waist 88; no hip
        assertEquals("25.6", text("body_num_result"));
        assertEquals(string(R.string.body_fat_obese), text("body_txt_result"));
        // Host.find returns null here because the male form has no hip bar.
        assertNull(host.find("hip_seekbar"));
        // waist 50 + progress: male categories' edges
        int[] waists = {62, 63, 70, 72, 76, 77, 85};
        // Neighbouring waists straddle each male category edge, e.g. 12.0 is still athlete while
        // 13.7 is fitness.
        String[] figures = {"4.1", "5.2", "12.0", "13.7", "17.0", "17.8", "23.6"};
        int[] maleCategories = {R.string.body_fat_essential, R.string.body_fat_athlete, R.string.body_fat_athlete,
                R.string.body_fat_fitness, R.string.body_fat_fitness, R.string.body_fat_acceptable, R.string.body_fat_acceptable};
        for (int i = 0; i < waists.length; i++) {
            slide("waist_seekbar", waists[i] - 50);
            assertEquals(figures[i], text("body_num_result"));
            assertEquals(figures[i], string(maleCategories[i]), text("body_txt_result"));
        }
        // between acceptable (up to 24) and obese (over 25) the code draws no category
        slide("waist_seekbar", 86 - 50);
        assertEquals("24.3", text("body_num_result"));
        assertEquals("", ((TextView) host.find("body_txt_result")).getText().toString());

        host.tap("female");
        assertNotNull(host.find("hip_seekbar"));
        // hip 85: the female figure adds hip to waist
        int[] femaleWaists = {58, 60, 72, 74, 80, 82, 92};
        String[] femaleFigures = {"12.6", "13.7", "20.4", "21.5", "24.6", "25.6", "30.5"};
        int[] femaleCategories = {R.string.body_fat_essential, R.string.body_fat_athlete, R.string.body_fat_fitness,
                R.string.body_fat_fitness, R.string.body_fat_acceptable, R.string.body_fat_acceptable, R.string.body_fat_acceptable};
        for (int i = 0; i < femaleWaists.length; i++) {
            slide("waist_seekbar", femaleWaists[i] - 50);
            assertEquals(femaleFigures[i], text("body_num_result"));
            assertEquals(femaleFigures[i], string(femaleCategories[i]), text("body_txt_result"));
        }
        // Progress 44 means a 120 hip, which pushes the figure into obese.
        slide("hip_seekbar", 120 - 76);
        assertEquals(string(R.string.body_fat_obese), text("body_txt_result"));
    }

    @Test
    public void proteinAndFat() {
        open("ProteinFatFragment");
        // the defaults: 70 kg, 2000 calories
        assertEquals(string(R.string.protein_format, 56.0), text("tv_protein"));
        assertEquals(string(R.string.fat_format, 2000 * 0.3 / 9), text("tv_fat"));
        // Offsets are 30 kg and 1000 calories: 100 × 0.8 = 80 g protein, and 3000 × 0.3 / 9 = 100
        // g fat.
        slide("weight_seekbar", 100 - 30);
        slide("calories_seekbar", 3000 - 1000);
        assertEquals("Protein: 80 g/day", text("tv_protein"));
        assertEquals("Fat: 100 g/day", text("tv_fat"));
        assertEquals(string(R.string.protein_fat_calories, 3000), text("protein_txt_calories"));
    }

    /** Picks a date in the app's date picker, as the user taps a day and OK. */
    private void pick(Calendar day) {
        host.tap("et_edittext");
        DatePickerDialog picker = null;
        // If several date pickers are attached, the last one in the list is used.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
            if (f instanceof DatePickerDialog) picker = (DatePickerDialog) f;
        assertNotNull(picker);
        // Month is zero-based here, as Calendar gives it.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        host.tap("mdtp_ok");
    }

    private static Calendar daysFromToday(int days) {
        // Relative to the current clock, so the dates differ from run to run.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /** The due date is 280 days after the last period; a future date is refused. */
    @Test
    public void pregnancyDueDate() {
        open("PregnancyDueDateFragment");
        Calendar last = daysFromToday(-70);
        pick(last);
        // The field shows the picked day as dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(last.getTime()), text("et_edittext"));
        host.tap("calculate_pregnancy");
        Calendar due = (Calendar) last.clone();
        due.add(Calendar.DATE, 280);

        String expected = text("tvExpected");
        // 70 days back gives the 10 in the message (70 / 7), and the due date is that day plus 280
        // days.
        assertEquals(string(R.string.pregnancy_format, 10, new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(due.getTime())),
                expected);

        // the picker offers this year's days: tomorrow is refused and the chosen date stays
        Calendar tomorrow = daysFromToday(1);
        // On the last day of a year tomorrow falls in the next one, which the picker does not
        // offer, so the refusal check is skipped.
        if (tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            pick(tomorrow);
            assertEquals(string(R.string.last_period_date_validation_msg), ShadowToast.getTextOfLatestToast());
            assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(last.getTime()), text("et_edittext"));
            host.tap("calculate_pregnancy");
            assertEquals(expected, text("tvExpected"));
        }
    }

    /** The next period: the last period's date plus the cycle's length. */
    @Test
    public void ovulation() {
        open("OvulationFragment");
        assertEquals(string(R.string.avg_length_cycle, 30), text("ovulation_txt_avg"));
        // Last year keeps the chosen date in the past.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        pick(new GregorianCalendar(year, Calendar.FEBRUARY, 20));
        assertEquals("20-02-" + year, text("et_edittext"));
        // The cycle bar's offset is 14, so progress 14 means 28 days.
        slide("avg_seekbar", 28 - 14);
        assertEquals(string(R.string.avg_length_cycle, 28), text("ovulation_txt_avg"));
        host.tap("btnCalculate");
        assertEquals(string(R.string.ovulation_message) + " " + new SimpleDateFormat("dd MMM yyyy", Locale.US)
                .format(new GregorianCalendar(year, Calendar.FEBRUARY, 20 + 28).getTime()), text("body_txt_result"));
        Calendar tomorrow = daysFromToday(1);
        // Only false when tomorrow is already in a later year. Then the refusal check is skipped.
        if (tomorrow.get(Calendar.YEAR) == year + 1) {
            pick(tomorrow);
            assertEquals(string(R.string.birth_date_validation_msg), ShadowToast.getTextOfLatestToast());
            assertEquals("20-02-" + year, text("et_edittext"));
        }
    }

    /** A drawer row passes its drawer_items id, not its position; the starting item is selected as a tap. */
    @Test
    public void drawerPassesTheRowsIdNotItsPosition() {
        host.loginAs("100001", "patient123", 2);
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        // English on the language screen leads to MainActivity. Both drawer pages must open inside
        // it.
        MainActivity main = (MainActivity) host.top();
        // the patient's rows: position 5 is Promotions (id 12), position 11 Settings (id 16)
        host.drawer("Promotions");
        assertTrue(page() instanceof PromotionsFragment);
        host.drawer("Settings");
        assertTrue(page() instanceof SettingsFragment);
        assertSame(main, host.top());

        // started with item 17, the main screen logs the user out
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class).putExtra("NAV_DRAWER_SELECTED_ITEM", 17));
        assertFalse(DataController.isLoggedIn(host.app));
        assertTrue(page() instanceof HomeFragment);
    }

    /** A language row switches the app's language and opens the settings again in it. */
    @Test
    public void settingsSwitchesTheLanguage() {
        host.loginAs("100001", "patient123", 2);
        open("SettingsFragment");
        Activity before = host.top();
        assertTrue(host.texts().contains(string(R.string.setting_notification_settings)));
        host.tap(string(R.string.setting_arabic));
        // Switching language finishes the old activity and shows a new one, again on the settings
        // page.
        assertTrue(before.isFinishing());
        assertNotSame(before, host.top());
        assertTrue(page() instanceof SettingsFragment);
        assertEquals("ar", DataController.getValue(host.app, "lang"));
        // Both the stored setting and the resource configuration must now be Arabic, with a
        // right-to-left layout.
        assertEquals("ar", host.app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, host.top().getWindow().getDecorView().getLayoutDirection());

        host.tap(string(R.string.setting_english));
        assertEquals("en", DataController.getValue(host.app, "lang"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, host.top().getWindow().getDecorView().getLayoutDirection());
        // After switching back to English the settings rows still work, here opening the profile
        // editor.
        host.tap(string(R.string.setting_edit_home));
        assertTrue(page() instanceof EditUserProfileFragment);
    }

    /** Each fragment of fragments/ with a public no-arg constructor opens as a page, for a logged-in patient. */
    @Test
    public void everyScreenOpensThroughThePageHost() throws Exception {
        // Pages are opened as a logged-in patient, since some of them read the user.
        host.loginAs("100001", "patient123", 2);
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        // not pages: built by their hosts (MainActivity's drawer, the tabbed home's activity, HomeVisitFragment's
        // date picker, WebViewPagerFragment's pages) or by the callers' objects (appointments, patient updates)
        List<String> notPages = Arrays.asList("BaseFragment", "NavigationDrawerFragment", "HomeInTabsFragment",
                "SublimePickerFragment", "WebViewResultFragment", "ReviewAppointmentFragment", "UpdateViewAppointmentFragment",
                "ChangePatientEmailFragment", "ChangePatientMobileFragment");
        // One shared bundle carries every argument any page reads. A page ignores the keys it does
        // not use.
        Bundle args = new Bundle();
        args.putInt("section_number", 1);
        args.putInt("COUNTRY_ID", 1);
        args.putString("EVENTS_HEADER_NAME", "Header");
        args.putString("EVENTS_DETAIL", "Detail");
        // Deliberately a path with no file behind it.
        args.putString("PDF_URL", "/no/such/file.pdf");
        args.putSerializable("REGISTRATION_REQUEST", new RegistrationRequest());
        args.putSerializable("PROMOTION", BaseJSONParser.fromJsonToObject(
                Host.server.data().getAsJsonArray("promotions").get(0).toString(), promotions.class));
        // Points at a publication PDF on the same test server, built by swapping the service path
        // in its base URL.
        args.putStringArrayList("urls", new ArrayList<>(Arrays.asList(Host.server.baseUrl().replace("webresult/service.svc", "files/publications/book1.pdf"))));
        List<String> failed = new ArrayList<>();
        int opened = 0;
        long begun = System.currentTimeMillis();
        // The path is relative to the working directory, and each file name must be a class of the
        // same name in the fragments package.
        for (File f : new File("src/main/java/com/britelio/ldma/fragments").listFiles()) {
            String name = f.getName().replace(".java", "");
            Class<?> cls = Class.forName("com.britelio.ldma.fragments." + name);
            if (!Fragment.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers()) || notPages.contains(name))
                continue;
            try {
                // Only fragments with a public no-arg constructor can be built by the page host.
                // The rest are skipped.
                cls.getConstructor();
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                host.page(cls.getName(), args);
                // the user looks at the page for a second
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                host.idle();
                Fragment shown = page();
                // A page counts as opened only when it is the resumed page of a PagesActivity with
                // a visible view.
                if (!(host.top() instanceof PagesActivity) || !cls.isInstance(shown) || !shown.isResumed()
                        || shown.getView() == null || shown.getView().getVisibility() != View.VISIBLE)
                    failed.add(name + ": shows " + host.top().getClass().getSimpleName() + " / " + shown);
                else opened++;
                // Closing the page keeps activities from piling up across the loop.
                if (host.top() instanceof PagesActivity) host.top().finish();
                host.idle();
            } catch (Throwable e) {
                failed.add(name + ": " + e);
                e.printStackTrace();
            }
            // a page that never settles would hold the shared build for long: stop early
            assertTrue(failed.toString(), System.currentTimeMillis() - begun < 300000);
        }
        assertEquals(failed.toString(), 0, failed.size());
        // Guards against a sweep that skipped almost everything, e.g. a wrong folder path.
        assertTrue(opened > 60);
    }
}
