package com.pellerex.homi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;

import homi.server.HomiServer;
import homi.server.Store;
import homi.server.User;

/**
 * The host's part of running the app under Robolectric, which records startActivity and startService
 * but runs neither: this keeps the activity stack and the started services, delivers results, and
 * turns the main looper in step with real time so that the app's network threads can answer.
 * Robolectric's TabHost only records its tabs, so this also runs the current tab's activity and
 * shows it in the TabActivity's tab content, as the platform's TabHost does.
 */
public final class Host {

    private static final long STEP = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> startedFor = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, Map<String, ActivityController<? extends Activity>>> tabs = new HashMap<>();
    private final Map<Activity, String> shownTab = new HashMap<>();
    private int startId;
    /** Intents for activities outside the app (browser, gallery, home...). */
    public final List<Intent> external = new ArrayList<>();

    /** Starts the replacement servers and the app's launcher activity as the manifest names it. */
    public static Host start() {
        HomiServer.start();
        // the device has its SD card in (Robolectric's default is none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // frames come one a frame time as the clock moves; unpaused, Robolectric runs a frame at once
        // whenever one is asked for, so an endless animation (a blinking icon) never lets it return
        ShadowChoreographer.setPaused(true);
        Host host = new Host();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        List<ResolveInfo> launchers = host.app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(host.app, launchers.get(0).activityInfo.name);
        host.launch(main, null);
        return host;
    }

