/*
 * Stand-in for pdfium-android's PdfDocument (com.github.mhiew:pdfium-android, left out of the
 * build: its native library can't run here). An open document as PdfiumCore read it: each page's
 * MediaBox, and the file descriptor to close with it. Meta, Bookmark and Link are the types the
 * served PDFView names; this stand-in reads no metadata, outline or links, so they stay empty.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.List;

public class PdfDocument {

    // One {left, bottom, right, top} MediaBox per page, in PDF points, in page order.
    final List<float[]> mPageBoxes;
    // Null when the document was read from bytes.
    final ParcelFileDescriptor mFileDescriptor;

    PdfDocument(List<float[]> pageBoxes, ParcelFileDescriptor fileDescriptor) {
        mPageBoxes = pageBoxes;
        mFileDescriptor = fileDescriptor;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {

        private final RectF mBounds;
        private final Integer mDestPageIdx;
        private final String mUri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            mBounds = bounds;
            mDestPageIdx = destPageIdx;
            mUri = uri;
        }

        public Integer getDestPageIdx() {
            return mDestPageIdx;
        }

        public String getUri() {
            return mUri;
        }

        public RectF getBounds() {
            return mBounds;
        }
    }
}
