/*
 * Language picker that shows the app title in an action bar with a header bitmap, plus one image
 * button for each language. Tapping a button stores the matching locale ("en" or "ar") through
 * LanguageUtil, starts MainActivity and finishes this screen. It extends AppCompatActivity
 * directly instead of the shared base activity, so it registers itself with Utility here and gets
 * none of the base class's status bar, notification or Up-button handling.
 */
package com.britelio.ldma.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.britelio.ldma.R;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Utility.setCurrentActiveActivity(this);

        Context c = getApplicationContext();
        Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.bg_header);
        b.setHasAlpha(true);

        final ActionBar actionBar = getSupportActionBar ();
        actionBar.setTitle (getString(R.string.app_title_name));
        actionBar.setBackgroundDrawable(new BitmapDrawable(c.getResources(),b));

        ImageView btnLangEn, btnLangAr;
        btnLangEn = (ImageView) findViewById(R.id.btn_lang_en);
        btnLangAr = (ImageView) findViewById(R.id.btn_lang_ar);

        // Set listeners to button controls
        btnLangEn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The locale is stored before MainActivity starts, so the new screen is created
                // after the language has changed.
                LanguageUtil.setLocale(Utility.getApplicationContext (),"en");
                openHomeActivity ();
                // Finishing removes the picker from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        });

        btnLangAr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageUtil.setLocale(Utility.getApplicationContext (),"ar");
                openHomeActivity ();
                finish();
            }
        });
    }

    private void openHomeActivity ()
    {
        startActivity(new Intent(this, MainActivity.class));
    }

}
