package com.britelio.ldma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.britelio.ldma.activities.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (README): launches LanguageActivity (or -Dactivity=...) against the stand-in
 * server, performs the steps of -Dsteps in order, then prints the screen's texts, the notifications
 * shown, what was handed to other apps and the last toast, and writes a screenshot (-Dshot, default
 * target/screen.png). Steps, separated by ';': tap:ID_OR_TEXT, long:ID_OR_TEXT, type:ID=TEXT
 * (TEXT @code: the activation code the server sent last), menu:ID, back, drawer (swipes the drawer
 * open), page:FragmentClass, hidden:ID (clicks a view the app hides: the profile's edit icons),
 * date:YYYY-MM-DD, time:HH:MM, slide:ID=PROGRESS, scroll:ID, photo:FILE, push:KEY=VALUE,...,
 * notification:TITLE. The device is at -Dlocation=LAT,LON (default 30.05,31.33), with location allowed,
 * and has a camera, with storage allowed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartRun {

    @Test
    public void run() throws Exception {
        // a spinner tells its listener once, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Host host = new Host();
        String[] at = System.getProperty("location", "30.05,31.33").split(",");
        host.device(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        host.camera();
        String activity = System.getProperty("activity", LanguageActivity.class.getName());
        host.launch(Class.forName(activity).asSubclass(android.app.Activity.class));
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.substring(arg.indexOf('=') + 1);
            System.out.println("> " + step);
            if (step.startsWith("tap:")) host.tap(arg);
            else if (step.startsWith("long:")) host.longTap(arg);
            else if (step.startsWith("type:")) host.type(name, value.equals("@code") ? Host.server.lastActivationCode() : value);
            else if (step.startsWith("menu:")) host.menu(arg);
            else if (step.equals("back")) host.back();
            else if (step.equals("drawer")) host.first(DrawerLayout.class).openDrawer(GravityCompat.START);
            else if (step.startsWith("page:")) host.page(arg.contains(".") ? arg : "com.britelio.ldma.fragments." + arg, null);
            else if (step.startsWith("hidden:")) host.top().findViewById(host.app.getResources().getIdentifier(arg, "id", host.app.getPackageName())).performClick();
            else if (step.startsWith("date:")) {
                String[] d = arg.split("-");
                host.date(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
            }
            else if (step.startsWith("time:")) host.time(Integer.parseInt(arg.split(":")[0]), Integer.parseInt(arg.split(":")[1]));
            else if (step.startsWith("slide:")) ((SeekBar) host.find(name)).setProgress(Integer.parseInt(value));
            else if (step.startsWith("scroll:")) ((AdapterView<?>) host.find(arg)).setSelection(((AdapterView<?>) host.find(arg)).getCount() - 1);
            else if (step.startsWith("photo:")) host.pickPhoto(new File(arg));
            else if (step.startsWith("push:")) {
                java.util.List<String> keysAndValues = new java.util.ArrayList<>();
                for (String pair : arg.split(",")) keysAndValues.addAll(Arrays.asList(pair.split("=", 2)));
                host.push(keysAndValues.toArray(new String[0]));
            }
            else if (step.startsWith("notification:")) host.notification(arg).contentIntent.send();
            else throw new IllegalArgumentException("unknown step: " + step);
            // a user's second passes: what the screen posted for later runs too, and a frame is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.draw();
            host.idle();
        }
        System.out.println("=== " + host.top().getClass().getSimpleName());
        System.out.println(host.screen());
        for (Notification n : host.notifications())
            System.out.println("=== notification: " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        for (Intent intent : host.started) System.out.println("=== to another app: " + describe(intent));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        String shot = System.getProperty("shot", "target/screen.png");
        host.screenshot(shot);
        System.out.println("=== screenshot: " + shot);
    }

    // An intent's action, data and extras (a chooser's target intent in full)
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(" ").append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                s.append(" ").append(key.substring(key.lastIndexOf('.') + 1)).append("=")
                        .append(v instanceof Intent ? "[" + describe((Intent) v) + "]" : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        return s.toString();
    }
}