    /**
     * A user made on the replacement server, with password "secret1" and, if withMood, a current
     * mood; saved in the app as LoginActivity saves the last account, so that the start logs in.
     */
    public static User savedUser(String nickName, boolean withMood) {
        HomiServer.start();
        User user = Store.newUser();
        user.nickName = nickName;
        user.email = nickName + "@mail.example";
        user.passwd = UtilComm.base64encode(UtilComm.MD5("secret1"), "UTF-8");
        user.gender = 1;
        if (withMood) {
            user.mood = 1;
            user.moodId = Store.nextId();
            user.moodUpdateAt = System.currentTimeMillis();
        }
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.saveInteger("tempuserId", user.id);
        helper.saveString("" + user.id, user.passwd);
        helper.saveString(user.id + "a", nickName);
        return user;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The activity in front: the top one, or the current tab's activity when that is a TabActivity. */
    public Activity front() {
        Activity top = top();
        String tag = shownTab.get(top);
        return tag == null ? top : tabs.get(top).get(tag).get();
    }

    /** Selects a tab of the TabActivity on top, as a tap on its indicator does, and runs it. */
    public Activity tab(int index) {
        ((TabActivity) top()).getTabHost().setCurrentTab(index);
        step();
        return front();
    }

    /** Runs the app for ms milliseconds. */
    public void run(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the app until cond holds or ms milliseconds pass; tells whether it holds. */
    public boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the app until an activity of the class is in front; returns it. */
    public <T extends Activity> T waitFor(Class<T> type, long ms) {
        if (!waitFor(() -> type.isInstance(top()) || type.isInstance(front()), ms)) {
            throw new AssertionError("expected " + type.getSimpleName() + " in front, found " + front());
        }
        return type.cast(type.isInstance(top()) ? top() : front());
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(load(name, Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            if (started.intent.getComponent() == null
                    || !app.getPackageName().equals(started.intent.getComponent().getPackageName())) {
                external.add(started.intent);
            } else {
                launch(started.intent, started);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            // a tab's activity finishing finishes its TabActivity, as ActivityGroup's children do
            boolean tabFinishing = i == stack.size() - 1 && front() != activity && front().isFinishing();
            if (activity.isFinishing() || tabFinishing) {
                finish(i);
            }
        }
        if (top() instanceof TabActivity) {
            showTab((TabActivity) top());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showTab(TabActivity parent) {
        ShadowTabHost tabHost = shadowOf(parent.getTabHost());
        TabHost.TabSpec spec = tabHost.getCurrentTabSpec();
        String tag = parent.getTabHost().getCurrentTabTag();
        if (spec == null || tag.equals(shownTab.get(parent))) {
            return;
        }
        Map<String, ActivityController<? extends Activity>> children = tabs.get(parent);
        ViewGroup content = parent.findViewById(android.R.id.tabcontent);
        if (children == null) {
            children = new HashMap<>();
            tabs.put(parent, children);
            ViewGroup indicators = parent.findViewById(android.R.id.tabs);
            List<TabHost.TabSpec> specs = ReflectionHelpers.getField(tabHost, "tabSpecs");
            for (TabHost.TabSpec each : specs) {
                View indicator = shadowOf(each).getIndicatorAsView();
                ((ViewGroup) indicator.getParent()).removeView(indicator);
                indicators.addView(indicator);
            }
        } else {
            children.get(shownTab.get(parent)).pause();
        }
        content.removeAllViews();
        ActivityController<? extends Activity> child = children.get(tag);
        if (child == null) {
            Intent intent = shadowOf(spec).getContentAsIntent();
            child = Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), intent);
            children.put(tag, child);
            child.create().start().postCreate(null).resume();
        } else {
            child.resume();
        }
        content.addView(child.get().getWindow().getDecorView());
        ((TabWidget) parent.findViewById(android.R.id.tabs)).setCurrentTab(parent.getTabHost().getCurrentTab());
        shownTab.put(parent, tag);
    }

    private void launch(Intent intent, ShadowActivity.IntentForResult started) {
        Activity caller = front();
        if (caller != null) {
            stack.get(stack.size() - 1).pause();
            pauseTab(top());
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), copy(intent));
        stack.add(controller);
        controller.setup();
        if (caller != null) {
            stack.get(stack.size() - 2).stop();
            callers.put(controller.get(), caller);
            if (started != null && started.requestCode >= 0) {
                startedFor.put(controller.get(), started);
            }
        }
    }

    /** The intent as the started activity gets it from the platform: a copy through a Parcel, not the caller's objects. */
    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        boolean wasTop = index == stack.size();
        pauseTab(activity);
        controller.pause().stop().destroy();
        Map<String, ActivityController<? extends Activity>> children = tabs.remove(activity);
        if (children != null) {
            shownTab.remove(activity);
            for (ActivityController<? extends Activity> child : children.values()) {
                child.stop().destroy();
            }
        }
        ShadowActivity.IntentForResult started = startedFor.remove(activity);
        Activity caller = callers.remove(activity);
        if (started != null && caller != null && !caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(caller).callOnActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().start().resume();
            String tag = shownTab.get(top());
            if (tag != null) {
                tabs.get(top()).get(tag).resume();
            }
        }
    }

    private void pauseTab(Activity parent) {
        String tag = shownTab.get(parent);
        if (tag != null && !tabs.get(parent).get(tag).get().isFinishing()) {
            tabs.get(parent).get(tag).pause();
        }
    }

    /** Saves a PNG of the front activity's screen as the next frame draws it (needs NATIVE graphics). */
    public File screenshot(String name) throws Exception {
        step();
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The platform hands receivers a copy of a broadcast intent taken when it is sent; Robolectric
     * hands on the sender's own object, which the app may change and send again under another
     * action before the first is delivered. Named in robolectric.properties.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class SentIntentCopy extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(copy(intent));
        }
    }

    /**
     * The system's media provider as far as the app needs it: a scanned or added file gets a
     * content Uri (MediaStore.scanFile, which the platform calls for a camera's EXTRA_OUTPUT file
     * Uri of an app that targets an old SDK), and a query for such a Uri gives the file's path.
     */
    public static class Media extends ContentProvider {
        private static final List<File> FILES = new ArrayList<>();

        public static Uri add(File file) {
            FILES.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILES.size());
        }

        public static File file(Uri uri) {
            return FILES.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return (Class<? extends T>) Class.forName(name, true, Host.class.getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
