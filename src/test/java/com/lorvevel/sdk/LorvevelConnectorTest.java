package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.RaceEarbuds;

/** LorvevelSDK connects to the stand-in earbuds and identifies their chip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvevelConnectorTest {
    static final String ADDR = SdkConnection.ADDR;

    LorvevelConnector mConnector;
    /** Index in SdkConnection.sLink (the connector's statuses and TWS results) of the next one. */
    int mNext;

    /**
     * sLink is static, so it is cleared here or it would carry the previous test's events. JUnit
     * makes a new instance for each test, so mNext starts at 0 against the emptied list.
     */
    @Before
    public void setUp() {
        SdkConnection.sLink.clear();
        SDKBaseControl.registerGlobalListener(SdkConnection.TWS_LISTENER);
        LorvevelSDK.getInst().init(RuntimeEnvironment.getApplication());
        mConnector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        mConnector.registerConnectionListener(SdkConnection.LINK_LISTENER);
    }

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void sppConnectIdentifiesTheChipAndDisconnectEndsIt() throws Exception {
        // nvdmVersion 2 with AB1568 gives AB1568_V3; the last block of
        // chipNameAndNvdmVersionPickTheChipType shows that version 1 gives AB1568.
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        ears.chipName = "AB1568";
        ears.nvdmVersion = 2;

        // Passes the SPP UUID explicitly; the other tests use the overload without one.
        mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP), new ConnectionUUID(UuidTable.LORVEVEL_SPP_UUID));

        assertEquals(LorvevelConnector.CONNECTING, next());
        assertConnected("");
        assertEquals(ChipType.AB1568_V3, LorvevelSDK.getInst().getChipType());
        assertEquals(DeviceType.EARBUDS, LorvevelSDK.getInst().getDeviceType());

        mConnector.disconnect();
        // A disconnect the caller asks for reports DISCONNECTING, then DISCONNECTED.
        assertEquals(LorvevelConnector.DISCONNECTING, next());
        assertEquals(LorvevelConnector.DISCONNECTED, next());
    }

    @Test
    public void bleConnectIdentifiesTheChip() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startGatt();
        ears.chipName = "AB1585";
        // deviceType 0 comes out as HEADSET; the SPP test left it unset and got EARBUDS.
        ears.deviceType = 0;

        mConnector.connect(device(ConnectionProtocol.PROTOCOL_BLE));

        assertEquals(LorvevelConnector.CONNECTING, next());
        assertConnected("");
        assertEquals(ChipType.AB158x, LorvevelSDK.getInst().getChipType());
        assertEquals(DeviceType.HEADSET, LorvevelSDK.getInst().getDeviceType());
    }

    @Test
    public void chipNameAndNvdmVersionPickTheChipType() throws Exception {
        // LinkedHashMap keeps insertion order, so the cases run in the listed order. Lower case
        // ("ab1562" gives AB1562), _DUAL_CHIP names and MT names are covered.
        Map<String, ChipType> expected = new LinkedHashMap<>();
        expected.put("AB1562E", ChipType.AB1562E);
        expected.put("ab1562", ChipType.AB1562);
        expected.put("AB1565_DUAL_CHIP", ChipType.AB1565_DUAL_V3);
        expected.put("AB1568_DUAL_CHIP", ChipType.AB1568_DUAL_V3);
        expected.put("AB1585_DUAL_CHIP", ChipType.AB158x_DUAL);
        expected.put("MT2833", ChipType.AB158x);
        expected.put("MT2811", ChipType.AB1568_V3);
        expected.put("AB1571_DUAL_CHIP", ChipType.AB157x_DUAL);
        expected.put("AB1552", ChipType.AB155x);
        RaceEarbuds ears = new RaceEarbuds(ADDR);
        ears.nvdmVersion = 2;
        for (Map.Entry<String, ChipType> entry : expected.entrySet()) {
            ears.chipName = entry.getKey();
            // Started again on each pass, since the previous pass disconnected.
            ears.startSpp();
            mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP));
            assertEquals(LorvevelConnector.CONNECTING, next());
            // The chip name is the label, so a failure names its case.
            assertConnected(entry.getKey());
            assertEquals(entry.getKey(), entry.getValue(), LorvevelSDK.getInst().getChipType());
            mConnector.disconnect();
            assertEquals(LorvevelConnector.DISCONNECTING, next());
            assertEquals(LorvevelConnector.DISCONNECTED, next());
        }

        // The same name AB1568 with nvdmVersion 1 must give AB1568 rather than AB1568_V3.
        ears.nvdmVersion = 1;
        ears.chipName = "AB1568";
        ears.startSpp();
        mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP));
        assertEquals(LorvevelConnector.CONNECTING, next());
        assertConnected("");
        assertEquals(ChipType.AB1568, LorvevelSDK.getInst().getChipType());
    }

    @Test
    public void failedOrUnansweredHandshakeReportsInitFailedAndDisconnects() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        // Refusing the NVDM version request fails the handshake: INITIALIZATION_FAILED, after
        // which the connector disconnects on its own.
        ears.failingIds.add(LorvevelCommonMgr.RACE_ID_GET_NVDM_VERSION);

        mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP));
        assertEquals(LorvevelConnector.CONNECTING, next());
        assertEquals(LorvevelConnector.INITIALIZATION_FAILED, next());
        assertEquals(LorvevelConnector.DISCONNECTING, next());
        assertEquals(LorvevelConnector.DISCONNECTED, next());

        ears.failingIds.clear();
        // With no answer at all the handshake also reports INITIALIZATION_FAILED; the statuses
        // after it are not checked.
        ears.silent = true;
        ears.startSpp();
        mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP));
        assertEquals(LorvevelConnector.CONNECTING, next());
        assertEquals(LorvevelConnector.INITIALIZATION_FAILED, next());
    }

    @Test
    public void earbudsDroppingTheLinkReportDisconnected() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        mConnector.connect(device(ConnectionProtocol.PROTOCOL_SPP));
        assertEquals(LorvevelConnector.CONNECTING, next());
        assertConnected("");

        // No DISCONNECTING comes before this DISCONNECTED, and the linker no longer counts the
        // address as connected.
        ears.dropLink();
        assertEquals(LorvevelConnector.DISCONNECTED, next());
        assertFalse(mConnector.getLorvevelLinker().isConnected(ADDR));
    }

    /**
     * Only address, name and preferred protocol are set; the protocol picks SPP or BLE for the
     * connect call.
     */
    LorvevelDevice device(ConnectionProtocol protocol) {
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setDeviceName("earbuds");
        device.setPreferredProtocol(protocol);
        return device;
    }

    /** CONNECTED starts the TWS query; its answer is awaited, so no request of this link is left in flight. */
    void assertConnected(String what) throws InterruptedException {
        // what only labels failures; it is empty where a test makes one connection.
        assertEquals(what, LorvevelConnector.CONNECTED, next());
        // This STATUS_SUCCESS is the TWS query result added by TWS_LISTENER, not a connector
        // status.
        assertEquals(what, LorvevelStatusCode.STATUS_SUCCESS, next());
        assertTrue(what, LorvevelSDK.getInst().isPartnerExisting());
    }

    /**
     * Returns entries strictly in arrival order; if none arrives within SdkConnection.WAIT_SECONDS
     * it fails, showing sLink.
     */
    Object next() throws InterruptedException {
        SdkConnection.idleUntil(SdkConnection.sLink, () -> SdkConnection.sLink.size() > mNext);
        return SdkConnection.sLink.get(mNext++);
    }
}
