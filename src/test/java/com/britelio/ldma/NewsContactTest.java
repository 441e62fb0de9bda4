/*
 * Drives the news and events, promotions, about, contact, call-us and feedback screens through a
 * shared Host helper. It checks the intents those screens start and the texts they show. Most
 * tests pick English on the language screen, then tap visible labels or view ids, and read the
 * last entry of host.started to see what the app launched. Some tests edit the JSON held by the
 * static Host.server in place and undo the edit in a finally block, because that data outlives the
 * test and is read by every later one.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.fragments.WebViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: news and events, promotions, about, contact, call us and feedback against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsContactTest {

    /**
     * A new Host for each test, because JUnit makes a fresh instance of the class per test method,
     * so taps and started intents do not carry over between tests.
     */
    private final Host host = new Host();

    /**
     * Every test here except the Arabic one begins this way, so their later taps match English
     * labels.
     */
    private void startInEnglish() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
    }

    /**
     * The last element of host.started, which is the intent of the action just performed as long
     * as that action started one.
     */
    private Intent lastStarted() {
        return host.started.get(host.started.size() - 1);
    }

    @Test
    public void newsAndEventsOpenLinksAndEventDetails() {
        startInEnglish();
        host.tap("News & Events");
        host.tap("Expansions");
        assertTrue(host.texts().containsAll(List.of("Haram branch now open", "Amman branch")));
        host.tap("Haram branch now open");
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("http://www.example.com/branches/haram", lastStarted().getDataString());
        // Going back returns to the News & Events page so its Events tab can be tapped next.
        host.back();

        // An event without a date
        JsonArray events = Host.server.data().getAsJsonArray("events");
        // A deep copy of the second event, so removing its date leaves the original untouched.
        // Appended last, it becomes the third row, position 2.
        JsonObject undated = events.get(1).getAsJsonObject().deepCopy();
        undated.addProperty("id", 3);
        undated.addProperty("header", "Open day");
        undated.remove("date");
        events.add(undated);
        try {
            host.tap("Events");
            assertTrue(host.texts().contains("Heart health talk"));
            // a dated event's row, recycled for the undated one, shows no date
            ListView list = (ListView) host.find("events_list");
            // The row built for position 0, a dated event, is passed back as convertView for
            // position 2. The next assert therefore holds only if the adapter clears the date
            // field when it reuses a row, instead of leaving the old date behind.
            View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
            assertEquals("Open day", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
            assertEquals("", ((TextView) row.findViewById(R.id.event_date)).getText().toString());
            host.tap("Free diabetes screening day");
            List<String> detail = host.texts();
            assertTrue(detail.contains("Free diabetes screening day"));
            assertTrue(detail.contains("Free fasting sugar and HbA1c tests at all Cairo branches, 9 am to 3 pm."));
        } finally {
            // Takes the added event out again so later tests see the original events array.
            events.remove(undated);
        }
    }

    @Test
    public void promotionsShowTheirDetailLinkImagesAndPdfs() {
        startInEnglish();
        host.tap("Promotions");
        assertTrue(host.texts().containsAll(List.of("Full check-up package", "Vitamin D offer", "Family day")));
        // Nothing to show in detail: the promotion's link opens at once
        host.tap("Family day");
        assertEquals("http://www.example.com/offers/family", lastStarted().getDataString());

        // A promotion with detail text opens a detail page instead of its link.
        host.tap("Full check-up package");
        assertTrue(host.texts().contains("Complete blood count, lipid profile, liver and kidney function at 30% off until the end of the month."));
        host.tap("iv_link");
        assertEquals("http://www.example.com/offers/checkup", lastStarted().getDataString());
        // Item 0 of the promotion's list opens an image dialog, and item 1 is a PDF that opens a
        // WebViewFragment whose PDF_URL argument ends with its file name.
        tapItem("promotion_images", 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tapItem("promotion_images", 1);
        assertTrue(awaitPage(WebViewFragment.class).getArguments().getString("PDF_URL").endsWith("promotions_2.pdf"));
    }

    @Test
    public void promotionsAndEventsInArabic() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_ar");
        // Picked from the drawer by its Arabic label, because after btn_lang_ar the screens and
        // the server's texts are Arabic.
        host.drawer("العروض");
        host.tap("باقة الفحص الشامل");
        assertTrue(host.texts().containsAll(List.of("باقة الفحص الشامل", "صورة دم كاملة ودهون ووظائف كبد وكلى بخصم 30% حتى نهاية الشهر.")));
        host.back();
        host.drawer("الأخبار والفعاليات");
        host.tap("الفعاليات");
        host.tap("ندوة صحة القلب");
        assertTrue(host.texts().contains("ندوة صحة القلب"));
    }

    @Test
    public void aboutAndContactUs() {
        startInEnglish();
        host.drawer("About Us");
        assertTrue(host.screen().contains("LDM runs medical laboratories"));

        host.drawer("Contact Us");
        // The rows and their order come from the server's contact records.
        assertEquals(List.of("Call Us", "Web Site", "Facebook", "Twitter", "YouTube"), host.rows("ContactUs_list"));
        host.tap("Call Us");
        assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());
        assertEquals("tel:19001", lastStarted().getDataString());
        host.tap("Web Site");
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("https://www.example.com", lastStarted().getDataString());
        host.tap("Facebook");
        assertEquals("https://www.facebook.com/example", lastStarted().getDataString());
    }

    @Test
    public void contactRowsDropAboutUsInactiveAndUnknownNamesAndKeepTheServersOrder() {
        JsonArray contacts = Host.server.data().getAsJsonArray("contacts");
        // Deep copy kept aside so the finally block can put the original contacts back.
        JsonArray seed = contacts.deepCopy();
        try {
            JsonArray changed = new JsonArray();
            // The copy is built in reverse order, and each element is copied again so flipping
            // Active below never touches seed.
            for (int i = seed.size() - 1; i >= 0; i--) changed.add(seed.get(i).deepCopy());
            for (int i = 0; i < changed.size(); i++) {
                JsonObject c = changed.get(i).getAsJsonObject();
                if (c.get("Name").getAsString().equals("Instagram")) c.addProperty("Active", 1);
                if (c.get("Name").getAsString().equals("Twitter")) c.addProperty("Active", 0);
            }
            replace(contacts, changed);
            startInEnglish();
            host.tap("Contact Us");
            // The expected rows pass only if the screen follows the server's order and Active
            // flags. With the order reversed, Twitter switched off and Instagram switched on, a
            // fixed list of rows would fail.
            assertEquals(List.of("YouTube", "Instagram", "Facebook", "Web Site", "Call Us"), host.rows("ContactUs_list"));
        } finally {
            replace(contacts, seed);
        }
    }

    @Test
    public void callUsByCountryDialsTheCountrysNumber() {
        startInEnglish();
        // Opens the page by its fragment class name with no arguments.
        host.page("com.britelio.ldma.fragments.CallUsCountriesFragment", null);
        assertTrue(host.texts().containsAll(List.of("Egypt", "Saudi Arabia", "Jordan")));
        host.tap("Saudi Arabia");
        assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());
        assertEquals("tel:920001234", lastStarted().getDataString());
        // Tapping Jordan must start nothing, so the number of started intents stays as it was.
        int sent = host.started.size();
        host.tap("Jordan");
        assertEquals(sent, host.started.size());
    }

    // Native graphics decode the picked photo for its thumbnail
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackMailsTheLabWithTheUsersDetailsAndPhotos() throws Exception {
        host.loginAs("100001", "patient123", 2);
        host.camera();
        startInEnglish();
        host.tap("Feedback");
        assertTrue(host.texts().containsAll(List.of("Sara Hassan", "sara.hassan@mail.example", "1012345678")));
        // The feedback type field wraps an inner et_edittext. Clicking that inner view opens the
        // choice list, and idle lets it appear before Complaint is tapped.
        host.find("etfeedbacktype").findViewById(R.id.et_edittext).performClick();
        host.idle();
        host.tap("Complaint");
        host.type("etFeedback", "The waiting room was full.");
        // A real 4x4 PNG in the cache directory gives the picker result a file that can be decoded
        // into a thumbnail.
        File file = new File(host.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri photo = Uri.fromFile(file);
        host.tap("imOpenCamera");
        host.tap("Choose from Library");
        // Replays the gallery pick as a RESULT_OK answer to the last started intent, with the file
        // Uri as its data.
        shadowOf(host.top()).receiveResult(lastStarted(), Activity.RESULT_OK, new Intent().setData(photo));
        host.idle();
        assertEquals(1, ((ViewGroup) host.find("feedback_images")).getChildCount());
        host.tap("btnSendFeedback");

        // The mail is wrapped in a chooser. The inner ACTION_SEND_MULTIPLE carries the lab's
        // address from the server, a fixed subject, a body built from the profile and form, and
        // the picked photo as the only stream.
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(List.of(Host.server.data().getAsJsonObject("lab").get("email").getAsString()), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Feedback Email", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Name: Sara Hassan\nEmail: sara.hassan@mail.example\nMobile No:  1012345678\nType: Complaint\n"
                + "Feedback: The waiting room was full.", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> photos = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(photo), photos);
    }

    @Test
    public void pagesLeftBeforeTheirAnswerArrivesDropItAndFeedbackWaitsForTheLabsAddress() {
        startInEnglish();
        host.tap("News & Events");
        // The test leaves each page inside host.slowly before its answer comes back, and passes
        // only if the late answer does not break the app.
        host.slowly(() -> {
            host.tap("Events");
            host.back();
        });
        host.back();
        for (String page : List.of("Promotions", "Contact Us", "Feedback"))
            host.slowly(() -> {
                host.tap(page);
                host.back();
            });

        // Sent before the lab's address has arrived: an error, nothing sent, the text kept
        int sent = host.started.size();
        // Send is tapped before the lab's address has come back, so no intent is started and an
        // error dialog shows instead.
        host.slowly(() -> {
            host.tap("Feedback");
            host.type("etFeedback", "The waiting room was full.");
            host.tap("btnSendFeedback");
        });
        assertEquals(sent, host.started.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // By now the address has arrived, so the same tap sends the mail, and the typed text is
        // still in the body.
        host.tap("btnSendFeedback");
        Intent mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of(Host.server.data().getAsJsonObject("lab").get("email").getAsString()), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Feedback: The waiting room was full."));
    }

    /**
     * getChildAt counts visible children only, so position matches the child only while the list
     * shows from its first item. Idle runs the work the click posts.
     */
    private void tapItem(String listId, int position) {
        AdapterView<?> list = (AdapterView<?>) host.find(listId);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.idle();
    }

    /**
     * Polls for up to 100 idle rounds until the container holds a fragment of the given type. On
     * failure it reports the current screen.
     */
    private Fragment awaitPage(Class<? extends Fragment> type) {
        for (int i = 0; i < 100; i++) {
            Fragment f = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
            if (type.isInstance(f)) return f;
            host.idle();
        }
        throw new AssertionError("not opened: " + type.getSimpleName() + "\n" + host.screen());
    }

    /**
     * Empties and refills the same JsonArray rather than swapping it, because the server data
     * still refers to this very array object.
     */
    private static void replace(JsonArray target, JsonArray items) {
        while (target.size() > 0) target.remove(0);
        target.addAll(items);
    }
}
