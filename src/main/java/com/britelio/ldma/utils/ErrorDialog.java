package com.britelio.ldma.utils;

import android.app.Activity;
import android.view.View;

public class ErrorDialog {

    public static void show(Activity activity, View anchorView, String... error) {
    }
}
