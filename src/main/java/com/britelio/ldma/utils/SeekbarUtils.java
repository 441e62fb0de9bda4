/*
 * Draws text into a new round bitmap and makes it the seek bar's thumb; each call builds a fresh
 * bitmap.
 */
package com.britelio.ldma.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;

public class SeekbarUtils {

    /**
     * Replaces the seek bar's thumb with a round one that shows text.
     */
    public static void setThumbText(SeekBar seekBar, String text) {
        Resources resources = seekBar.getResources();
        // 32 dp in pixels, e.g. 64 at density 2.0, truncated to an int.
        int size = (int) (32 * resources.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // drawText places the baseline, so shifting down by half of ascent plus descent puts the
        // middle of the text at the circle's centre.
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        seekBar.setThumb(new BitmapDrawable(resources, bitmap));
    }
}
