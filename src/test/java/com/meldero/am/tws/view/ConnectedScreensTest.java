/*
 * Drives the app's screens under Robolectric against a StandInEarbuds peer that connect() starts
 * and pairs through CommonUtils.connect. Each test checks what reached the earbuds through
 * getReceived and get, and what came back on screen. Screens come from open(), built either afresh
 * or from the intent the screen before them started. Each is kept in mScreens so tearDown can
 * destroy them newest first, let queued work run for ten simulated seconds, and then stop the
 * earbuds and disconnect BleManager. Views are located by their shown text through find and row,
 * and idleUntil moves time forward through AppStart.Phone.pace until a condition holds.
 */
package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BleLog;
import com.clj.fastble.utils.BluetoothUtils;
import com.king.view.splitedittext.SplitEditText;
import com.meldero.am.color.ColorPickerView;
import com.meldero.am.tws.AppStart;
import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import me.blankm.widget.IndicatorSeekBar;
import standin.StandInEarbuds;
import standin.UpdateServer;

/**
 * Screens reached while the stand-in earbuds are connected, each opened from the intent the screen before it started:
 * the detail screen, the settings menu and the screens it opens (name, sound, keys, lighting, noise control,
 * laboratory), language and about.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedScreensTest {
    /**
     * Every controller open() built, in build order. tearDown walks it backwards, and a test that
     * destroys a screen itself removes it first.
     */
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();
    /**
     * Stays null in tests that never call connect(), such as withoutEarbudsTheSeekBarSnapsBack,
     * and tearDown then skips the drain and the stop.
     */
    private StandInEarbuds mEarbuds;
    /** Threads running before the test's part begins: not the app's Timers. */
    static Set<Thread> sHarnessThreads;

    @Before
    public void setUp() {
        // Taken first, before connect() or any screen can start a thread, so every thread started
        // later is one pace does not treat as the harness's.
        sHarnessThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        // Reset so the first click of the test starts from a zero recorded click time, as every
        // later click does through click().
        CommonUtils.sLastClickTime = 0;
        // The default adapter's shadow reports Bluetooth on for every test in this class.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Newest first, so a screen goes before the one that opened it. Activities already
        // destroyed are skipped, so each controller is destroyed at most once.
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            if (!mScreens.get(i).get().isDestroyed()) {
                mScreens.get(i).pause().stop().destroy();
            }
        }
        if (mEarbuds != null) {
            // The pages' queued reads get their answers before the earbuds go.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            mEarbuds.stop();
        }
        // The final idle lets the callbacks posted by the disconnect run before the next test
        // starts.
        BleManager.getInstance().disconnectAllDevice();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts earbuds named "Buds" with two addresses, and wraps their BLE device and scan record
     * in a list item at RSSI -50 whose id is its MAC. It connects through the same
     * CommonUtils.connect the app uses, then waits until the app reports a connection and at least
     * ten messages have reached the earbuds.
     */
    private void connect() {
        mEarbuds = new StandInEarbuds(RuntimeEnvironment.getApplication(), "Buds", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01").start();
        TwsListItemBean bean = new TwsListItemBean(mEarbuds.getBleDevice(), -50, mEarbuds.scanRecord(), 0);
        bean.id.set(bean.getMac());
        bean.newName.set("Buds");
        CommonUtils.connect(null, bean, false, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()), null);
        idleUntil(() -> !CommonUtils.isDisConnect() && mEarbuds.getReceived().size() >= 10);
    }

    /** Lets time pass in 100 ms steps, paced as the start's phone paces them, until done holds. */
    static void idleUntil(BooleanSupplier done) {
        // At most 400 steps, so 40 s of simulated time. The assert after the loop fails the test
        // if done still returns false then.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            AppStart.Phone.pace(sHarnessThreads);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Brings up the screen of type: the one that from started, or, with no from, one started afresh. */
    private <T extends Activity> T open(Class<T> type, Activity from) {
        // With from, this takes the next intent from from's shadow queue and so uses it up. The
        // assert fails the test when the last click started some other screen.
        Intent intent = from == null ? new Intent(RuntimeEnvironment.getApplication(), type) : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps. The idle that follows lets the work the
        // screen posted while starting run before the test looks at it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void click(View view) {
        // Reset before every click, so each one starts from a zero recorded click time, however
        // quickly the clicks follow one another.
        CommonUtils.sLastClickTime = 0;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view that shows text on the screen (the text itself or the row holding it). */
    static View row(View screen, String text) {
        View view = find(screen, text);
        assertNotNull(text, view);
        // Climbs from the matched text to its first clickable ancestor. A text with no clickable
        // ancestor reaches the window root, whose parent is not a View, and fails with an
        // exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first and in pre-order. It returns the first TextView, or subclass such as EditText,
     * whose text equals text exactly, or null when none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition makes the loop run zero times for a view that
        // is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(Activity activity, int text) {
        return row(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static void tap(Activity activity, int text) {
        click(row(activity, text));
    }

    /** Whether the row's check mark is on. */
    private static boolean ticked(View row) {
        // The row must hold the tick ImageView as its second child. A drawable created from
        // R.mipmap.ic_sound_check counts as ticked, and any other image counts as unticked.
        ImageView tick = (ImageView) ((ViewGroup) row).getChildAt(1);
        return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.mipmap.ic_sound_check;
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only this test installs StandInEarbuds' StackDevice and StackAdapter shadows.
     */
    @Test
    @Config(shadows = {StandInEarbuds.StackDevice.class, StandInEarbuds.StackAdapter.class})
    public void theDetailScreenControlsTheEarbudsAndReconnectsThemAfterALoss() throws Exception {
        connect();
        TwsDetailActivity detail = open(TwsDetailActivity.class, null);
        assertEquals("Buds", text(detail, R.id.title_text));
        // The transparency button; its label flashes up and the mode goes to the earbuds.
        click(((ViewGroup) detail.findViewById(R.id.tv_voice_type2).getParent()).getChildAt(0));
        assertEquals(detail.getString(R.string.voice_type_2), text(detail, R.id.name_title));
        // DENOISE must read "2" on the earbuds, matching the voice_type_2 label just shown.
        idleUntil(() -> "2".equals(mEarbuds.get("DENOISE")));

        // A tap on the earbuds' picture turns the panel from the buds' battery to the case's, the next to the sound.
        click(detail.findViewById(R.id.gif_img));
        // After the first tap, the left panel is hidden.
        assertFalse(detail.findViewById(R.id.left).isShown());
        mEarbuds.set("BAT-CHA", "35");
        // The battery is polled every 30 s.
        idleUntil(() -> ReflectionHelpers.<Integer>getField(detail.findViewById(R.id.charge), "mProgress") == 35);
        click(detail.findViewById(R.id.gif_img));
        // The second tap brings up the progress_l_2 panel, and the sound label shows
        // sound_effect_1, the effect in use.
        assertTrue(detail.findViewById(R.id.progress_l_2).isShown());
        assertEquals(detail.getString(R.string.sound_effect_1), text(detail, R.id.sound));

        // The first back press is checked only by its toast.
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.back_to_close), ShadowToast.getTextOfLatestToast());

        // The menu opens the drawer (Robolectric draws no frames, so its slide is stepped here), whose items open
        // my earbuds, the manual and about.
        click(((ViewGroup) detail.findViewById(R.id.header_layout)).getChildAt(0));
        // computeScroll is called on every step, because it is what moves the drawer's settle
        // animation forward.
        DrawerLayout drawer = detail.findViewById(R.id.main);
        idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        // The three clicks queue three started intents on the detail screen's shadow.
        for (int item : new int[]{R.id.my_tws, R.id.manual, R.id.about}) {
            click((View) detail.findViewById(item).getParent());
        }
        // Latest first.
        assertEquals(TwsAboutActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The manual item starts an intent whose data is the manual's URL.
        assertEquals("https://www.manual.example/tws/user-manual/", shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Earbuds lost: the overlay. A tap on it pairs them again, and the app connects them.
        mEarbuds.stop();
        // After the earbuds stop, the test waits until the disconnect overlay shows.
        idleUntil(() -> detail.findViewById(R.id.disconnect_layout).isShown());
        assertEquals(detail.getString(R.string.no_connect), text(detail, R.id.try_again_text));
        // Started again before the tap, so the reconnect the tap begins has earbuds to find.
        mEarbuds.start();
        click(detail.findViewById(R.id.disconnect_layout));
        assertEquals(detail.getString(R.string.new_connecting), text(detail, R.id.try_again_text));
        // Done only when the overlay is gone and CommonUtils reports the earbuds connected again.
        idleUntil(() -> !detail.findViewById(R.id.disconnect_layout).isShown() && !CommonUtils.isDisConnect());
    }

    @Test
    public void aLanguageTappedRetitlesTheOpenScreens() {
        connect();
        TwsDetailActivity detail = open(TwsDetailActivity.class, null);
        // The click goes to the language label's parent, which is the clickable row.
        click((View) detail.findViewById(R.id.language).getParent());
        TwsSettingLanguageActivity language = open(TwsSettingLanguageActivity.class, detail);
        View screen = language.getWindow().getDecorView();
        assertTrue(ticked(row(screen, "English")));
        click(row(screen, "日本語"));
        assertTrue(ticked(row(screen, "日本語")));
        assertFalse(ticked(row(screen, "English")));
        assertEquals("言語", text(language, R.id.title_text));
        assertEquals("言語", text(detail, R.id.language));
    }

    @Test
    public void theLightsSwitchedOnInTheSettingsMenuLetTheDetailScreenOpenTheLightingEditor() {
        connect();
        TwsDetailActivity detail = open(TwsDetailActivity.class, null);
        click(((ViewGroup) detail.findViewById(R.id.header_layout)).getChildAt(2));
        TwsSettingActivity settings = open(TwsSettingActivity.class, detail);
        // The switch answers once the earbuds have told its state: off (1), for which the detail screen asks to
        // turn the lights on first.
        idleUntil(() -> TwsSettingActivity.isRGBSwitchRefresh);
        View lights = row(settings, R.string.rgb_switch);
        assertFalse(ticked(lights));
        click(lights);
        assertTrue(ticked(lights));
        // Ticking the row sends TWS-RGB-ONOFF "0" to the earbuds, and after that the detail
        // screen's progress_l_3 tap opens the lighting editor.
        idleUntil(() -> "0".equals(mEarbuds.get("TWS-RGB-ONOFF")));
        click(detail.findViewById(R.id.progress_l_3));
        assertEquals(TwsSettingLightingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameOfAtMost27BytesGoesToTheEarbudsWhenTheRenameScreenCloses() {
        connect();
        TwsSettingActivity settings = open(TwsSettingActivity.class, null);
        tap(settings, R.string.title);
        TwsSettingNameActivity rename = open(TwsSettingNameActivity.class, settings);
        EditText name = rename.findViewById(R.id.name_edit);
        assertEquals("Buds", name.getText().toString());
        // Ten characters, but 30 bytes.
        name.setText("十个字的耳机名字太长");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rename.findViewById(R.id.warning).getVisibility());
        // 27 ASCII characters, so exactly 27 bytes: the longest name without the warning.
        name.setText("Studio Buds of the North 27");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rename.findViewById(R.id.warning).getVisibility());
        click(rename.findViewById(R.id.back_image));
        // Destroyed here, and not left to tearDown, because the name is sent when the screen
        // closes. Removing the controller keeps tearDown from reaching it again.
        mScreens.remove(mScreens.size() - 1).pause().stop().destroy();

        // After the name is saved, the earbuds must have received BT-RENAME as JSON, and the first
        // saved pair must carry the new name too.
        idleUntil(() -> "Studio Buds of the North 27".equals(MMKVUtils.sDetailInfo.newName.get()));
        assertTrue(mEarbuds.getReceived().contains("{\"BT-RENAME\":\"Studio Buds of the North 27\"}"));
        assertEquals("Studio Buds of the North 27", MMKVUtils.sHadLinked.get(0).newName.get());
    }

    @Test
    public void aSoundEffectTappedGoesToTheEarbudsAndIsTicked() {
        connect();
        TwsSettingActivity settings = open(TwsSettingActivity.class, null);
        tap(settings, R.string.sound_effect_setting);
        TwsSettingSoundActivity sound = open(TwsSettingSoundActivity.class, settings);
        // sound_effect_1 is ticked before any tap.
        assertTrue(ticked(row(sound, R.string.sound_effect_1)));
        tap(sound, R.string.sound_effect_2);
        // USER-DPS-EQ must read "2" on the earbuds.
        idleUntil(() -> "2".equals(mEarbuds.get("USER-DPS-EQ")));
        assertTrue(ticked(row(sound, R.string.sound_effect_2)));
        assertFalse(ticked(row(sound, R.string.sound_effect_1)));
        // The settings screen, still open beneath, now shows the sound_effect_2 label.
        assertNotNull(find(settings.getWindow().getDecorView(), settings.getString(R.string.sound_effect_2)));
    }

    @Test
    public void aGestureKeyTappedGoesToTheEarbudsAndResetRestoresThem() {
        connect();
        TwsSettingActivity settings = open(TwsSettingActivity.class, null);
        tap(settings, R.string.operating_setting);
        TwsSettingOperatingActivity keys = open(TwsSettingOperatingActivity.class, settings);
        View longLeft = row(keys, R.string.long_press_left);
        // The test waits until the screen's UPDATE-PARA request for KEY-LONGPRESS-R has reached
        // the earbuds, and only then checks any tick.
        idleUntil(() -> mEarbuds.getReceived().contains("{\"UPDATE-PARA\":\"KEY-LONGPRESS-R\"}"));
        assertFalse(ticked(longLeft));
        click(longLeft);
        // A tick on the long-press-left row sets KEY-LONGPRESS-L to "1".
        idleUntil(() -> "1".equals(mEarbuds.get("KEY-LONGPRESS-L")));
        assertTrue(ticked(longLeft));

        tap(keys, R.string.rest_operating_setting);
        // The reset asks first, and the dialog's ok button confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        idleUntil(() -> !ticked(longLeft));
        // After the reset, the earbuds hold "0" again.
        assertEquals("0", mEarbuds.get("KEY-LONGPRESS-L"));
    }

    @Test
    public void aNoiseControlModeTappedGoesToTheEarbudsAndTheSettingsList() {
        connect();
        // Stored before the screens open, so they start with noise_controls at 1, where
        // voice_type_1 is ticked.
        MMKVUtils.sDetailInfo.noise_controls.set(1);
        TwsSettingActivity settings = open(TwsSettingActivity.class, null);
        tap(settings, R.string.noise_control);
        TwsSettingDenoiseActivity denoise = open(TwsSettingDenoiseActivity.class, settings);
        View cancelling = row(denoise, R.string.voice_type_1);
        assertTrue(ticked(cancelling));
        click(cancelling);
        assertFalse(ticked(cancelling));
        // The settings summary lists the modes still selected, joined by "/". After voice_type_1
        // is unticked, that is voice_type_2 and voice_type_3.
        String others = settings.getString(R.string.voice_type_2) + "/" + settings.getString(R.string.voice_type_3);
        idleUntil(() -> others.equals(text(settings, R.id.tv_denoise_string)));
        // DENOISE-MODULE on the earbuds must read "3".
        assertEquals("3", mEarbuds.get("DENOISE-MODULE"));
    }

    @Test
    public void aboutOffersTheNewerFirmwareOfTheServerAndSwitchesTheSdkLog() throws Exception {
        // A one-byte file in a fresh temp directory, named so that 2.7.31 appears in its name.
        // UpdateServer serves it, and the tws.server.url system property points the app at the
        // server.
        File firmware = new File(Files.createTempDirectory("fw").toFile(), "tws-fw-2.7.31.bin");
        Files.write(firmware.toPath(), new byte[]{1});
        UpdateServer server = new UpdateServer(null, firmware).start();
        System.setProperty("tws.server.url", server.getUrl());
        try {
            connect();
            TwsAboutActivity about = open(TwsAboutActivity.class, null);
            // The test waits until the about screen shows have_new, and then the new-version tag
            // must be visible.
            idleUntil(() -> about.getString(R.string.have_new).equals(text(about, R.id.new_des_tws)));
            assertTrue(about.findViewById(R.id.new_tag_tws).isShown());
            tap(about, R.string.new_tws);
            Intent update = shadowOf(about).getNextStartedActivity();
            assertEquals(TwsVersionActivity.class.getName(), update.getComponent().getClassName());
            // The update screen's version extra carries 2.7.31, the version in the served file's
            // name.
            assertEquals("2.7.31", update.getStringExtra("version"));

            // The value before the click. One click must flip it, and the label then depends on
            // which way it went.
            boolean log = BleLog.isPrint;
            click((View) about.findViewById(R.id.log).getParent());
            assertEquals(!log, BleLog.isPrint);
            assertEquals(log ? "打开SDK日志" : "关闭SDK日志", text(about, R.id.log));
        } finally {
            // Runs even when an assert fails, so the property and the server never outlive the
            // test.
            System.clearProperty("tws.server.url");
            server.stop();
        }
    }

    @Test
    public void settingsOpenTheLaboratoryWhoseEnterWantsTheWholeCode() {
        connect();
        TwsSettingActivity settings = open(TwsSettingActivity.class, null);
        tap(settings, R.string.laboratory);
        EnterLaboratoryActivity lab = open(EnterLaboratoryActivity.class, settings);
        SplitEditText code = lab.findViewById(R.id.splitEditText);
        View hint = lab.findViewById(R.id.hint_text2);
        // A partial code of three digits shows hint_text2 and starts nothing.
        code.setText("123");
        click(lab.findViewById(R.id.add_tws));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(shadowOf(lab).getNextStartedActivity());

        code.setText("12345678");
        // The field holds at most six characters, so the last two of the eight are dropped.
        assertEquals("123456", code.getText().toString());
        click(lab.findViewById(R.id.add_tws));
        // With all six digits, add_tws opens TwsSettingSoundActivity.
        assertEquals(TwsSettingSoundActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());

        // The header's first child finishes the laboratory screen.
        click(((ViewGroup) lab.findViewById(R.id.header_layout)).getChildAt(0));
        assertTrue(lab.isFinishing());
    }

    /**
     * One gesture at half the view's height: down at the centre, a move to toX 50 ms later, and up
     * there at 100 ms. Time only matters relative to t.
     */
    private static void drag(View view, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void theIntervalDraggedOnTheSeekBarGoesToTheEarbuds() {
        connect();
        // Stored as 5 before the screen opens, so the bar starts at 5.
        MMKVUtils.sDetailInfo.lighting_effect_interval.set(5);
        TwsLightingListActivity activity = open(TwsLightingListActivity.class, null);
        IndicatorSeekBar bar = activity.findViewById(R.id.lighting_effect_interval);
        assertEquals(5, bar.getProgress());

        // Dragged to the right edge, the bar reaches its maximum, 100. The value is stored, and
        // the earbuds get TWS-RGB-MODULE 100.
        drag(bar, bar.getWidth());
        assertEquals(100, bar.getProgress());
        assertEquals(100, MMKVUtils.sDetailInfo.lighting_effect_interval.get());
        idleUntil(() -> mEarbuds.getReceived().contains("{\"TWS-RGB-MODULE\":100}"));
    }

    @Test
    public void aTouchOnTheColourPickerGoesToTheEarbudsAndTheAddSwatchSavesIt() {
        connect();
        // Set to effect 0 before the list opens, and clickLight(0) then starts the editor for that
        // effect.
        MMKVUtils.sDetailInfo.effection.set(0);
        TwsLightingListActivity list = open(TwsLightingListActivity.class, null);
        list.clickLight(0);
        TwsSettingLightingActivity lighting = open(TwsSettingLightingActivity.class, list);

        // Dragged from the middle out past the rim at 3 o'clock: pure red.
        ColorPickerView picker = lighting.findViewById(R.id.color_picker_view);
        // The drag ends 20 px past the right edge at mid-height, beyond the rim.
        drag(picker, picker.getWidth() + 20);
        assertEquals("# FF0000", text(lighting, R.id.color_text));
        // The colour the screen had asked for comes back first; the picked one follows.
        idleUntil(() -> "16711680".equals(mEarbuds.get("TWS-RGB-BREATH")) && "# FF0000".equals(text(lighting, R.id.color_text)));
        assertEquals(0xFF0000, MMKVUtils.sDetailInfo.effectionColor_0.get());

        // The first free swatch adds the colour shown.
        click(((ViewGroup) lighting.findViewById(R.id.top_5)).getChildAt(1));
        // The saved list holds "#FF0000" without the space the on-screen label has.
        assertEquals("[#FF0000]", MMKVUtils.getLocalBreathColorList().toString());
    }

    @Test
    public void withoutEarbudsTheSeekBarSnapsBack() {
        // No connect() here, so no earbuds are present, and the dragged value does not stick.
        MMKVUtils.sDetailInfo.lighting_effect_interval.set(5);
        TwsLightingListActivity activity = open(TwsLightingListActivity.class, null);
        IndicatorSeekBar bar = activity.findViewById(R.id.lighting_effect_interval);
        drag(bar, 0);
        // The bar returns to 5 and the stored value stays at 5.
        assertEquals(5, bar.getProgress());
        assertEquals(5, MMKVUtils.sDetailInfo.lighting_effect_interval.get());
    }
}
