/*
 * Base activity that registers itself and the application context with Utility on create, styles
 * the support action bar with a header bitmap and a title from getActivityTitle, and applies the
 * layout direction through LanguageUtil. Subclasses can make the status bar translucent, which
 * pushes the container, navigation drawer and drawer layout down with top padding so they clear
 * the action bar and status bar. On resume it registers itself again as the current activity and
 * cancels the app's notifications. The Up button becomes a back press unless
 * LanguageUtil.isHomeButtonOn is set.
 */
package com.britelio.ldma.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.britelio.ldma.R;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Looks up the platform dimension by name and returns 0 when no such resource id exists.
     */
    public int getStatusBarHeight() {
        final int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Pads the container by the full action bar height, the drawer by 90% and the drawer layout by
     * 10%, each plus the status bar height: a 168px bar gives 168, 151 and 16 before the status
     * bar is added. Call it after setContentView, because the views are found by id; any view that
     * is missing is skipped.
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        final int topShouldMoveBy = getTopShouldMoveBy();
        ShiftForActionBar(makeTranslucent,findViewById(R.id.container),topShouldMoveBy);
        ShiftForActionBar(makeTranslucent, findViewById(R.id.navigation_drawer), (int) (0.9* topShouldMoveBy));
        // The drawer layout is shifted only on KitKat and later, where FLAG_TRANSLUCENT_STATUS
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ShiftForActionBar(makeTranslucent, findViewById(R.id.drawer_layout), (int) (0.1* topShouldMoveBy));

        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sets only the top padding and resets left, right and bottom to 0. Passing false sets the top
     * to 0 as well, which undoes an earlier shift.
     */
    private void ShiftForActionBar(boolean shouldShift,View view ,int barHeight){
        if(view != null) {

            int statusBarHeight = 0;
            // The status bar height is added only from KitKat on, where the translucent status bar
            // lets content draw under it.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                statusBarHeight = getStatusBarHeight();
            barHeight = barHeight + statusBarHeight;

            view.setPadding(0, (shouldShift ? barHeight : 0), 0, 0);

        }
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts that complex dimension to pixels
     * for the current display.
     */
    private int getTopShouldMoveBy() {

        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the context and the current activity before the action bar and layout
        // direction are set up.
        Utility.setApplicationContext(getApplicationContext());
        Utility.setCurrentActiveActivity(this);
        setActionBar();
        LanguageUtil.setLayoutDirections(this);
    }

    /**
     * Needs a theme that provides a support action bar, because actionBar is used without a null
     * check. The title comes from getActivityTitle, which subclasses override.
     */
    private void setActionBar () {
        Context c = getApplicationContext();
        Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.bg_header);
        // Marks the bitmap as having transparency, so the header blends with whatever is drawn
        // behind it.
        b.setHasAlpha(true);

        final ActionBar actionBar = getSupportActionBar ();
        actionBar.setTitle (getActivityTitle ());
        LanguageUtil.setBackArrow(this, actionBar);
        actionBar.setBackgroundDrawable(new BitmapDrawable(c.getResources(),b));
    }

    @Override
    protected void onStart (){
        super.onStart  ();
        // Set background for the entire activity
        ViewGroup v = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        v.setBackgroundResource(R.drawable.bg_background);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // When the flag is set (MainActivity sets it in onResume), every item goes to the
        // superclass, so home does not trigger a back press.
        if (LanguageUtil.isHomeButtonOn)
            return super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed ();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Default empty title; subclasses return the name of their screen.
     */
    protected String getActivityTitle() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.setCurrentActiveActivity(this);
        // Runs on each resume of any activity built on this class, so the app's posted
        // notifications are cleared whenever one of its screens comes to the front.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
