/*
 * Stand-in for pdfium-android's SizeF (com.github.mhiew:pdfium-android, left out of the build: its
 * native library can't run here). Only what the served PDFView calls.
 */
package com.shockwave.pdfium.util;

public class SizeF {

    private final float mWidth;
    private final float mHeight;

    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
