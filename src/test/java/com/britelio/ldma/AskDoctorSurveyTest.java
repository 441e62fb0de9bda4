/*
 * Robolectric tests that drive the Ask a Doctor and survey screens through a Host helper: they log
 * in, tap views by name, and then check both what the screens show and the JSON that Host.server
 * holds. Several tests change Host.server.data() directly, for example by adding a question,
 * raising its status or dropping a user from a survey's answeredBy, and the screens then show that
 * changed data. The helpers questions, counts and served read the same server state back for the
 * assertions, and served fetches files over HTTP from the server's port.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.activities.PagesActivity;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Questions to a doctor (ask, edit, delete, read the reply) and surveys (answer, results). */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorSurveyTest {

    /**
     * Built anew by setUp before each test; every login, tap, lookup and launch below goes through
     * it.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // Toasts, errors and status labels are asserted as English strings, so the locale is
        // pinned before any screen opens.
        LanguageUtil.setLocale(host.app, "en");
    }

    @Test
    public void readAReply() {
        host.loginAs("100001", "patient123", 2);
        openAskDoctor();
        assertTrue(host.rows("ask_doctor_list").contains("Do I need to fast before a TSH test?"));

        // false is a plain tap; askEditAndDelete passes true for the long press that deletes.
        host.tapRow("ask_doctor_list", "My ALT was 62 U/L, should I repeat the test?", false);
        List<String> texts = host.texts();
        // The list's own toString is the failure message, so a mismatch shows every text on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("#1", "My ALT was 62 U/L, should I repeat the test?",
                "A mildly raised ALT is common after exercise or some medicines. Repeat it after two weeks and avoid heavy exercise the day before.")));
        // One image under the question and one under the reply, each an ImageView child of its
        // LinearLayout.
        assertEquals(1, ((LinearLayout) host.find("question_images")).getChildCount());
        assertEquals(1, ((LinearLayout) host.find("Reply_images")).getChildCount());
        // A tap shows the image large
        ((LinearLayout) host.find("Reply_images")).getChildAt(0).performClick();
        host.idle();
        // ShadowDialog tracks the most recent dialog, which here is the large view of the tapped
        // reply image.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // Native graphics: the picked photo's preview decodes the image file
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askEditAndDelete() throws Exception {
        host.loginAs("100002", "patient456", 2);
        host.camera();
        openAskDoctor();
        // This user's question count before asking, so the new question sits at index before in
        // the server's order.
        int before = questions(2).size();
        host.menu("action_add_question");

        // An empty question is refused
        host.tap("btnSubmitAskQuestion");
        // The error is read from the EditText wrapped by the custom field, and the unchanged count
        // below shows nothing was sent.
        assertEquals("Please fill missed data", String.valueOf(question().getError()));
        assertEquals(before, questions(2).size());

        host.type("etQuestion", "Is a ferritin of 12 too low?");
        // Picks a file whose bytes are those of the served question1.png, so the upload can be
        // compared byte for byte.
        byte[] photo = photo("ferritin.png");
        assertEquals(1, ((LinearLayout) host.find("question_images")).getChildCount());
        host.tap("btnSubmitAskQuestion");
        assertEquals("Your question has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertTrue(host.rows("ask_doctor_list").contains("Is a ferritin of 12 too low?"));
        // This is the server's stored JsonObject itself. The edit check further down reads it
        // again without re-fetching, which only holds if the server updates the stored question in
        // place.
        JsonObject asked = questions(2).get(before);
        // A newly asked question holds status 1; statusDecidesTheScreen covers 2 (seen) and 3
        // (replied).
        assertEquals(1, asked.get("status").getAsInt());
        assertEquals(1, asked.getAsJsonArray("images").size());
        // The stored image path is served back and must equal the picked photo's bytes.
        assertArrayEquals(photo, served(asked.getAsJsonArray("images").get(0).getAsString()));

        // Unanswered, it opens for editing, with its image
        host.tapRow("ask_doctor_list", "Is a ferritin of 12 too low?", false);
        assertEquals("Is a ferritin of 12 too low?", question().getText().toString());
        assertEquals(1, ((LinearLayout) host.find("question_images")).getChildCount());
        host.type("etQuestion", "Is a ferritin of 12 ng/mL too low?");
        host.tap("btnSubmitAskQuestion");
        assertEquals("Is a ferritin of 12 ng/mL too low?", asked.get("question").getAsString());
        assertEquals(1, asked.getAsJsonArray("images").size());
        assertTrue(host.rows("ask_doctor_list").contains("Is a ferritin of 12 ng/mL too low?"));

        // A long press deletes it
        host.tapRow("ask_doctor_list", "Is a ferritin of 12 ng/mL too low?", true);
        // Confirms the delete dialog.
        host.tap("OK");
        assertFalse(host.rows("ask_doctor_list").contains("Is a ferritin of 12 ng/mL too low?"));
        // The server's count for this user returns to its value from before the question was
        // asked.
        assertEquals(before, questions(2).size());
    }

    // Native graphics: the picked photo's preview decodes the image file
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screensLeftBeforeTheirAnswerAndAPhotoGoneBeforeSending() throws Exception {
        host.loginAs("100001", "patient123", 2);
        host.camera();
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        // Nothing is asserted inside slowly; the following taps need the app still running on the
        // e-services tab after the late answer arrives.
        host.slowly(() -> {
            host.tap("Ask a Doctor");
            host.back();
        });
        host.tap("Ask a Doctor");
        // a reply, a question to edit, and a question sent: each left before its answer arrives
        for (String question : List.of("My ALT was 62 U/L, should I repeat the test?", "Do I need to fast before a TSH test?"))
            host.slowly(() -> {
                host.tapRow("ask_doctor_list", question, false);
                host.back();
            });
        // This login's questions are stored with userId 1.
        int before = questions(1).size();
        host.menu("action_add_question");
        host.type("etQuestion", "Is a fasting sugar of 5.5 mmol/L normal?");
        host.slowly(() -> {
            host.tap("btnSubmitAskQuestion");
            host.back();
        });
        // Although back was pressed while the send was pending, the question is stored and the
        // list screen is on top.
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertEquals("Is a fasting sugar of 5.5 mmol/L normal?", questions(1).get(before).get("question").getAsString());

        // The picked photo is deleted before sending: the question goes without it
        host.menu("action_add_question");
        host.type("etQuestion", "Should I repeat my vitamin D test?");
        File file = new File(host.app.getFilesDir(), "gone.png");
        Files.write(file.toPath(), served("files/images/question1.png"));
        host.pickPhoto(file);
        assertTrue(file.delete());
        host.tap("btnSubmitAskQuestion");
        assertEquals("Your question has been sent", ShadowToast.getTextOfLatestToast());
        // before + 1 because the fasting-sugar question took index before.
        JsonObject asked = questions(1).get(before + 1);
        assertEquals("Should I repeat my vitamin D test?", asked.get("question").getAsString());
        assertEquals(0, asked.getAsJsonArray("images").size());
    }

    @Test
    public void statusDecidesTheScreen() {
        host.loginAs("100002", "patient456", 2);
        // The server's live question array; the appended question appears once the list is opened.
        JsonArray all = Host.server.data().getAsJsonArray("questions");
        JsonObject q = JsonParser.parseString("{\"userId\": 2, \"question\": \"Can I take iron with tea?\","
                + " \"questionDate\": \"2024-05-10T10:00\", \"status\": 2, \"reply\": null, \"replyDate\": null,"
                + " \"images\": [], \"replyImages\": []}").getAsJsonObject();
        // The id is derived from the array's size, e.g. 1004 when four questions are already
        // stored.
        q.addProperty("id", 1000 + all.size());
        all.add(q);
        openAskDoctor();

        // Seen (2) but not replied: the editor
        host.tapRow("ask_doctor_list", "Can I take iron with tea?", false);
        assertEquals(PagesActivity.class, host.top().getClass());
        assertEquals("Can I take iron with tea?", question().getText().toString());

        // Once the doctor replied (3): the reply, with the doctor's image
        q.addProperty("status", 3);
        q.addProperty("reply", "Take iron two hours apart from tea.");
        q.addProperty("replyDate", "2024-05-11T09:30");
        q.getAsJsonArray("replyImages").add("files/images/reply1.png");
        host.back();
        host.tapRow("ask_doctor_list", "Can I take iron with tea?", false);
        // No submit button: a replied question opens read-only.
        assertNull(host.find("btnSubmitAskQuestion"));
        assertTrue(host.texts().contains("Take iron two hours apart from tea."));
        assertEquals(0, ((LinearLayout) host.find("question_images")).getChildCount());
        assertEquals(1, ((LinearLayout) host.find("Reply_images")).getChildCount());
    }

    @Test
    public void closedSurveyShowsItsResults() {
        host.loginAs("100001", "patient123", 2);
        openSurveys();
        // statusOf reads the label that follows the title in the list's row texts.
        assertEquals("Closed", statusOf("Home visit service"));

        host.tapRow("surveys_list", "Home visit service", false);
        assertNull(host.find("btn_survey_submit"));
        assertTrue(host.texts().containsAll(List.of("Was the nurse on time?", "How easy was booking?")));
        // Chart values are a tenth of each answer's percentage, so 8 and 2 are 80% and 20% of the
        // answers.
        assertArrayEquals(new float[]{8f, 2f}, bars(0), 0.001f);
        // 5, 4 and 1 are 50%, 40% and 10% for the three answers to booking ease.
        assertArrayEquals(new float[]{5f, 4f, 1f}, bars(1), 0.001f);
    }

    @Test
    public void answerCountsInTheResults() {
        host.loginAs("100006", "patient789", 2);
        JsonObject survey = Host.server.data().getAsJsonArray("surveys").get(0).getAsJsonObject();
        // With 6 gone from answeredBy the survey shows as Open for this login, as asserted below.
        survey.getAsJsonArray("answeredBy").remove(new com.google.gson.JsonPrimitive(6));
        // Snapshots of each question's answer counts before answering; these int arrays stay as
        // they are when the server's counts change later.
        int[] wait = counts(survey, 0), staff = counts(survey, 1), recommend = counts(survey, 2);
        openSurveys();
        assertEquals("Open", statusOf("Your last visit"));

        host.tapRow("surveys_list", "Your last visit", false);
        // The third answer of the first question and the second of the second; the third question
        // is left unanswered.
        answer("Over 30 minutes");
        answer("Good");
        // The first question's row (three answers, the third ticked), recycled for the third
        // question (two answers, the first recorded), shows that question's answers and choice
        ListView list = (ListView) host.find("survey_questions_list");
        View row = list.getAdapter().getView(2, list.getChildAt(0), list);
        // The recycled row showed a third answer for the first question and must hide it for a
        // two-answer question.
        assertEquals(View.GONE, row.findViewById(R.id.survey_question_answer3).getVisibility());
        // tick compares the resource id each drawable was created from.
        assertEquals(R.drawable.ic_checked, tick(row, R.id.iv1));
        assertEquals(R.drawable.ic_unchecked, tick(row, R.id.iv2));
        host.tap("btn_survey_submit");
        // Back on the list, where it is closed now
        assertEquals(MainActivityWithBottomBar.class, host.top().getClass());
        assertEquals("Closed", statusOf("Your last visit"));

        // Unanswered questions keep their first answer
        wait[2]++;
        staff[1]++;
        recommend[0]++;
        host.tapRow("surveys_list", "Your last visit", false);
        assertNull(host.find("btn_survey_submit"));
        // Tolerance 0.01 allows for float rounding between the test's shares and the chart's
        // values.
        assertArrayEquals(shares(wait), bars(0), 0.01f);
        assertArrayEquals(shares(staff), bars(1), 0.01f);
        assertArrayEquals(shares(recommend), bars(2), 0.01f);
    }

    // ---- helpers

    private void openAskDoctor() {
        // The e-services tab holds the Ask a Doctor entry.
        host.launch(MainActivityWithBottomBar.class);
        host.tap("tab_eservices");
        host.tap("Ask a Doctor");
    }

    private void openSurveys() {
        host.launch(MainActivityWithBottomBar.class);
        // Surveys is reached from the navigation drawer, not a tab.
        host.drawer("Surveys");
    }

    private EditText question() {
        // The custom field wraps an EditText in etEdittext; text and errors live on that inner
        // view.
        return ((EditTextWithLeftdrawableCenter) host.find("etQuestion")).etEdittext;
    }

    /** Adds a photo from the gallery: the camera button, "Choose from Library", then the pick. */
    private byte[] photo(String name) throws Exception {
        // Written to the app's files directory so the picker can hand the app a real file.
        File file = new File(host.app.getFilesDir(), name);
        byte[] bytes = served("files/images/question1.png");
        Files.write(file.toPath(), bytes);
        host.pickPhoto(file);
        return bytes;
    }

    /** The status label shown beside a survey's title in the list. */
    private String statusOf(String title) {
        List<String> texts = host.rows("surveys_list");
        // The row text right after the title is taken as its status; if the title is absent,
        // indexOf gives -1 and the first text in the list is returned.
        return texts.get(texts.indexOf(title) + 1);
    }

    /** Taps an answer's row (the row, not the question, takes the tap). */
    private void answer(String text) {
        ((View) host.find(text).getParent()).performClick();
        // Lets the click's posted work run before the next answer or assertion.
        host.idle();
    }

    private static int tick(View row, int id) {
        // Robolectric records the resource id a drawable came from, which tells checked from
        // unchecked.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private float[] bars(int question) {
        ListView list = (ListView) host.find("survey_questions_list");
        // A null convertView makes the adapter build a fresh row, so no state from another
        // question carries over.
        View row = list.getAdapter().getView(question, null, list);
        List<BarModel> data = ((BarChart) row.findViewById(R.id.barchart)).getData();
        float[] out = new float[data.size()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i).getValue();
        return out;
    }

    private static int[] counts(JsonObject survey, int question) {
        // Each answer is a JSON array whose element at index 2 is its count.
        JsonArray answers = survey.getAsJsonArray("questions").get(question).getAsJsonObject().getAsJsonArray("answers");
        int[] out = new int[answers.size()];
        for (int i = 0; i < out.length; i++) out[i] = answers.get(i).getAsJsonArray().get(2).getAsInt();
        return out;
    }

    /** Each answer's share of the answers, as the chart shows it (a tenth of the percentage). */
    private static float[] shares(int[] counts) {
        // All counts zero makes total zero, and float division then yields NaN for each share.
        int total = 0;
        for (int c : counts) total += c;
        float[] out = new float[counts.length];
        // A tenth of the percentage, e.g. counts {3, 1} give 3 * 10 / 4 = 7.5 and 2.5.
        for (int i = 0; i < out.length; i++) out[i] = counts[i] * 10f / total;
        return out;
    }

    /**
     * Returns this user's questions in server order as the stored objects, so they reflect later
     * server changes.
     */
    private static List<JsonObject> questions(int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Host.server.data().getAsJsonArray("questions"))
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) out.add(e.getAsJsonObject());
        return out;
    }

    private static byte[] served(String path) throws Exception {
        // Paths are relative to the test server's root, such as files/images/question1.png;
        // try-with-resources closes the stream.
        try (InputStream in = new URL("http://127.0.0.1:" + Host.server.port() + "/" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
