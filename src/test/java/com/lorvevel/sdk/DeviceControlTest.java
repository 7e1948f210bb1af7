package com.lorvevel.sdk;

import static com.lorvevel.sdk.SdkConnection.change;
import static com.lorvevel.sdk.SdkConnection.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.RaceEarbuds;

/**
 * Device control of the AB155x, AB1568 and AB158x families as a caller uses it: LorvevelSDK
 * connects to stand-in earbuds reporting the chip, and each call's result comes back through its
 * listener from the earbuds' state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlTest {
    /**
     * Earbuds of the latest connect; tests write their mmi fields after connecting and before the
     * call that should see them, and read them back after a set.
     */
    RaceEarbuds mEars;

    @After
    public void tearDown() {
        // Runs after every test so the next test's init starts with no session; within a test,
        // connect does the destroying between connections.
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void batteryOfEachFamilyComesFromTheEarbuds() throws Exception {
        // Each pass reconnects, so the battery values below land on the new earbuds rather than
        // those of the previous chip.
        for (String chip : new String[]{"AB1552", "AB1568", "AB1585"}) {
            LorvevelDeviceControl control = connect(chip);
            mEars.mmi.battery[0] = 55;
            mEars.mmi.battery[1] = 44;
            // 55 was put at index 0 and 44 at index 1, so index 0 must come back as the master
            // level and index 1 as the slave level.
            LorvevelBatteryInfo battery = (LorvevelBatteryInfo) read(control::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS);
            assertEquals(chip, 55, battery.getMasterLevel());
            assertEquals(chip, 44, battery.getSlaveLevel());
        }
    }

    @Test
    public void ancSetThenGetMapsTheFilterOfEachFamily() throws Exception {
        // PassThrough2 is device filter 6 on AB155x and 10 on AB1568 / AB158x.
        String[] chips = {"AB1552", "AB1568", "AB1585"};
        // Kept in step with chips: the UI ordinal goes in, the earbuds must hold the family's
        // device number, and the get must map it back to the same UI ordinal.
        int[] deviceFilters = {6, 10, 10};
        for (int i = 0; i < chips.length; i++) {
            LorvevelDeviceControl control = connect(chips[i]);
            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal());
            settings.setGain(0.8);
            // false here; the next test passes true and checks the stored NV record instead.
            change(l -> control.setAncSetting(settings, false, l), LorvevelStatusCode.STATUS_SUCCESS);
            assertEquals(chips[i], deviceFilters[i], mEars.mmi.ancFilter);

            List<LorvevelAncSettings> got = (List<LorvevelAncSettings>) read(control::getAncSetting, LorvevelStatusCode.STATUS_SUCCESS);
            assertEquals(LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal(), got.get(0).getFilter());
            assertEquals(0.8, got.get(0).getGain(), 0.001);
        }
    }

    @Test
    public void ancSavedOnAB155xKeepsTheRecordsOtherBits() throws Exception {
        LorvevelDeviceControl control = connect("AB1552");
        LorvevelAncSettings settings = new LorvevelAncSettings();
        settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal());
        settings.setGain(1.5);
        // With true the setting also reaches the earbuds' nv map. Byte 0 becomes 0x10 | 0x01 = 17,
        // and the gain 1.5 x 100 = 150 prints as the signed Java byte -106 (150 - 256).
        change(l -> control.setAncSetting(settings, true, l), LorvevelStatusCode.STATUS_SUCCESS);
        // NV byte 0 was 0x10: the on bit is added, the filter and gain x100 follow.
        assertEquals("[17, 2, -106, 0, 0, 0]", Arrays.toString(mEars.mmi.nv.get(0xE18C)));
    }

    @Test
    public void gestureSetThenGetKeepsTheOtherGestures() throws Exception {
        for (String chip : new String[]{"AB1568", "AB1585"}) {
            LorvevelDeviceControl control = connect(chip);
            // Reads every gesture (id 255) before changing one; the later read of 255 checks what
            // the single set left behind.
            read(l -> control.getGestureStatus(255, l), LorvevelStatusCode.STATUS_SUCCESS);
            change(l -> control.setGestureStatus(Collections.singletonList(new LorvevelGestureSettings(1, 99)), l),
                    LorvevelStatusCode.STATUS_SUCCESS);

            List<LorvevelGestureSettings> got = (List<LorvevelGestureSettings>) read(l -> control.getGestureStatus(255, l), LorvevelStatusCode.STATUS_SUCCESS);
            // Eight entries after setting only gesture 1 show the other gestures were kept.
            assertEquals(chip, 8, got.size());
            List<LorvevelGestureSettings> one = (List<LorvevelGestureSettings>) read(l -> control.getGestureStatus(1, l), LorvevelStatusCode.STATUS_SUCCESS);
            // Reading id 1 alone gives a one-entry list whose action is the 99 just set.
            assertEquals(chip, 99, one.get(0).getActionId());
            // Gesture 1 is odd, so the left earbud (the partner, as the agent is right) holds it.
            assertEquals(chip, Integer.valueOf(99), mEars.mmi.keyMap.get(1).get(1));

            // Resetting the left side (odd ids) brings its factory actions back.
            change(l -> control.resetGestureStatus(253, l), LorvevelStatusCode.STATUS_SUCCESS);
            one = (List<LorvevelGestureSettings>) read(l -> control.getGestureStatus(1, l), LorvevelStatusCode.STATUS_SUCCESS);
            // 11 is the action the earbuds report for gesture 1 after the reset, replacing the 99.
            assertEquals(chip, 11, one.get(0).getActionId());
        }
    }

    @Test
    public void ab1568ModuleSettingsRoundTrip() throws Exception {
        LorvevelDeviceControl control = connect("AB1568");
        // Level 300 travels as a short and must come back unchanged through getSidetoneState.
        change(l -> control.setSidetoneState(new LorvevelSidetoneInfo(true, (short) 300), l), LorvevelStatusCode.STATUS_SUCCESS);
        LorvevelSidetoneInfo sidetone = (LorvevelSidetoneInfo) read(control::getSidetoneState, LorvevelStatusCode.STATUS_SUCCESS);
        assertTrue(sidetone.isOn());
        assertEquals(300, sidetone.getLevel());

        change(l -> control.setTouchStatus(0, l), LorvevelStatusCode.STATUS_SUCCESS);
        // Touch status 0 is taken on AB1568; 2 is refused, as
        // aSetToAValueItDoesNotTakeFailsAndTheNextFlowRuns checks.
        assertEquals(0, read(control::getTouchStatus, LorvevelStatusCode.STATUS_SUCCESS));

        change(l -> control.setAutoPowerOffStatus(5, l), LorvevelStatusCode.STATUS_SUCCESS);
        // The API value 5 reaches the earbuds as 5 x 60 = 300 seconds, and the get converts it
        // back to 5.
        assertEquals(300, mEars.mmi.autoPowerOffSeconds);
        assertEquals(5, read(control::getAutoPowerOffStatus, LorvevelStatusCode.STATUS_SUCCESS));
    }

    @Test
    public void deviceNameSetThenDeviceInfo() throws Exception {
        for (String chip : new String[]{"AB1552", "AB1585"}) {
            // connect(chip) keeps the partner present, so device info lists two devices: the first
            // carries the new name, the second the firmware version the earbuds report.
            LorvevelDeviceControl control = connect(chip);
            change(l -> control.setDeviceName("My Buds", l), LorvevelStatusCode.STATUS_SUCCESS);
            List<LorvevelDevice> devices = (List<LorvevelDevice>) read(control::getDeviceInfo, LorvevelStatusCode.STATUS_SUCCESS);
            assertEquals(chip, 2, devices.size());
            assertEquals(chip, "My Buds", devices.get(0).getDeviceName());
            assertEquals(chip, "1.0.0", devices.get(1).getFirmwareVer());
        }
    }

    @Test
    public void environmentDetectionStatusGatesTheInfoQuery() throws Exception {
        LorvevelDeviceControl control = connect("AB1568");
        mEars.mmi.environmentDetectionError = 1;
        // With error 1 the read fails with this message as its content, and a count of 0 shows id
        // 0x2F06 never reached the earbuds, so the flow ended before that request.
        assertEquals("Please turn on ANC.", read(control::getEnvironmentDetectionInfo, LorvevelStatusCode.STATUS_FAIL));
        assertEquals(0, Collections.frequency(mEars.receivedIds, 0x2F06));

        mEars.mmi.environmentDetectionError = 0;
        // Clearing the error lets the same call run through to a result.
        assertNotNull(read(control::getEnvironmentDetectionInfo, LorvevelStatusCode.STATUS_SUCCESS));
    }

    @Test
    public void ancUserTriggerNeedsAParameterFileOfItsVersion() throws Exception {
        LorvevelDeviceControl control = connect("AB1568");
        // The temporary directory is the input path that holds ut_para.txt; output goes to its out
        // subdirectory.
        File dir = Files.createTempDirectory("ut").toFile();
        LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
        settings.setInputPath(dir.getPath());
        settings.setOutputPath(new File(dir, "out").getPath());

        Files.write(new File(dir, "ut_para.txt").toPath(), "version=2\nfilter=3\n".getBytes());
        // version=2 ends the flow as STATUS_CANCEL, with content naming the version error.
        assertTrue(((String) change(l -> control.startAncUserTrigger(settings, l), LorvevelStatusCode.STATUS_CANCEL)).contains("version error"));

        // Both earbuds measure; the result completes once the second one has reported.
        Files.write(new File(dir, "ut_para.txt").toPath(), "version=1\nfilter=3\n".getBytes());
        // The same settings object is reused; only the file's version line changed to 1.
        LorvevelAncUserTriggerSettings result = (LorvevelAncUserTriggerSettings) change(l -> control.startAncUserTrigger(settings, l), LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(-3, result.getLeftAncOffset());
        assertEquals(-3, result.getRightAncOffset());
        assertEquals(4, result.getRightAncData().length);
    }

    @Test
    public void withoutPartnerTheAgentsReplyCompletesTheReadAndRefusedOrUnansweredReadsEndTheFlow() throws Exception {
        // The earbuds report no partner for this connection.
        LorvevelDeviceControl control = connect("AB1568", false);
        LorvevelBatteryInfo battery = (LorvevelBatteryInfo) read(control::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS);
        assertEquals(80, battery.getMasterLevel());
        assertEquals(-1, battery.getSlaveLevel());
        // The id was received once: the agent's single reply completed the read.
        assertEquals(1, Collections.frequency(mEars.receivedIds, 0x2D03));

        // A refused answer to that id gives STATUS_FAIL; with silent set, no answer comes and the
        // read ends with STATUS_TIMEOUT. Each condition is cleared before the next read.
        mEars.failingIds.add(0x2D03);
        read(control::getBatteryInfo, LorvevelStatusCode.STATUS_FAIL);
        mEars.failingIds.clear();
        mEars.silent = true;
        read(control::getBatteryInfo, LorvevelStatusCode.STATUS_TIMEOUT);
        mEars.silent = false;
        // A normal read afterwards succeeds, so neither ending left the control stuck.
        assertNotNull(read(control::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS));
    }

    @Test
    public void aSetToAValueItDoesNotTakeFailsAndTheNextFlowRuns() throws Exception {
        LorvevelDeviceControl control = connect("AB1552");
        // Smart switch value 0 is refused on AB1552 and comes back as STATUS_FAIL through
        // onChanged.
        change(l -> control.setSmartSwitchStatus(0, l), LorvevelStatusCode.STATUS_FAIL);
        assertNotNull(read(control::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS));

        // connect destroys the AB1552 session before opening this one.
        LorvevelDeviceControl ab1568 = connect("AB1568");
        change(l -> ab1568.setTouchStatus(2, l), LorvevelStatusCode.STATUS_FAIL);
        change(l -> ab1568.setAdvancedPassthroughStatus(2, l), LorvevelStatusCode.STATUS_FAIL);
        change(l -> ab1568.setEnvironmentDetectionStatus(2, l), LorvevelStatusCode.STATUS_FAIL);
        // After three refused sets in a row, the next read still completes.
        assertNotNull(read(ab1568::getBatteryInfo, LorvevelStatusCode.STATUS_SUCCESS));
    }

    LorvevelDeviceControl connect(String chip) throws Exception {
        // Most tests want the partner present.
        return connect(chip, true);
    }

    /** Connects over SPP as a caller does; the connector has built the control by then. */
    LorvevelDeviceControl connect(String chip, boolean partnerExisting) throws Exception {
        // Destroys only when this test has already connected; before the first connect, the
        // previous test's tearDown has done it.
        if (mEars != null) {
            LorvevelSDK.getInst().destroy();
        }
        // Returns once the link has settled, so the control fetched next is the one the connector
        // built for this link.
        mEars = SdkConnection.connect(chip, partnerExisting);
        return LorvevelSDK.getInst().getLorvevelDeviceControl();
    }
}
