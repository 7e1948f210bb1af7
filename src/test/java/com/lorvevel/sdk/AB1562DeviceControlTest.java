package com.lorvevel.sdk;

import static com.lorvevel.sdk.SdkConnection.change;
import static com.lorvevel.sdk.SdkConnection.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.RaceEarbuds;

/** LorvevelSDK's device control for stand-in earbuds reporting an AB1562 chip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1562DeviceControlTest {
    RaceEarbuds mEars;
    LorvevelDeviceControl mControl;

    @Before
    public void connect() throws Exception {
        mEars = SdkConnection.connect("AB1562", true);
        mControl = LorvevelSDK.getInst().getLorvevelDeviceControl();
    }

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void batteryOfBothEarbudsAndAncSetThenGet() throws Exception {
        mEars.mmi.battery[1] = 44;
        LorvevelBatteryInfo battery = (LorvevelBatteryInfo) read(mControl::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(80, battery.getMasterLevel());
        assertEquals(44, battery.getSlaveLevel());

        LorvevelAncSettings settings = new LorvevelAncSettings();
        settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal());
        settings.setGain(1.5);
        change(l -> mControl.setAncSetting(settings, false, l), LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(10, mEars.mmi.ancFilter);
        // A gain of 1.5 is stored as 150, that is 1.5 × 100.
        assertEquals(150, mEars.mmi.passThruGain);
        LorvevelAncSettings got = ((List<LorvevelAncSettings>) read(mControl::getAncSetting, LorvevelStatusCode.STATUS_SUCCESS)).get(0);
        assertEquals(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal(), got.getFilter());
        // Reading the setting back turns the stored 150 into 1.5 again, checked to within 0.001.
        assertEquals(1.5, got.getGain(), 0.001);
    }

    @Test
    public void sealingPerSideAndQueuedToggles() throws Exception {
        mEars.mmi.sealing[0] = 80;
        mEars.mmi.sealing[1] = 60;
        LorvevelSealingInfo sealing = (LorvevelSealingInfo) read(mControl::getSealingStatus, LorvevelStatusCode.STATUS_SUCCESS);
        // The agent is the right earbud.
        assertEquals(80, field(sealing, "mRightSealing"));
        assertEquals(60, field(sealing, "mLeftSealing"));

        // change returns the value the listener received, which here is the status that was set,
        // 3.
        assertEquals(3, change(l -> mControl.setMultiAIStatus(3, l), LorvevelStatusCode.STATUS_SUCCESS));
        assertEquals(3, read(mControl::getMultiAIStatus, LorvevelStatusCode.STATUS_SUCCESS));

        change(l -> mControl.setFindMyBuds(1, 3, l), LorvevelStatusCode.STATUS_SUCCESS);
        Object buds = read(mControl::getFindMyBuds, LorvevelStatusCode.STATUS_SUCCESS);
        // setFindMyBuds(1, 3) stores 1 as the target channel and 3 as the behaviour.
        assertEquals(1, field(buds, "mTargetDeviceChannel"));
        assertEquals(3, field(buds, "mBehavior"));
    }

    @Test
    public void gesturesAreSetOnTheSideThatHoldsThem() throws Exception {
        change(l -> mControl.setGestureStatus(Arrays.asList(new LorvevelGestureSettings(2, 60), new LorvevelGestureSettings(5, 65)), l),
                LorvevelStatusCode.STATUS_SUCCESS);
        // Even gestures are the right earbud's (the agent), odd ones the left's.
        assertEquals(Integer.valueOf(60), mEars.mmi.keyMap.get(0).get(2));
        assertEquals(Integer.valueOf(65), mEars.mmi.keyMap.get(1).get(5));
        List<LorvevelGestureSettings> got = (List<LorvevelGestureSettings>) read(l -> mControl.getGestureStatus(5, l), LorvevelStatusCode.STATUS_SUCCESS);
        // Reading gesture 5 returns the action that was set on the left earbud, 65.
        assertEquals(65, got.get(0).getActionId());
    }

    @Test
    public void shareModeIsLeftFromItsSideAndADeviceLinkEndsWithItsPushedState() throws Exception {
        change(l -> mControl.setShareMode((byte) 2, l), LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(2, mEars.mmi1562.shareMode);
        // Asking for the state the earbuds are in sends nothing.
        change(l -> mControl.setShareMode((byte) 2, l), LorvevelStatusCode.STATUS_CANCEL);
        assertEquals(1, Collections.frequency(mEars.receivedIds, 0x2D31));
        change(l -> mControl.setShareMode((byte) 0, l), LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(0, mEars.mmi1562.shareMode);

        read(mControl::getLinkHistory, LorvevelStatusCode.STATUS_SUCCESS);
        byte[] tablet = mEars.mmi1562.links.get(1).address;
        LorvevelLinkDeviceStatus link = (LorvevelLinkDeviceStatus) change(l -> mControl.setDeviceLink(tablet, 1, l), LorvevelStatusCode.STATUS_SUCCESS);
        // Arrays.toString compares the addresses by content rather than as array references.
        assertEquals(Arrays.toString(tablet), Arrays.toString(link.getAddress()));
        assertTrue(new String(link.getName(), StandardCharsets.UTF_8).startsWith("Tablet B"));
        assertEquals(1, mEars.mmi1562.links.get(1).status);
    }

    @Test
    public void refusedAndUnansweredCommandsEndTheFlowAndTheNextOneRuns() throws Exception {
        mEars.failingIds.add(0x2D1A);
        read(mControl::getAutoPlayPauseStatus, LorvevelStatusCode.STATUS_FAIL);
        mEars.failingIds.clear();
        mEars.silent = true;
        // With no reply at all, the read ends with STATUS_TIMEOUT.
        read(mControl::getSmartSwitchStatus, LorvevelStatusCode.STATUS_TIMEOUT);
        mEars.silent = false;
        change(l -> mControl.setSmartSwitchStatus(0, l), LorvevelStatusCode.STATUS_FAIL);
        change(l -> mControl.setEnvironmentDetectionStatus(2, l), LorvevelStatusCode.STATUS_FAIL);
        // After the refused and unanswered commands, a set still succeeds and returns the new
        // value, 2, which the next read confirms.
        assertEquals(2, change(l -> mControl.setSmartSwitchStatus(2, l), LorvevelStatusCode.STATUS_SUCCESS));
        assertEquals(2, read(mControl::getSmartSwitchStatus, LorvevelStatusCode.STATUS_SUCCESS));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException if the name is not declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
