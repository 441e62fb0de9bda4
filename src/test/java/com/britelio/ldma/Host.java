package com.britelio.ldma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.britelio.ldma.connection.VolleyHelper;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.gcm.MyGcmListenerService;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Utility;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import labserver.LabServer;

/**
 * Does the host's part for tests and the start command: runs the stand-in lab server, points
 * the app's HOST_URL and LOGIN_URL settings at it, launches activities, follows the activities
 * they start (delivering results back), and taps, types and goes back as a user would.
 */
public class Host {

    public static LabServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    // The requests queued since the queue was watched (the end of one queued before is not counted)
    private static final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
    private static RequestQueue watched;
    private boolean slow;

    /** Starts the stand-in server (once) and points the app's settings at it. */
    public Host() {
        try {
            if (server == null) server = LabServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // each test has a new application: drop the app's cached settings and database of the last one
        try {
            Field prefs = DataController.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        com.britelio.ldma.database.LdmDbHelper.resetInstance();
        // nor is a request of the last one in flight (one whose answer threw never ends)
        inFlight.clear();
        Utility.setApplicationContext(app);
        DataController.saveValue(app, "HOST_URL", server.baseUrl());
        DataController.saveValue(app, "LOGIN_URL", server.baseUrl());
        CommonApi.setAppUrls();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        intents.add(intent);
        idle();
        return c.get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    public Activity top() {
        if (stack.isEmpty()) throw new AssertionError("no screen left: the app has closed");
        return stack.get(stack.size() - 1).get();
    }

    /** Opens a page through the app's page host, as the app does. */
    public Activity page(String fragmentClassName, Bundle args) {
        Utility.StartPage(fragmentClassName, args);
        idle();
        return top();
    }

    /** Stores a logged-in user as the login screen does, from the server's LOGIN answer. */
    public userLoginInfo loginAs(String user, String password, int type) {
        String json;
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/LOGIN?&userName=" + user + "&userPassword=" + password
                + "&userType=" + type + "&applicationOwnerId=1&applicationVersion=1.1&authCode=" + CommonApi.getMD5AuthCode()).openStream()) {
            json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        userLoginInfo[] users = userLoginInfo.fromJsonToObject(json, userLoginInfo[].class);
        DataController.saveValue(app, "User_Profile", userLoginInfo.fromObjectToJson(users[0]));
        return users[0];
    }

    /** Runs the steps while the server holds its answers, as on a slow network, then lets them arrive (a screen left before its answer gets it then). */
    public void slowly(Runnable steps) {
        slow = true;
        server.hold(true);
        try {
            steps.run();
        } finally {
            server.hold(false);
            slow = false;
        }
        idle();
    }

    /** Runs the steps while the server's data lacks this entry, so the calls that read it fail, then puts it back. */
    public static void without(String key, Runnable steps) {
        com.google.gson.JsonElement kept = server.data().remove(key);
        try {
            steps.run();
        } finally {
            server.data().add(key, kept);
        }
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    public void idle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            watchQueue();
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = (slow || inFlight.isEmpty()) && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static void watchQueue() {
        try {
            Field f = VolleyHelper.class.getDeclaredField("requestQueue");
            f.setAccessible(true);
            RequestQueue q = (RequestQueue) f.get(VolleyHelper.getInstance(RuntimeEnvironment.getApplication()));
            if (q != watched) {
                watched = q;
                inFlight.clear();
                q.addRequestEventListener(new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
                        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches what the top activity started, and closes finished activities, delivering their result. */
    @SuppressWarnings("unchecked")
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                started.add(next);
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The activity below pauses, as on a device, so its pages resume (and reload) on return
                if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing())
                    stack.get(stack.size() - 1).pause();
                ActivityController<? extends Activity> c = withCaller(Robolectric.buildActivity(cls, next), next).setup();
                stack.add(c);
                intents.add(next);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> c = stack.remove(i);
            intents.remove(i);
            c.pause().stop().destroy();
            if (i > 0 && i == stack.size()) {
                Activity below = stack.get(i - 1).get();
                shadowOf(below).receiveResult(new Intent(app, a.getClass()), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                stack.get(i - 1).resume();
                Utility.setCurrentActiveActivity(below);
            }
        }
    }

    /** Intents for other apps (viewer, dialer, mail, share), in order. */
    public final List<Intent> started = new ArrayList<>();

    public void back() {
        top().onBackPressed();
        idle();
    }

    /** Taps a view by its id name or its visible text: a dialog's first, then the top screen's. */
    public void tap(String what) {
        View v = find(what);
        if (v == null) {
            // a row scrolled off its list, found through the list's adapter
            for (View list : shown()) if (list instanceof AdapterView && tapRow((AdapterView<?>) list, what, false)) return;
            throw new AssertionError("nothing to tap: " + what);
        }
        // one of the app's compound fields: its inner field holds the click listener
        View inner = v.findViewById(R.id.et_edittext);
        if (!v.isClickable() && inner != null && inner.hasOnClickListeners()) v = inner;
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            if (!v.isClickable() || v == row) {
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    public void longTap(String what) {
        View row = find(what);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** Types into a field by id name (the inner field of the app's compound edit views too). */
    public void type(String idName, String text) {
        View v = find(idName);
        // the inner field of a compound view, not a mobile number's prefix
        if (!(v instanceof EditText) && v.findViewById(R.id.et_edittext) != null) v = v.findViewById(R.id.et_edittext);
        if (!(v instanceof EditText) && v instanceof ViewGroup) v = firstOf((ViewGroup) v, EditText.class);
        ((EditText) v).setText(text);
        idle();
    }

    public void menu(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        shadowOf(top()).clickMenuItem(id);
        idle();
    }

    public View find(String what) {
        Dialog d = showing();
        if (d != null) {
            View v = find(d.getWindow().getDecorView(), what);
            if (v != null) return v;
        }
        return find(top().getWindow().getDecorView(), what);
    }

    private View find(View root, String what) {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(what, "id", "android");
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (id != 0 && v.getId() == id) return v;
        for (View v : all)
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(what)) return v;
        return null;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static View firstOf(ViewGroup g, Class<?> type) {
        List<View> all = new ArrayList<>();
        collect(g, all);
        for (View v : all) if (type.isInstance(v)) return v;
        return null;
    }

    /** The visible texts of the showing dialog, or else of the top screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : shown())
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The first shown view of this type, in the showing dialog or else the top screen, or null. */
    public <T extends View> T first(Class<T> type) {
        for (View v : shown()) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    /** The shown views of the showing dialog, or else of the top screen. */
    private List<View> shown() {
        Dialog d = showing();
        List<View> all = new ArrayList<>();
        collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), all);
        return all;
    }

    public String screen() {
        return String.join("\n", texts());
    }

    /** Draws the screen as a frame does (a drawer's slide moves on), with the showing dialog over it. */
    public Bitmap draw() {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.getWindow().getDecorView().draw(new Canvas(b));
        return b;
    }

    public void screenshot(String file) throws IOException {
        Bitmap b = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the drawer row with this text (the drawer's list, whether or not it is open). */
    public void drawer(String text) {
        android.widget.ListView list = top().findViewById(app.getResources().getIdentifier("navigation_drawer", "id", app.getPackageName()));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (View v : rowViews(row))
                if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
        }
        throw new AssertionError("no drawer row: " + text);
    }

    private static List<View> rowViews(View row) {
        List<View> out = new ArrayList<>();
        out.add(row);
        if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) out.addAll(rowViews(((ViewGroup) row).getChildAt(i)));
        return out;
    }

    /** The latest dialog if it shows, else the last one still showing over the top screen (a date picker closes over the dialog that opened it), or null. */
    private Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (d == ShadowDialog.getLatestDialog() || c == top())) return d;
        }
        return null;
    }

    /** The texts of every row of a list by its id name, shown or scrolled off (through its adapter). */
    public List<String> rows(String listId) {
        AdapterView<?> list = (AdapterView<?>) find(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            for (View v : rowViews(list.getAdapter().getView(i, null, (ViewGroup) list)))
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Taps, or long-presses, the row of a list (by id name) that shows this text, shown or scrolled off. */
    public void tapRow(String listId, String text, boolean longPress) {
        if (!tapRow((AdapterView<?>) find(listId), text, longPress)) throw new AssertionError("no row: " + text);
    }

    private boolean tapRow(AdapterView<?> list, String text, boolean longPress) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            for (View v : rowViews(row))
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                    if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
                    else list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    idle();
                    return true;
                }
        }
        return false;
    }

    /** An activity started for result knows its caller (getCallingActivity), as on a device. */
    private <T extends Activity> ActivityController<T> withCaller(ActivityController<T> c, Intent intent) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while (!stack.isEmpty() && (r = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null)
            if (r.requestCode >= 0 && r.intent.filterEquals(intent))
                shadowOf(c.get()).setCallingActivity(new android.content.ComponentName(app, stack.get(stack.size() - 1).get().getClass()));
        return c;
    }

    /** Adds a patient with an account (type 2) to the server, copied from a seeded patient, for tests that change them. */
    public static void copyPatient(String fromNo, String patientNo, String userName) {
        com.google.gson.JsonObject data = server.data();
        com.google.gson.JsonObject p = null, u = null;
        for (com.google.gson.JsonElement e : data.getAsJsonArray("patients"))
            if (e.getAsJsonObject().get("patientNumber").getAsString().equals(fromNo)) p = e.getAsJsonObject().deepCopy();
        for (com.google.gson.JsonElement e : data.getAsJsonArray("users"))
            if (e.getAsJsonObject().has("patientNo") && e.getAsJsonObject().get("patientNo").getAsString().equals(fromNo)) u = e.getAsJsonObject().deepCopy();
        p.addProperty("patientNumber", patientNo);
        u.addProperty("id", 1000 + data.getAsJsonArray("users").size());
        u.addProperty("UserName", userName);
        u.addProperty("patientNo", patientNo);
        data.getAsJsonArray("patients").add(p);
        data.getAsJsonArray("users").add(u);
    }

    /** The device's position: location on, a GPS fix, and the location permissions granted. */
    public void device(double latitude, double longitude) {
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The inner field of one of the app's compound edit views. */
    public EditText field(String id) {
        return ((com.britelio.ldma.views.EditTextWithLeftdrawableCenter) find(id)).etEdittext;
    }

    /** Taps a field that opens its spinner's list, and picks an entry there. */
    public void choose(String id, String entry) {
        field(id).performClick();
        idle();
        tap(entry);
        org.junit.Assert.assertEquals(entry, field(id).getText().toString());
    }

    /** Adds a photo as the user does: the camera icon, "Choose from Library", and the gallery's answer. */
    public void pickPhoto(java.io.File file) {
        tap("imOpenCamera");
        tap("Choose from Library");
        Intent chooser = started.get(started.size() - 1);
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(top()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
    }

    /** The device has a camera, with storage allowed (the photo buttons). */
    public void camera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sets the showing date picker (month as Calendar counts it) and presses OK; a date-and-time picker is accepted by time(). */
    public void date(int year, int month, int day) {
        if (top() instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments())
                if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                    ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f).onDayOfMonthSelected(year, month, day);
                    tap("mdtp_ok");
                    return;
                }
        first(DatePicker.class).updateDate(year, month, day);
        if (first(TimePicker.class) == null) accept();
    }

    /** Sets the showing time picker and presses OK. */
    public void time(int hour, int minute) {
        TimePicker picker = first(TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        accept();
    }

    // The picker's OK button: the time picker's in stubs/, else the dialog's positive button
    private void accept() {
        tap(find("sublime_ok") != null ? "sublime_ok" : "button1");
    }

    /** Delivers a message as the push service does: "from" and the given keys and values. */
    public void push(String... keysAndValues) {
        Bundle b = new Bundle();
        b.putString("from", "1234567890");
        for (int i = 0; i < keysAndValues.length; i += 2)
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(b));
        idle();
    }

    /** The notifications shown. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public Notification notification(String title) {
        for (Notification n : notifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        throw new AssertionError("no notification " + title);
    }
}
