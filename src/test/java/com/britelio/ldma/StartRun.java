package com.britelio.ldma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.britelio.ldma.activities.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): launches LanguageActivity (or -Dactivity=...) against the stand-in
 * server, performs the steps of -Dsteps in order, then prints the screen's texts and writes a
 * screenshot (-Dshot, default target/screen.png). Steps, separated by ';':
 * tap:ID_OR_TEXT, long:ID_OR_TEXT, type:ID=TEXT, menu:ID, back, page:FragmentClass.
 * The device is at -Dlocation=LAT,LON (default 30.05,31.33), with location allowed.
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
        String activity = System.getProperty("activity", LanguageActivity.class.getName());
        host.launch(Class.forName(activity).asSubclass(android.app.Activity.class));
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            System.out.println("> " + step);
            if (step.startsWith("tap:")) host.tap(arg);
            else if (step.startsWith("long:")) host.longTap(arg);
            else if (step.startsWith("type:")) host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.startsWith("menu:")) host.menu(arg);
            else if (step.equals("back")) host.back();
            else if (step.startsWith("page:")) host.page(arg.contains(".") ? arg : "com.britelio.ldma.fragments." + arg, null);
            else throw new IllegalArgumentException("unknown step: " + step);
            // a user's second passes: what the screen posted for later runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.idle();
        }
        System.out.println("=== " + host.top().getClass().getSimpleName());
        System.out.println(host.screen());
        String shot = System.getProperty("shot", "target/screen.png");
        host.screenshot(shot);
        System.out.println("=== screenshot: " + shot);
    }
}
