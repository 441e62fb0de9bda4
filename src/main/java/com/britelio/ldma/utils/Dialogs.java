/*
 * Shows the app's standard dialogs: a blocking loading indicator, error and OK messages, OK and
 * Cancel confirmations, an image viewer fed by Picasso, and a long press that asks before acting.
 * Each method builds and shows its dialog at once and returns without waiting, so results reach
 * callers only through the listeners they pass.
 */
package com.britelio.ldma.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.britelio.ldma.R;
import com.squareup.picasso.Picasso;

public class Dialogs {

    /**
     * Not cancelable, so Back cannot close it; callers must call hideProgressDialog on every path,
     * failures included.
     */
    public static void showProgressDialog(ProgressDialog pd) {
        pd.setMessage(pd.getContext().getString(R.string.dialog_loading));
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Safe for a dialog that was never shown.
     */
    public static void hideProgressDialog(ProgressDialog pd) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    public static void showErrorDialog(Activity activity, String message) {
        // No listener is attached, so closing this dialog runs nothing for the caller.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showOkDialog(Activity activity, String message) {
        // A null listener makes the three-argument form leave the dialog cancelable.
        showOkDialog(activity, message, null);
    }

    /**
     * With a listener the dialog can only be left through OK, so the listener always runs.
     */
    public static void showOkDialog(Activity activity, String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(ok == null)
                .setPositiveButton(android.R.string.ok, ok)
                .show();
    }

    public static void showOkCancelDialog(Activity activity, String message, DialogInterface.OnClickListener ok) {
        // A null cancel listener lets Cancel simply close the dialog.
        showOkCancelDialog(activity, message, ok, null);
    }

    public static void showOkCancelDialog(Activity activity, String message, DialogInterface.OnClickListener ok,
                                          DialogInterface.OnClickListener cancel) {
        // The dialog stays cancelable, so leaving it with Back or an outside tap runs neither
        // listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    /**
     * Shows the image at imageUrl in a dialog; fillScreen stretches the dialog over the screen.
     */
    public static void showImageDialog(Activity activity, String imageUrl, boolean fillScreen) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView);
        // Picasso loads in the background, so the dialog opens empty and the image appears once it
        // arrives.
        Picasso.with(activity).load(imageUrl).into(imageView);
        dialog.show();
        // Applied after show(), so the full-screen size is set on the window as it is shown.
        if (fillScreen)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A long press asks to remove the view's image; listener runs only on OK.
     */
    public static void setOnLongClickListener(View view, final Activity activity, final View.OnLongClickListener listener) {
        // Replaces any long-click listener the view already had.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                showOkCancelDialog(activity, activity.getString(R.string.dialog_remove_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands over the pressed view v, so one listener can serve several images.
                        listener.onLongClick(v);
                    }
                });
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
