package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BluetoothUtils;
import com.king.view.splitedittext.SplitEditText;
import com.meldero.am.color.ColorPickerView;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.blankm.widget.IndicatorSeekBar;
import standin.StandInEarbuds;

/** Screens reached while the stand-in earbuds are connected: the laboratory, the lighting interval and colour. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedScreensTest {
    private StandInEarbuds mEarbuds;

    @Before
    public void setUp() {
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        CommonUtils.sLastClickTime = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (mEarbuds != null) {
            // The pages' queued reads get their answers before the earbuds go.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            mEarbuds.stop();
        }
        BleManager.getInstance().disconnectAllDevice();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        mEarbuds = new StandInEarbuds(RuntimeEnvironment.getApplication(), "Buds", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01").start();
        TwsListItemBean bean = new TwsListItemBean(mEarbuds.getBleDevice(), -50, mEarbuds.scanRecord(), 0);
        bean.id.set(bean.getMac());
        bean.newName.set("Buds");
        CommonUtils.connect(null, bean, false, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()), null);
        idleUntil(() -> !CommonUtils.isDisConnect() && mEarbuds.getReceived().size() >= 10);
    }

    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(View view) {
        CommonUtils.sLastClickTime = 0;
        view.performClick();
    }

    @Test
    public void settingsOpenTheLaboratoryWhoseEnterWantsTheWholeCode() {
        connect();
        TwsSettingActivity settings = Robolectric.buildActivity(TwsSettingActivity.class).setup().get();
        settings.editLaboratory();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EnterLaboratoryActivity.class.getName(), intent.getComponent().getClassName());

        EnterLaboratoryActivity lab = Robolectric.buildActivity(EnterLaboratoryActivity.class, intent).setup().get();
        SplitEditText code = lab.findViewById(R.id.splitEditText);
        View hint = lab.findViewById(R.id.hint_text2);
        code.setText("123");
        click(lab.findViewById(R.id.add_tws));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(shadowOf(lab).getNextStartedActivity());

        code.setText("12345678");
        assertEquals("123456", code.getText().toString());
        click(lab.findViewById(R.id.add_tws));
        assertEquals(TwsSettingSoundActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());

        click(((ViewGroup) lab.findViewById(R.id.header_layout)).getChildAt(0));
        assertTrue(lab.isFinishing());
    }

    private static void drag(IndicatorSeekBar bar, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void theIntervalDraggedOnTheSeekBarGoesToTheEarbuds() {
        connect();
        MMKVUtils.sDetailInfo.lighting_effect_interval.set(5);
        TwsLightingListActivity activity = Robolectric.buildActivity(TwsLightingListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IndicatorSeekBar bar = activity.findViewById(R.id.lighting_effect_interval);
        assertEquals(5, bar.getProgress());

        drag(bar, bar.getWidth());
        assertEquals(100, bar.getProgress());
        assertEquals(100, MMKVUtils.sDetailInfo.lighting_effect_interval.get());
        idleUntil(() -> mEarbuds.getReceived().contains("{\"TWS-RGB-MODULE\":100}"));
    }

    @Test
    public void aTouchOnTheColourPickerGoesToTheEarbuds() {
        connect();
        MMKVUtils.sDetailInfo.effection.set(0);
        TwsLightingListActivity list = Robolectric.buildActivity(TwsLightingListActivity.class).setup().get();
        list.clickLight(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TwsSettingLightingActivity.class.getName(), intent.getComponent().getClassName());
        TwsSettingLightingActivity lighting = Robolectric.buildActivity(TwsSettingLightingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ColorPickerView picker = lighting.findViewById(R.id.color_picker_view);
        long t = SystemClock.uptimeMillis();
        // Dragged from the middle out past the rim at 3 o'clock: pure red.
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, picker.getWidth() + 20, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, picker.getWidth() + 20, y, 0));
        assertEquals("# FF0000", ((TextView) lighting.findViewById(R.id.color_text)).getText().toString());
        idleUntil(() -> mEarbuds.getReceived().contains("{\"TWS-RGB-BREATH\":16711680}"));
        assertEquals(0xFF0000, MMKVUtils.sDetailInfo.effectionColor_0.get());
    }

    @Test
    public void withoutEarbudsTheSeekBarSnapsBack() {
        MMKVUtils.sDetailInfo.lighting_effect_interval.set(5);
        TwsLightingListActivity activity = Robolectric.buildActivity(TwsLightingListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IndicatorSeekBar bar = activity.findViewById(R.id.lighting_effect_interval);
        drag(bar, 0);
        assertEquals(5, bar.getProgress());
        assertEquals(5, MMKVUtils.sDetailInfo.lighting_effect_interval.get());
    }
}
