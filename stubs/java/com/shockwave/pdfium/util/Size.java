/*
 * Stand-in for pdfium-android's Size (com.github.mhiew:pdfium-android, left out of the build: its
 * native library can't run here). Only what the served PDFView calls.
 */
package com.shockwave.pdfium.util;

public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
