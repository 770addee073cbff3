/*
 * Stands in for the phone around the app under Robolectric. Creating it gives the device an
 * ANDROID_ID and starts the stub server on the port of R.string.server, serving files from
 * stubs/data. Activities live on a stack of controllers. settle keeps running the main looper and
 * route, which opens the activities the app starts, records intents that leave, and closes
 * finishing activities, passing their results back to the caller. find, tap, type, back and answer
 * act on the top screen and its dialogs and then settle, and screen prints it all with the events
 * gathered since the last print.
 */
package com.valrabex.eliteskins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The device's part, for the tests and the start (AppSession): it starts the stub server, launches
 * the manifest's launcher activity, opens on top the activities that the app starts, closes the
 * finished ones (their result goes to the caller), loads a WebView's page, answers permission
 * requests, and keeps the intents that leave the app. Commands let the app settle afterwards.
 */
class Device {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom to top; the last controller holds the visible activity.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * For an activity started for a result, maps it to the activity that started it and the intent
     * it was started with; route uses these to deliver the result when it finishes.
     */
    final Map<Activity, Object[]> callers = new HashMap<>();
    /**
     * Intents aimed outside the app, oldest first.
     */
    final List<Intent> left = new ArrayList<>();
    /**
     * Permission requests already answered, so that the same request object is neither reported
     * nor answered twice.
     */
    final Set<Object> answered = new HashSet<>();
    /**
     * Lines waiting for the next screen() output, which clears them.
     */
    final List<String> events = new ArrayList<>();
    /**
     * The toast count already reported, so screen() reports only toasts shown since then.
     */
    int toasts = ShadowToast.shownToastCount();

    Device() throws Exception {
        // A device has an ANDROID_ID; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be158");
        // The port comes from the app's own server URL, so the app's requests reach the stub
        // unchanged.
        StubServer.start(Uri.parse(app.getString(R.string.server)).getPort(), new File("stubs/data"));
    }

    Activity launch() {
        // A request code of -1 means no caller receives a result.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return top();
    }

    /** Closes every activity, as when the app's task is removed. */
    void quit() {
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
    }

