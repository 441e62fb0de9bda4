/*
 * Walks the publications, health tips and terms screens after a language is chosen, checking list
 * entries against Host.server.data() and how each item opens. An item can open as a PDF saved to a
 * file and shown in WebViewFragment, as an ACTION_VIEW intent, or as text on the page. awaitPdf
 * idles until WebViewFragment fills the container and returns the file named by its PDF_URL
 * argument. served reads the expected bytes from the test resources. Tests that change the static
 * server data put the old values back in finally blocks, because later tests see the same data.
 */
package com.britelio.ldma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.fragments.WebViewFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/** Issue 10: publications, health tips and terms against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublicationsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own Host.
     */
    private final Host host = new Host();

    @Test
    public void publicationsListEachKindAndOpenTheirPdfs() throws Exception {
        host.launch(LanguageActivity.class);
        // Choosing English on the language screen sets the texts that the taps below look for.
        host.tap("btn_lang_en");
        host.tap("Publications");
        List<String> kinds = host.texts();
        assertTrue(kinds.containsAll(List.of("Books", "Brochures", "News Letter", "Press Release", "Scientific News")));
        // Annual Report is not among the kinds offered.
        assertFalse(kinds.contains("Annual Report"));

        host.tap("Books");
        assertTrue(host.texts().containsAll(List.of("Understanding Your Blood Test", "Living with Diabetes", "Nutrition Basics")));
        host.tap("Understanding Your Blood Test");
        // The saved file name is asserted as books_1.pdf, and its bytes must equal the resource
        // the server serves.
        File pdf = awaitPdf();
        assertEquals("books_1.pdf", pdf.getName());
        assertArrayEquals(served("publications/book1.pdf"), Files.readAllBytes(pdf.toPath()));
        host.back();
        // Downloaded once: a second tap shows the stored file
        Files.write(pdf.toPath(), "stored".getBytes());
        host.tap("Understanding Your Blood Test");
        assertEquals("stored", new String(Files.readAllBytes(awaitPdf().toPath())));
        host.back();
        host.tap("Nutrition Basics");
        // This item has no attachment, so a toast appears instead of a page.
        assertEquals("No attachment found", ShadowToast.getTextOfLatestToast());
        host.back();

        host.tap("Brochures");
        host.tap("Check-up Packages");
        assertEquals("brochures_2.pdf", awaitPdf().getName());
        host.back();
        host.back();

        host.tap("News Letter");
        host.tap("Newsletter - Summer 2024");
        assertEquals("newsletter_2.pdf", awaitPdf().getName());
        host.back();
        host.back();

        host.tap("Press Release");
        host.tap("New Jeddah branch opens");
        // Press releases go to another app: the last started intent is ACTION_VIEW on the PDF's
        // URL.
        Intent view = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/files/publications/press1.pdf"));
        host.back();

        host.tap("Scientific News");
        host.tap("HbA1c explained");
        // Scientific news shows its text on the page rather than a file.
        assertTrue(host.texts().contains("HbA1c reflects the average blood sugar over about three months and needs no fasting."));
    }

    @Test
    public void aListComesFromItsTableUntilTheServerRaisesItsVersion() {
        // Book 0 and the books entry in versions are edited in place; the finally block puts both
        // back.
        JsonObject book = Host.server.data().getAsJsonArray("books").get(0).getAsJsonObject();
        JsonObject version = null;
        for (JsonElement v : Host.server.data().getAsJsonArray("versions"))
            if (v.getAsJsonObject().get("menu").getAsString().equals("books")) version = v.getAsJsonObject();
        String arName = book.get("ARName").getAsString();
        int loaded = version.get("version").getAsInt();
        try {
            host.launch(LanguageActivity.class);
            host.tap("btn_lang_ar");
            // The Arabic drawer entry for Publications, then Books; the list shows the Arabic
            // names.
            host.drawer("المنشورات");
            host.tap("الكتب");
            assertTrue(host.texts().containsAll(List.of("فهم تحليل الدم", "التعايش مع السكري")));
            host.back();

            // Same version: the table is shown, the server's new name is not fetched
            book.addProperty("ARName", "فهم تحليل الدم - طبعة ثانية");
            host.tap("الكتب");
            assertTrue(host.texts().contains("فهم تحليل الدم"));
            host.back();

            // A raised version, once the home screen has read it, reloads the list
            version.addProperty("version", loaded + 1);
            // Going back to the list without passing through home still shows the old name.
            host.drawer("المنشورات");
            host.tap("الكتب");
            assertTrue(host.texts().contains("فهم تحليل الدم"));
            host.back();
            // Opening home lets the raised version be read, after which Books loads the new name.
            host.drawer("الرئيسية");
            host.drawer("المنشورات");
            host.tap("الكتب");
            assertTrue(host.texts().contains("فهم تحليل الدم - طبعة ثانية"));
            assertFalse(host.texts().contains("فهم تحليل الدم"));
        } finally {
            book.addProperty("ARName", arName);
            version.addProperty("version", loaded);
        }
    }

    @Test
    public void healthTipsOpenPdfsHereAndImagesAndLinksInTheViewer() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        host.tap("My Health");
        assertTrue(host.texts().containsAll(List.of("Preparing for a fasting test", "Drink enough water", "Healthy heart guide")));
        host.tap("Preparing for a fasting test");
        assertEquals("health_1.pdf", awaitPdf().getName());
        host.back();
        host.tap("Drink enough water");
        Intent image = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertTrue(image.getDataString().endsWith("/files/images/tip2.png"));
        host.tap("Healthy heart guide");
        assertEquals("http://www.example.org/healthy-heart", host.started.get(host.started.size() - 1).getDataString());
    }

    /** A download that breaks off midway leaves no part of a file to show: the page says the file wasn't found. */
    @Test
    public void aBrokenDownloadIsNotShown() throws Exception {
        // answers with the first chunk of a PDF, then drops the connection
        ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = broken.accept()) {
                // Reads the request once, up to 4096 bytes, before answering.
                s.getInputStream().read(new byte[4096]);
                // A chunked 200 response with a single 8-byte chunk holding %PDF-1.4 and no
                // terminating zero-length chunk, so the body ends early when the socket closes.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n8\r\n%PDF-1.4\r\n".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        JsonObject tip = Host.server.data().getAsJsonArray("healthTips").get(0).getAsJsonObject();
        String url = tip.get("URL").getAsString();
        // Tip 0's URL is pointed at this socket and restored in finally.
        tip.addProperty("URL", "http://127.0.0.1:" + broken.getLocalPort() + "/tip1.pdf");
        try {
            host.launch(LanguageActivity.class);
            host.tap("btn_lang_en");
            host.tap("My Health");
            host.tap("Preparing for a fasting test");
            // At most 100 idle passes, stopping early if a WebViewFragment appears, so the loop
            // ends even when none does; the toast is what must show.
            for (int i = 0; i < 100 && !(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment); i++)
                host.idle();
            assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        } finally {
            tip.addProperty("URL", url);
            // Closing the server socket also ends an accept that is still waiting; the thread
            // catches that IOException.
            broken.close();
        }
    }

    @Test
    public void termsShowTheLabsPrivacyText() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        host.page("com.britelio.ldma.fragments.terms_privacyFragment", null);
        // The shown text must equal the lab's privacyForm in the server data.
        assertTrue(host.texts().contains(Host.server.data().getAsJsonObject("lab").get("privacyForm").getAsString()));
    }

    @Test
    public void listsLeftBeforeTheirAnswerArrivesDropIt() {
        host.launch(LanguageActivity.class);
        host.tap("btn_lang_en");
        // Each block opens a list and leaves at once; the test needs later loads to still work.
        host.slowly(() -> {
            host.tap("Publications");
            host.back();
        });
        host.tap("Publications");
        for (String kind : List.of("Books", "Brochures", "News Letter", "Press Release"))
            host.slowly(() -> {
                host.tap(kind);
                host.back();
            });
        host.back();
        // the older health tips page, which the page host still opens
        host.slowly(() -> {
            host.page("com.britelio.ldma.fragments.healthy_tipsFragment", null);
            host.back();
        });
        // opened again, a list loads
        host.tap("Publications");
        host.tap("Books");
        assertTrue(host.texts().contains("Understanding Your Blood Test"));
    }

    private File awaitPdf() {
        // Each pass checks the container before idling, so a page already shown returns at once.
        for (int i = 0; i < 100; i++) {
            Fragment f = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof WebViewFragment) {
                // PDF_URL holds a local file path here, not a web address.
                File file = new File(f.getArguments().getString("PDF_URL"));
                assertTrue(file.exists());
                return file;
            }
            host.idle();
        }
        // The current screen is added to the message to show what appeared instead.
        throw new AssertionError("no PDF page: " + host.screen());
    }

    private static byte[] served(String file) throws Exception {
        // Resources come from /files/ on the test classpath; if one is missing, the stream is null
        // and readAllBytes throws NullPointerException.
        try (InputStream in = PublicationsTest.class.getResourceAsStream("/files/" + file)) {
            return in.readAllBytes();
        }
    }
}
