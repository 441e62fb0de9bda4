/*
 * Stand-in for pdfium-android's PdfiumCore (com.github.mhiew:pdfium-android, left out of the
 * build: its native library can't run here). Only the members the served PDFView calls. It reads
 * the PDF's text for its pages: the page tree from the trailer's /Root down its /Kids (or, when
 * that can't be followed, the /Type /Page objects in file order), and each page's /MediaBox, its
 * own or inherited, US Letter when there is none. Pages are drawn plain: white with a thin border.
 * Page contents, metadata, outline and links aren't read. Files whose pages sit only in compressed
 * object streams can't be read and fail to open.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final float[] LETTER_BOX = {0, 0, 612, 792};
    private static final int BORDER_COLOR = 0xFFBBBBBB;

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern TYPE_PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    private final int mDensityDpi;

    public PdfiumCore(Context context) {
        mDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    // Page sizes sit outside the strings and streams that a password encrypts, so none is needed.
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // Not closed here: closing the stream would close the descriptor, which closeDocument owns.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new PdfDocument(readPageBoxes(out.toByteArray()), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(readPageBoxes(data), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.mPageBoxes.size();
    }

    // There is no native page to open: the page index is its handle.
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /** The page's size in pixels at the screen's density (a PDF point is 1/72 inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] box = doc.mPageBoxes.get(index);
        return new Size(Math.round((box[2] - box[0]) * mDensityDpi / 72),
                Math.round((box[3] - box[1]) * mDensityDpi / 72));
    }

    /**
     * Draws the page as a white sheet with a thin border, scaled to drawSizeX x drawSizeY with its
     * top left corner at (startX, startY) of the bitmap; what falls outside the bitmap is cut off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY,
                                 boolean renderAnnot) {
        Canvas canvas = new Canvas(bitmap);
        RectF page = new RectF(startX, startY, startX + drawSizeX, startY + drawSizeY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(page, paint);
        paint.setColor(BORDER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        page.inset(0.5f, 0.5f);
        canvas.drawRect(page, paint);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.mFileDescriptor != null) {
            try {
                doc.mFileDescriptor.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * Maps a rectangle in the page's PDF space (points, y up from the MediaBox's bottom) to the
     * device rectangle the page is drawn in. Pages are drawn unrotated, so rotate is not applied.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY,
                                 int sizeX, int sizeY, int rotate, RectF coords) {
        float[] box = doc.mPageBoxes.get(pageIndex);
        float scaleX = sizeX / (box[2] - box[0]);
        float scaleY = sizeY / (box[3] - box[1]);
        return new RectF(startX + (coords.left - box[0]) * scaleX,
                startY + (box[3] - coords.top) * scaleY,
                startX + (coords.right - box[0]) * scaleX,
                startY + (box[3] - coords.bottom) * scaleY);
    }

    private static List<float[]> readPageBoxes(byte[] data) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary streams don't upset the text search.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("File is not a PDF");
        }

        // Object number to the object's text before any stream; a later revision replaces an
        // earlier one.
        Map<Integer, String> objects = new LinkedHashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(2);
            int stream = body.indexOf("stream");
            objects.put(Integer.valueOf(object.group(1)), stream < 0 ? body : body.substring(0, stream));
        }

        List<float[]> boxes = new ArrayList<>();
        String root = null;
        Matcher rootMatcher = ROOT.matcher(text);
        while (rootMatcher.find()) {
            root = rootMatcher.group(1);
        }
        String catalog = root == null ? null : objects.get(Integer.valueOf(root));
        if (catalog != null) {
            Matcher pages = PAGES.matcher(catalog);
            if (pages.find()) {
                addPages(objects, Integer.valueOf(pages.group(1)), LETTER_BOX, boxes, new HashSet<Integer>());
            }
        }
        if (boxes.isEmpty()) {
            for (String body : objects.values()) {
                if (TYPE_PAGE.matcher(body).find()) {
                    boxes.add(mediaBox(body, LETTER_BOX));
                }
            }
        }
        if (boxes.isEmpty()) {
            throw new IOException("No readable page in the PDF");
        }
        return boxes;
    }

    /** Adds the pages under a page tree node in order; visited stops a malformed tree's loops. */
    private static void addPages(Map<Integer, String> objects, Integer number, float[] inheritedBox,
                                 List<float[]> boxes, Set<Integer> visited) {
        String node = objects.get(number);
        if (node == null || !visited.add(number)) {
            return;
        }
        float[] box = mediaBox(node, inheritedBox);
        Matcher kids = KIDS.matcher(node);
        if (TYPE_PAGES.matcher(node).find() && kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects, Integer.valueOf(kid.group(1)), box, boxes, visited);
            }
        } else if (TYPE_PAGE.matcher(node).find()) {
            boxes.add(box);
        }
    }

    /** The dictionary's own {left, bottom, right, top} MediaBox, or the given one. */
    private static float[] mediaBox(String dictionary, float[] otherwise) {
        Matcher matcher = MEDIA_BOX.matcher(dictionary);
        if (!matcher.find()) {
            return otherwise;
        }
        float left = Float.parseFloat(matcher.group(1));
        float bottom = Float.parseFloat(matcher.group(2));
        float right = Float.parseFloat(matcher.group(3));
        float top = Float.parseFloat(matcher.group(4));
        return new float[]{Math.min(left, right), Math.min(bottom, top), Math.max(left, right), Math.max(bottom, top)};
    }
}
