package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;

/** LorvevelSDK's device control for stand-in earbuds reporting an AB1562 chip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1562DeviceControlTest {
    static final String ADDR = "00:11:22:33:44:63";

    /** Each result as "onRead|onChanged STATUS", then its message. */
    final BlockingQueue<Object> mResults = new LinkedBlockingQueue<>();
    final LorvevelDeviceListener mListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            mResults.add("onRead " + code);
            mResults.add(msg);
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            mResults.add("onChanged " + code);
            mResults.add(msg);
        }
    };
    LorvevelDeviceListener mGlobal;
    RaceEarbuds mEars;

    LorvevelDeviceControl connect() throws Exception {
        mEars = new RaceEarbuds(ADDR);
        mEars.chipName = "AB1562";
        mEars.startSpp();
        final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        LorvevelSDK.getInst().init(RuntimeEnvironment.getApplication());
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onDataReceived(LorvevelBaseMsg msg) {
            }
        });
        // The connector asks for the TWS state once connected; its result reaches the global
        // listeners, and the control exists from then on.
        final BlockingQueue<Object> twsStates = new LinkedBlockingQueue<>();
        mGlobal = new LorvevelDeviceListener() {
            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                if (msg.getMsgID() == LorvevelMessageID.TWS_STATUS)
                    twsStates.add(msg.getMsgContent());
            }

            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            }
        };
        SDKBaseControl.registerGlobalListener(mGlobal);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device);
        assertEquals(LorvevelConnector.CONNECTING, (int) statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(LorvevelConnector.CONNECTED, (int) statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(true, twsStates.poll(5, TimeUnit.SECONDS));
        return LorvevelSDK.getInst().getLorvevelDeviceControl();
    }

    @After
    public void tearDown() {
        SDKBaseControl.unregisterGlobalListener(mGlobal);
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void batteryOfBothEarbudsAndAncSetThenGet() throws Exception {
        LorvevelDeviceControl control = connect();
        mEars.mmi.battery[1] = 44;
        control.getBatteryInfo(mListener);
        assertEquals("onRead STATUS_SUCCESS", next());
        LorvevelBatteryInfo battery = (LorvevelBatteryInfo) ((LorvevelBaseMsg) next()).getMsgContent();
        assertEquals(80, battery.getMasterLevel());
        assertEquals(44, battery.getSlaveLevel());

        LorvevelAncSettings settings = new LorvevelAncSettings();
        settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal());
        settings.setGain(1.5);
        control.setAncSetting(settings, false, mListener);
        assertEquals("onChanged STATUS_SUCCESS", next());
        next();
        assertEquals(10, mEars.mmi.ancFilter);
        assertEquals(150, mEars.mmi.passThruGain);
        control.getAncSetting(mListener);
        assertEquals("onRead STATUS_SUCCESS", next());
        List<?> got = (List<?>) ((LorvevelAncStatusMsg) next()).getMsgContent();
        LorvevelAncSettings read = (LorvevelAncSettings) got.get(0);
        assertEquals(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal(), read.getFilter());
        assertEquals(1.5, read.getGain(), 0.001);
    }

    @Test
    public void sealingPerSideAndQueuedToggles() throws Exception {
        LorvevelDeviceControl control = connect();
        mEars.mmi.sealing[0] = 80;
        mEars.mmi.sealing[1] = 60;
        control.getSealingStatus(mListener);
        assertEquals("onRead STATUS_SUCCESS", next());
        LorvevelSealingInfo sealing = (LorvevelSealingInfo) ((LorvevelBaseMsg) next()).getMsgContent();
        // The agent is the right earbud.
        assertEquals(80, field(sealing, "mRightSealing"));
        assertEquals(60, field(sealing, "mLeftSealing"));

        control.setMultiAIStatus(3, mListener);
        assertEquals("onChanged STATUS_SUCCESS", next());
        assertEquals(3, ((LorvevelBaseMsg) next()).getMsgContent());
        control.getMultiAIStatus(mListener);
        assertEquals("onRead STATUS_SUCCESS", next());
        assertEquals(3, ((LorvevelBaseMsg) next()).getMsgContent());

        control.setFindMyBuds(1, 3, mListener);
        assertEquals("onChanged STATUS_SUCCESS", next());
        next();
        control.getFindMyBuds(mListener);
        assertEquals("onRead STATUS_SUCCESS", next());
        Object buds = ((LorvevelBaseMsg) next()).getMsgContent();
        assertEquals(1, field(buds, "mTargetDeviceChannel"));
        assertEquals(3, field(buds, "mBehavior"));
    }

    Object next() throws InterruptedException {
        Object result = mResults.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
