package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.database.ShelfSqliteHelper;
import com.ixlalor.opshelf.quickpage.headset.bind.BaseSingleton;
import com.ixlalor.opshelf.util.TaskWorker;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The phone the tests run the app on: start, wait for the app's threads, read its database. */
public final class Phone {
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the stand-ins of stubs/ as the phone's other apps (one line an app). */
    public static void installApps() {
        MusicApp.install();
        CardApps.install();
        HealthApp.installHealthApp();
        ToolBoxTest.installApps();
    }

    /** Installs a bare package (no components) on the phone. */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs what the app's worker threads and the main thread have queued, until all are idle. */
    public static void settle() {
        // A worker runs its low tasks from an idle handler on its own thread, after its looper went
        // idle: the app is settled after two rounds in a row that leave every queue empty.
        for (int round = 0, quiet = 0; round < 200 && quiet < 2; round++) {
            List<TaskWorker> workers = new ArrayList<>(TaskWorkerManager.sWorkerPool.values());
            shadowOf(ShelfApplication.mWorkerLooper).idle();
            for (TaskWorker worker : workers) {
                if (worker.mWorkerThread != null && worker.mWorkerThread.getLooper() != null) {
                    shadowOf(worker.mWorkerThread.getLooper()).idle();
                }
            }
            ShadowLooper.idleMainLooper();
            boolean empty = true;
            for (TaskWorker worker : workers) {
                empty &= worker.mWorkerHandler.mRunnableQueue.isEmpty() && worker.mUIHandler.mRunnableQueue.isEmpty();
            }
            quiet = empty && round >= 5 ? quiet + 1 : 0;
        }
    }

    /**
     * Runs the app's threads and lets time pass until the condition holds (the stand-ins answer over
     * HTTP, the headset app's queries run on a pool thread).
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts the app from the launcher, as a tap on its icon does. */
    public static ActivityController<MainActivity> launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        return controller;
    }

    /** Starts the app and goes through onboarding (continue, activity recognition granted). */
    public static ActivityController<MainActivity> launchPastOnboarding() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        if (activity.findViewById(R.id.onboarding_continue_bt) != null) {
            activity.findViewById(R.id.onboarding_continue_bt).performClick();
            shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
            activity.onRequestPermissionsResult(1000,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{0});
            settle();
        }
        return controller;
    }

    /** The rows of a query on shelf.db, each as "col=value,col=value". */
    public static List<String> rows(String sql, String... args) {
        settle();
        SQLiteDatabase db = ShelfSqliteHelper.sInstance.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : ",").append(c.getColumnName(i)).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Forgets the app's singletons, which keep the context (and database) of the test before:
     * each test starts as a fresh install.
     */
    public static void reset() {
        // What the test before left queued on the worker thread runs first, with its own install.
        try {
            shadowOf(ShelfApplication.mWorkerLooper).idle();
        } catch (RuntimeException e) {
            // a worker task of the test before failed: its install is gone anyway
        }
        for (String root : new String[]{"target/classes/com/ixlalor", "target/classes/net/ixlalor"}) {
            Path base = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String name = base.relativize(p).toString().replace(File.separatorChar, '.');
                    resetStatics(name.substring(0, name.length() - ".class".length()));
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        // The worker pool outlives a test but the main looper's queue does not: a deferred task
        // whose turn was dropped with it would keep each worker's queue waiting for ever.
        for (TaskWorker worker : TaskWorkerManager.sWorkerPool.values()) {
            worker.mUIHandler.clear();
            worker.mWorkerHandler.clear();
        }
    }

    private static boolean holdsContext(Object value) {
        if (value instanceof android.content.Context) {
            return true;
        }
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && (android.content.Context.class.isAssignableFrom(f.getType())
                        || java.lang.ref.Reference.class.isAssignableFrom(f.getType())
                        || declaresContext(f.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A part of a singleton that keeps the context itself (a content observer of the old install). */
    private static boolean declaresContext(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && android.content.Context.class.isAssignableFrom(f.getType())) {
                return true;
            }
        }
        return false;
    }

    /** A class whose singleton's context is a static beside it (a Kotlin companion's fields). */
    private static boolean keepsStaticContext(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && android.content.Context.class.isAssignableFrom(f.getType())) {
                return true;
            }
        }
        return false;
    }

    private static void resetStatics(String className) {
        Class<?> type;
        try {
            type = Class.forName(className, false, Phone.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof BaseSingleton) {
                    Field instance = BaseSingleton.class.getDeclaredField("instance");
                    instance.setAccessible(true);
                    instance.set(value, null);
                } else if (!Modifier.isFinal(mod) && value != null
                        && field.getName().matches("(?i)(s|m)?instance|mContext|sContext")
                        && (holdsContext(value) || keepsStaticContext(type))) {
                    field.set(null, null);
                }
            }
        } catch (Throwable ignored) {
            // a class that can't load here holds no singleton of the app's
        }
    }
}