    /**
     * Null once every activity is closed; AppSession treats that as the app being closed.
     */
    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            // The class comes from the explicit component; route only passes intents whose
            // component belongs to this app's package.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes the new activity through create, start and resume and makes it visible, as
        // a real launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        // A negative request code marks a plain start, which returns no result.
        if (requestCode >= 0) callers.put(controller.get(), new Object[]{caller, intent});
        // Robolectric's WebView loads nothing, so the client is told by hand that the page
        // started, with the last URL given to loadUrl.
        for (View view : all(controller.get().getWindow().getDecorView()))
            if (view instanceof WebView && shadowOf((WebView) view).getWebViewClient() != null) // the page starts loading
                shadowOf((WebView) view).getWebViewClient().onPageStarted((WebView) view, shadowOf((WebView) view).getLastLoadedUrl(), null);
    }

    /** Runs the main looper until it, the network and the background tasks are quiet for a while. */
    void settle() {
        // Quiet means that for 400 ms straight the looper is idle, no AsyncTask pool thread is
        // busy and route changes nothing; after 15 s it returns regardless. Each pass moves the
        // looper's clock on by 16 ms and sleeps 10 ms of real time, so network threads can answer.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 400 && System.currentTimeMillis() < deadline) {
            // Any pending message or running background task restarts the quiet window.
            if (!looper.isIdle() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
                quiet = System.currentTimeMillis();
            looper.idleFor(Duration.ofMillis(16));
            if (route()) quiet = System.currentTimeMillis();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Opens the app's started activities on top, keeps the others, closes finished ones; true if any. */
    boolean route() {
        int size = stack.size();
        Activity caller = top();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Drains every start the top activity has made since the last pass.
        for (ShadowActivity.IntentForResult next; caller != null && (next = shadowOf(caller).getNextStartedActivityForResult()) != null; )
            started.add(0, next); // Robolectric hands out the newest first
        for (ShadowActivity.IntentForResult next : started) {
            ComponentName component = next.intent.getComponent();
            // Only this app's activities are opened. Permission requests are left for answer(),
            // and every other intent is recorded as leaving.
            if (component != null && component.getPackageName().equals(app.getPackageName()))
                open(next.intent, caller, next.requestCode);
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                left.add(next.intent);
                events.add("intent out: " + next.intent.getAction() + " " + next.intent.getData()
                        + (next.intent.getComponent() != null ? " " + next.intent.getComponent().getPackageName() : ""));
            }
        }
        // Walks from the top down, so removing an index does not shift the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            stack.remove(i).pause().stop().destroy();
            // A finished activity that has a caller hands its result code and intent to that
            // caller, as onActivityResult would.
            Object[] result = callers.remove(activity);
            if (result != null) shadowOf((Activity) result[0]).receiveResult((Intent) result[1],
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // Any start or close counts as activity, which keeps settle running.
        return !started.isEmpty() || stack.size() != size;
    }

    /**
     * Keeps only showing dialogs whose context unwraps to the top activity, without duplicates, in
     * the order Robolectric lists them.
     */
    List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && owner(dialog.getContext()) == top() && !shown.contains(dialog)) shown.add(dialog);
        return shown;
    }

    /**
     * Unwraps context wrappers down to the first Activity or the innermost base context; the
     * Activity check is needed because an Activity is itself a ContextWrapper.
     */
    static Context owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    /** The top screen's windows, topmost first. */
    List<View> windows() {
        // Each dialog is inserted at the front, so the last listed dialog comes first and the
        // activity window comes last.
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : dialogs()) windows.add(0, dialog.getWindow().getDecorView());
        if (top() != null) windows.add(top().getWindow().getDecorView());
        return windows;
    }

    /**
     * Depth-first, each parent before its children, children in order.
     */
    static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(all(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    String idName(View view) {
        // NO_ID and 0 have no resource entry.
        if (view.getId() == View.NO_ID || view.getId() == 0) return null;
        try {
            String name = app.getResources().getResourceEntryName(view.getId());
            // Framework ids get an android: prefix, which describe uses to leave them out.
            return app.getResources().getResourcePackageName(view.getId()).equals("android") ? "android:" + name : name;
        } catch (RuntimeException noName) {
            return null;
        }
    }

    /** The shown view of the top screen with this id name or visible text, or null. */
    View find(String name) {
        // Searches the topmost window first, so a dialog's view wins over one in the activity. An
        // id name must match exactly, while visible text ignores case, so "heroes" finds a row
        // titled Heroes.
        for (View window : windows())
            for (View view : all(window))
                if (view.isShown() && (name.equals(idName(view))
                        || view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)))
                    return view;
        return null;
    }

    String text(String name) {
        View view = find(name);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Taps the view, a list row or a dialog's choice that holds it. */
    boolean tap(String name) {
        // Walks up from the found view to the first clickable ancestor or to a child of an
        // AdapterView, so a tap on a title inside a list row clicks the row; any other container
        // is passed over by continue.
        for (View view = find(name); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                view.performClick();
            } else if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the view, so the item click reports that row's adapter
                // position and id.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else continue;
            settle();
            return true;
        }
        return false;
    }

    void type(String name, String text) {
        TextView field = (TextView) find(name);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** The keyboard's action on the focused field. */
    void imeAction(int action) {
        // Throws if nothing has focus; type gives its field focus first.
        View focused = top().getWindow().getDecorView().findFocus();
        shadowOf(top()).setCurrentFocus(focused); // Robolectric's activity doesn't track it
        ((TextView) focused).onEditorAction(action);
        settle();
    }

    void back() {
        // Back goes to the last shown dialog first, as on a device; the activity gets it only when
        // no dialog is shown.
        List<Dialog> dialogs = dialogs();
        if (dialogs.isEmpty()) top().onBackPressed();
        else dialogs.get(dialogs.size() - 1).onBackPressed();
        settle();
    }

    ShadowActivity.PermissionsRequest permissionRequest() {
        // Only the latest request is visible, and once answered it stays hidden until a new
        // request is made.
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    void answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = permissionRequest();
        if (request == null) return;
        answered.add(request);
        // A grant is applied to the application so that later permission checks pass; a denial
        // only reports the result.
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The top screen as text: the activity, its shown views by id, dialogs, and what happened since last time. */
    String screen() {
        // Prints the windows from the bottom up, the activity first and then each dialog under a
        // "-- dialog" line. A new toast and any pending permission request then join the events,
        // which are printed and cleared.
        StringBuilder out = new StringBuilder();
        if (top() == null) out.append("(the app is closed)\n");
        else {
            out.append("== ").append(top().getClass().getSimpleName()).append('\n');
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                if (i < windows.size() - 1) out.append("  -- dialog\n");
                for (View view : all(windows.get(i))) if (view.isShown()) describe(view, out);
            }
        }
        // Compared with the stored count, so only the latest toast is reported even if several
        // were shown since the last print.
        if (ShadowToast.shownToastCount() > toasts) events.add("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        ShadowActivity.PermissionsRequest request = permissionRequest();
        if (request != null)
            events.add("permission request " + request.requestCode + ": " + String.join(", ", request.requestedPermissions));
        for (String event : events) out.append("  ").append(event).append('\n');
        events.clear();
        return out.toString();
    }

    /**
     * Prints a line only for a view that has content or an app id: its text in quotes, [image]
     * when a drawable is set, value/max for a determinate progress bar, or the page of a WebView.
     * A bar with id loader at 40 of 100 prints "loader 40/100", and an unnamed empty layout prints
     * nothing.
     */
    void describe(View view, StringBuilder out) {
        String id = idName(view);
        String what = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            what = "\"" + ((TextView) view).getText() + "\"";
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) what = "[image]";
        else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate())
            what = ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        else if (view instanceof WebView) what = "[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]";
        // Views with no content and only a framework id are dropped; a view with content but no id
        // shows "-".
        if (what != null || id != null && !id.startsWith("android:"))
            out.append("  ").append(id == null ? "-" : id).append(what == null ? "" : " " + what).append('\n');
    }
}
