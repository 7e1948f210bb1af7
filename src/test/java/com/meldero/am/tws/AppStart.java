package com.meldero.am.tws;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldero.am.tws.common.view.SkinGradientRoundProgressView;
import com.meldero.am.tws.view.TwsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import standin.StandInEarbuds;
import standin.UpdateServer;
import standin.race.Fota1568Module;

/**
 * The start (README): the app from its launcher activity under Robolectric, with MyApplication,
 * the stand-in earbuds and the stand-in update server. It prints each screen it reaches (activity
 * and visible texts) and saves a PNG of it under target/screens. Its name matches none of
 * surefire's test patterns, so it runs only when named: -Dtest=AppStart. The phone part below
 * (Bluetooth on, permissions granted, started activities brought up) serves the app tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInEarbuds.StackDevice.class, StandInEarbuds.StackAdapter.class}, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final String EARBUDS_NAME = "TWS Stand-in";

    @Test
    public void start() throws Exception {
        final Phone phone = new Phone(true);
        phone.launch();
        assertTrue(phone.runUntil(30000, new Predicate<Activity>() {
            @Override
            public boolean test(Activity a) {
                return a instanceof TwsDetailActivity && Phone.texts(a).containsAll(Arrays.asList(EARBUDS_NAME,
                        phone.mEarbuds.get("BAT-L") + "%", phone.mEarbuds.get("BAT-R") + "%"));
            }
        }));
        phone.run(5000);
        phone.show(true);
        System.out.println("-- the earbuds were asked: " + phone.mEarbuds.getReceived());
        phone.stop();
    }

    /** A phone with the earbuds beside it and the update server reachable; plays the system's part. */
    public static class Phone {
        public final Application mApp = RuntimeEnvironment.getApplication();
        public final StandInEarbuds mEarbuds;
        public final UpdateServer mServer;
        private final boolean mShow;
        /** Threads running before the app's part begins (the update server's Timer among them): not the app's. */
        private final Set<Thread> mHarnessThreads;
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        private String mLastScreen = "";
        private int mScreens;

        public Phone(boolean show) throws IOException {
            mShow = show;
            shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            shadowOf(mApp.getSystemService(LocationManager.class)).setLocationEnabled(true);
            shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            File files = new File("target/standin");
            files.mkdirs();
            File app = new File(files, "tws-app-1.0.38.apk");
            File tws = new File(files, "tws-fw-2.7.31.bin");
            Files.write(app.toPath(), "stand-in app package 1.0.38".getBytes(StandardCharsets.UTF_8));
            Files.write(tws.toPath(), Fota1568Module.image("2.7.31", 60000));
            mServer = new UpdateServer(app, tws).start();
            System.setProperty("tws.server.url", mServer.getUrl());
            mEarbuds = new StandInEarbuds(mApp, EARBUDS_NAME, "C0:11:22:33:44:01", "C0:11:22:33:44:02").start();
            // Frames come as time passes here; by default Robolectric moves the clock one frame on
            // for each frame an animation asks, so an animation ran the looper seconds ahead.
            ShadowChoreographer.setPaused(true);
            mHarnessThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        }

        /** Taps the launcher icon. */
        public void launch() {
            Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open(intent);
        }

        public Activity top() {
            return mStack.isEmpty() ? null : mStack.peek().get();
        }

        public void run(long ms) {
            runUntil(ms, new Predicate<Activity>() {
                @Override
                public boolean test(Activity a) {
                    return false;
                }
            });
        }

        /** Lets time pass in 100 ms steps until done holds for the top screen. */
        public boolean runUntil(long ms, Predicate<Activity> done) {
            for (long t = 0; t <= ms; t += 100) {
                step();
                if (top() != null && done.test(top())) {
                    return true;
                }
            }
            return false;
        }

        /** Lets 100 ms pass (see pace) and brings up what the app started. */
        public void step() {
            pace(mHarnessThreads);
            settle();
        }

        /**
         * Lets 100 ms pass on the main looper. While one of the app's Timers waits or runs (a
         * java.util.Timer thread, not among harness, that is not idle), it first waits 100 ms of
         * wall time, so the looper runs no faster than those Timers and their tasks come in the
         * order a phone gives; otherwise it gives the app's threads 10 ms.
         */
        public static void pace(Set<Thread> harness) {
            try {
                Thread.sleep(timerPending(harness) ? 100 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        /** Taps the view showing text on the top screen (its nearest clickable parent). */
        public boolean tap(String text) {
            View view = find(top().getWindow().getDecorView(), text);
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) {
                return false;
            }
            System.out.println("-- tap \"" + text + "\"");
            view.performClick();
            return true;
        }

        /** Whether one of the app's java.util.Timers has a task waiting or running (an idle one WAITs). */
        private static boolean timerPending(Set<Thread> harness) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().equals("java.util.TimerThread") && !harness.contains(thread)
                        && thread.getState() != Thread.State.WAITING) {
                    return true;
                }
            }
            return false;
        }

        public void stop() {
            while (!mStack.isEmpty()) {
                mStack.pop().pause().stop().destroy();
            }
            mEarbuds.stop();
            mServer.stop();
            System.clearProperty("tws.server.url");
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Brings up what the app started, drops what it finished, and shows what changed. */
        private void settle() {
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                open(intent);
            }
            while (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.peek().restart().resume();
                }
            }
            show(false);
        }

        private void open(Intent intent) {
            if (intent.getComponent() == null) {
                System.out.println("-- leaves the app: " + intent);
                return;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!mStack.isEmpty()) {
                    mStack.pop().pause().stop().destroy();
                }
            }
            ActivityController<? extends Activity> below = mStack.peek();
            if (below != null) {
                below.pause();
            }
            mStack.push(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                below.stop();
            }
        }

        /** Shows the top screen when its activity or texts changed, or when forced. */
        public void show(boolean force) {
            Activity activity = top();
            if (activity == null || !mShow) {
                return;
            }
            View root = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<String> texts = texts(activity);
            if (dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
                texts.add("[dialog]");
                collect(root, texts);
            }
            String screen = activity.getClass().getSimpleName() + " " + texts;
            if (!force && screen.equals(mLastScreen)) {
                return;
            }
            mLastScreen = screen;
            mScreens++;
            File png = new File("target/screens", String.format("%02d-%s.png", mScreens, activity.getClass().getSimpleName()));
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
            System.out.println("   " + save(root, png));
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** Draws the window into a PNG and says how many colours it shows. */
        private static String save(View root, File png) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                return "(not laid out)";
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Set<Integer> colours = new HashSet<>();
            for (int y = 0; y < bitmap.getHeight(); y += 4) {
                for (int x = 0; x < bitmap.getWidth(); x += 4) {
                    colours.add(bitmap.getPixel(x, y));
                }
            }
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return "png failed: " + e;
            }
            return png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + colours.size() + " colours)";
        }

        public static List<String> texts(Activity activity) {
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            return texts;
        }

        private static void collect(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                String text = String.valueOf(((TextView) view).getText()).trim();
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
            if (view instanceof SkinGradientRoundProgressView) {
                // the figure the battery ring draws in its middle
                texts.add(ReflectionHelpers.getField(view, "mProgress") + "%");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }

        private static View find(View view, String text) {
            if (!view.isShown()) {
                return null;
            }
            if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
