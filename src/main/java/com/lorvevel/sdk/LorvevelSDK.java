/*
 * Acts as the single entry point that owns one connector and lazily builds chip-specific FOTA,
 * PEQ, common and device controls over it. Each getter picks a control from mChipType, builds it
 * on first use, and rebuilds it when the connector's current device has a different target
 * address. State changes in init, destroy, initControl, destroyMgr and the flow methods run under
 * one shared fair ReentrantLock. Flows are queued in a static queue and run one at a time: addFlow
 * starts runNextFlow when nothing is running, and execFlow passes each flow to the PEQ, common or
 * device control.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton facade of the Lorvevel SDK.<br>
 * It holds the connector, lazily creates the chip-specific device, FOTA, PEQ and common controls,
 * and runs queued flows one at a time.
 */
public class LorvevelSDK {
    /**
     * Created eagerly when the class loads, so getInst never returns null and needs no locking.
     */
    private static LorvevelSDK gSingletonInstance = new LorvevelSDK();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Set only by init; while it is null, every control getter returns null.
     */
    private LorvevelConnector mLorvevelConnector;
    /**
     * Stored by init but not read anywhere in this class.
     */
    private Context mCtx;

    private AB155xDeviceControl mAB155xDeviceControl; //null for first time, and set null to create another
    private AB155xFotaControl mAB155xFotaControl;
    private AB1562DeviceControl mAB1562DeviceControl;
    private AB1562FotaControl mAB1562FotaControl;
    private AB1568DeviceControl mAB1568DeviceControl;
    private AB1568FotaControl mAB1568FotaControl;
    private AB1568RelayFotaControl mAB1568RelayFotaControl;
    private AB158xDeviceControl mAB158xDeviceControl;
    private LorvevelCommonControl mLorvevelCommonControl; //for common cmd purpose
    private LorvevelPEQControl mLorvevelEQControl;

    String TAG = "LorvevelSDK";
    /**
     * Chosen by init and reset to UNKNOWN by initControl; both control getters switch on it, so a
     * type with no case yields a null control.
     */
    public ChipType mChipType = ChipType.UNKNOWN;
    /**
     * Nothing in this class assigns it, so it stays UNKNOWN unless other code changes it; the
     * field is public and is also exposed through getDeviceType.
     */
    public DeviceType mDeviceType = DeviceType.UNKNOWN;
    FotaStatus gFotaStatus = FotaStatus.STATUS_UNKNOWN;
    /**
     * These flags are package-private, so other classes in the package can set them; this class
     * only reads them, except that initControl clears gIsChipInitialized.
     */
    boolean gIsFotaRunning = false;
    boolean gIsRoleSwitching = false;
    boolean gIsPartnerExisting = false;
    /**
     * Gates the FOTA, PEQ and device control getters; the common control getter does not check it.
     */
    boolean gIsChipInitialized = false;
    boolean gIsAgentRightSideDevice = false;

    //private constructor
    private LorvevelSDK() {
    }

    /**
     * Get a singleton instance.
     *
     * @return inst
     */
    public static LorvevelSDK getInst() {
        return gSingletonInstance;
    }

    /**
     * Every locked method uses the same two-step pattern: an untimed tryLock, which takes a free
     * lock at once even though the lock is fair, then a timed tryLock that waits up to 3000 ms in
     * fair order. Because the lock is reentrant, a method can call another locked method while it
     * holds it.
     */
    static ReentrantLock gFairLocker = new ReentrantLock(true); //true: Fairness, at least

    /**
     * Initial setup for SDK singleton.
     *
     * @param ctx Android context
     */
    public void init(Context ctx) {
        gLogger.d(TAG, "function = init()");
        // UNKNOWN leaves every control getter's switch on its default branch until the chip type
        // is set again.
        init(ctx, ChipType.UNKNOWN);
    }

    /**
     * Initial setup for SDK singleton with chip type.
     *
     * @param ctx      Android context
     * @param chipType Lorvevel chip type
     */
    public void init(Context ctx, ChipType chipType) {
        gLogger.d(TAG, "function = init(): "+chipType);

        try {
            // If both attempts fail, the body is skipped and nothing changes; an interrupt during
            // the timed wait throws and is caught below.
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                mCtx = ctx;
                mChipType = chipType;
                // A new connector replaces the field without the old one being destroyed here.
                mLorvevelConnector = new LorvevelConnector(ctx);

                // Dropping these references makes each getter build a fresh control on its next
                // call; gIsChipInitialized is left as it was.
                mLorvevelCommonControl = null;
                mLorvevelEQControl = null;
                mAB155xFotaControl = null;
                mAB1562FotaControl = null;
                mAB1568FotaControl = null;
                mAB1568RelayFotaControl = null;

                mAB155xDeviceControl = null;
                mAB1562DeviceControl = null;
                mAB1568DeviceControl = null;
                mAB158xDeviceControl = null;
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // The lock is released only if this thread holds it, because unlocking a lock the
            // thread does not hold throws IllegalMonitorStateException.
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }
    }

    /**
     * Destroys the managers, the FOTA controls and the connector.
     */
    public void destroy() {
        gLogger.d(TAG, "function = destroy()");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // destroyMgr takes the same lock again, which is allowed because the lock is
                // reentrant; its own finally releases only that inner hold.
                destroyMgr();

                // The FOTA controls are destroyed but their fields keep the old objects, so a
                // later getter reuses them unless the device address changes.
                if (mAB155xFotaControl != null) {
                    mAB155xFotaControl.destroy();
                }
                if (mAB1562FotaControl != null) {
                    mAB1562FotaControl.destroy();
                }
                if (mAB1568FotaControl != null) {
                    mAB1568FotaControl.destroy();
                }
                if (mAB1568RelayFotaControl != null) {
                    mAB1568RelayFotaControl.destroy();
                }

                // If init was never called, this field is null; the resulting NullPointerException
                // is caught and logged, after the managers and FOTA controls above have already
                // been handled.
                mLorvevelConnector.destroy();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }
    }

    /**
     * Destroys the managers and resets the controls and the chip type so they are created again.
     */
    void initControl() {
        gLogger.d(TAG, "function = initMgr-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Unlike init, this destroys the managers before dropping the device, PEQ and
                // common controls; the FOTA controls are left untouched.
                destroyMgr();

                mLorvevelCommonControl = null; //for common cmd purpose
                mLorvevelEQControl = null;

                mAB155xDeviceControl = null;
                mAB1562DeviceControl = null;
                mAB1568DeviceControl = null;
                mAB158xDeviceControl = null;

                // After this, the FOTA, PEQ and device getters return null until other code sets a
                // chip type and marks the chip initialized again.
                mChipType = ChipType.UNKNOWN;
                gIsChipInitialized = false;
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = initMgr-end");
    }

    /**
     * Destroys the managers of the existing device, PEQ and common controls.
     */
    void destroyMgr() {
        gLogger.d(TAG, "function = destroyMgr-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Each control type owns a different set of managers: the AB1568 control has three
                // and the AB158x control has four. The same sets are destroyed when
                // getLorvevelDeviceControl rebuilds a control for a new device.
                if (mAB155xDeviceControl != null) {
                    mAB155xDeviceControl.getLorvevelMmiMgr().destroy();
                }
                if (mAB1562DeviceControl != null) {
                    mAB1562DeviceControl.getLorvevelMmiMgr().destroy();
                }
                if (mAB1568DeviceControl != null) {
                    mAB1568DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1568DeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB1568DeviceControl.getLorvevelAncMgr().destroy();
                }
                if (mAB158xDeviceControl != null) {
                    mAB158xDeviceControl.getLorvevelMmiMgr().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB158xDeviceControl.getLorvevelAncMgr().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr158x().destroy();
                }
                if (mLorvevelEQControl != null) {
                    mLorvevelEQControl.getLorvevelPeqMgr().destroy();
                }
                if (mLorvevelCommonControl != null) {
                    mLorvevelCommonControl.getLorvevelCommonMgr().destroy();
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = destroyMgr-end");
    }

    /**
     * To get the device connector.
     *
     * @return inst or null
     */
    public LorvevelConnector getLorvevelDeviceConnector() {
        return mLorvevelConnector;
    }

    /**
     * Compares the target address of the device a control was built for with that of the
     * connector's current device. For example, a control built for device X returns true once the
     * connector holds device Y, and the caller then rebuilds the control. Throws
     * NullPointerException if the connector has no device or the given device's address is null.
     */
    boolean isNewDevice(LorvevelDevice device) {
        LorvevelDevice lorvevelDevice = getLorvevelDeviceConnector().getDevice();
        return !device.getTargetAddr().equals(lorvevelDevice.getTargetAddr());
    }

    /**
     * To get the LorvevelFOTAControl instance to access device control for SDK.
     *
     * @return inst or null
     */
    public LorvevelFOTAControl getLorvevelFotaControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }
        // Returns null before any control is created, so a null result can mean either that there
        // is no connector or that the chip is not initialized.
        if (!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        // Each chip family maps to one cached field, and several enum values can share a case. For
        // example, AB1562E reuses the AB1562 control, and AB158x_DUAL gets the relay control built
        // with the extra argument 2.
        switch (mChipType) {
            case AB155x:
                if (mAB155xFotaControl == null) {
                    gLogger.d(TAG, "state = create AB155xFotaControl");
                    mAB155xFotaControl = new AB155xFotaControl(mLorvevelConnector);
                } else if (isNewDevice(mAB155xFotaControl.getDevice())) {
                    mAB155xFotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB155xFotaControl");
                    mAB155xFotaControl = new AB155xFotaControl(mLorvevelConnector);
                }
                return mAB155xFotaControl;

            case AB1562:
            case AB1562E:
                if (mAB1562FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1562FotaControl");
                    mAB1562FotaControl = new AB1562FotaControl(mLorvevelConnector);
                } else if (isNewDevice(mAB1562FotaControl.getDevice())) {
                    mAB1562FotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB1562FotaControl");
                    mAB1562FotaControl = new AB1562FotaControl(mLorvevelConnector);
                }
                return mAB1562FotaControl;

            case AB1568:
            case AB1568_V3:
                if (mAB1568FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(mLorvevelConnector);
                } else if (isNewDevice(mAB1568FotaControl.getDevice())) {
                    mAB1568FotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(mLorvevelConnector);
                }
                return mAB1568FotaControl;

            // This case shares mAB1568FotaControl with the AB1568 case. An instance already built
            // there, without the argument 2, is returned here unless the device address changes.
            case AB158x:
            case AB157x:
                if (mAB1568FotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(mLorvevelConnector, 2);
                } else if (isNewDevice(mAB1568FotaControl.getDevice())) {
                    mAB1568FotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB1568FotaControl");
                    mAB1568FotaControl = new AB1568FotaControl(mLorvevelConnector, 2);
                }
                return mAB1568FotaControl;

            // The dual variants use the relay FOTA control. AB1568_V3 above uses the plain AB1568
            // FOTA control, while getLorvevelDeviceControl maps it to the AB158x device control.
            case AB1565_DUAL:
            case AB1568_DUAL:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
                if (mAB1568RelayFotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568RelayFotaControl");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(mLorvevelConnector);
                } else if (isNewDevice(mAB1568RelayFotaControl.getDevice())) {
                    mAB1568RelayFotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB1568RelayFotaControl");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(mLorvevelConnector);
                }
                return mAB1568RelayFotaControl;

            // This case shares mAB1568RelayFotaControl with the dual case above, so whichever case
            // builds it first decides whether it was built with the argument 2.
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAB1568RelayFotaControl == null) {
                    gLogger.d(TAG, "state = create AB1568RelayFotaControl:2 pages");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(mLorvevelConnector, 2);
                } else if (isNewDevice(mAB1568RelayFotaControl.getDevice())) {
                    mAB1568RelayFotaControl.destroy();
                    gLogger.d(TAG, "state = create another AB1568RelayFotaControl:2 pages");
                    mAB1568RelayFotaControl = new AB1568RelayFotaControl(mLorvevelConnector, 2);
                }
                return mAB1568RelayFotaControl;

            // UNKNOWN and any chip type not listed above get no FOTA control.
            default:
                return null;
        }
    }

    /**
     * To get the PEQControl instance to access device control for SDK.
     *
     * @return inst or null
     */
    public PEQControl getLorvevelEQControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }
        if (!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        // A single PEQ control serves every chip type; the chip is told apart only by the name
        // passed to setChipType below.
        if (mLorvevelEQControl == null) {
            gLogger.d(TAG, "state = create LorvevelPEQControl");
            mLorvevelEQControl = new LorvevelPEQControl(getLorvevelDeviceConnector());
        } else if (isNewDevice(mLorvevelEQControl.getDevice())) {
            // Only the PEQ manager is destroyed before the control is replaced for the new device.
            mLorvevelEQControl.getLorvevelPeqMgr().destroy();
            gLogger.d(TAG, "state = create another LorvevelPEQControl");
            mLorvevelEQControl = new LorvevelPEQControl(getLorvevelDeviceConnector());
        }

        // Runs on every call, even when the control is reused, so the manager always holds the
        // current chip type's name.
        mLorvevelEQControl.getLorvevelPeqMgr().setChipType(mChipType.getName());

        return mLorvevelEQControl;
    }

    /**
     * To get the LorvevelDeviceControl instance to access device control for SDK.
     *
     * @return inst or null
     */
    public LorvevelDeviceControl getLorvevelDeviceControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }
        if (!gIsChipInitialized) {
            gLogger.d(TAG, "error = chip not initialized");
            return null;
        }

        // The grouping here differs from the FOTA getter. AB1565_DUAL and AB1568_DUAL share the
        // AB1568 device control. AB1568_V3, the 158x/157x chips and every V3 or 158x/157x dual
        // variant share the AB158x control.
        switch (mChipType) {
            case AB155x:
                if (mAB155xDeviceControl == null) {
                    gLogger.d(TAG, "state = create AB155xDeviceControl");
                    mAB155xDeviceControl = new AB155xDeviceControl(getLorvevelDeviceConnector());
                } else if (isNewDevice(mAB155xDeviceControl.getDevice())) {
                    // The managers of the replaced control are destroyed before the new control is
                    // built, so the old control holds no live managers once the field moves on.
                    mAB155xDeviceControl.getLorvevelMmiMgr().destroy();
                    gLogger.d(TAG, "state = create another AB155xDeviceControl");
                    mAB155xDeviceControl = new AB155xDeviceControl(getLorvevelDeviceConnector());
                }
                return mAB155xDeviceControl;

            case AB1562:
            case AB1562E:
                if (mAB1562DeviceControl == null) {
                    gLogger.d(TAG, "state = create AB1562DeviceControl");
                    mAB1562DeviceControl = new AB1562DeviceControl(getLorvevelDeviceConnector());
                } else if (isNewDevice(mAB1562DeviceControl.getDevice())) {
                    mAB1562DeviceControl.getLorvevelMmiMgr().destroy();
                    gLogger.d(TAG, "state = create another AB1562DeviceControl");
                    mAB1562DeviceControl = new AB1562DeviceControl(getLorvevelDeviceConnector());
                }
                return mAB1562DeviceControl;

            case AB1568:
            case AB1565_DUAL:
            case AB1568_DUAL:
                if (mAB1568DeviceControl == null) {
                    gLogger.d(TAG, "state = create AB1568DeviceControl");
                    mAB1568DeviceControl = new AB1568DeviceControl(getLorvevelDeviceConnector());
                } else if (isNewDevice(mAB1568DeviceControl.getDevice())) {
                    mAB1568DeviceControl.getLorvevelMmiMgr().destroy();
                    mAB1568DeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB1568DeviceControl.getLorvevelAncMgr().destroy();
                    gLogger.d(TAG, "state = create another AB1568DeviceControl");
                    mAB1568DeviceControl = new AB1568DeviceControl(getLorvevelDeviceConnector());
                }
                return mAB1568DeviceControl;

            case AB1568_V3:
            case AB158x:
            case AB157x:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAB158xDeviceControl == null) {
                    gLogger.d(TAG, "state = create AB158xDeviceControl");
                    mAB158xDeviceControl = new AB158xDeviceControl(getLorvevelDeviceConnector());
                } else if (isNewDevice(mAB158xDeviceControl.getDevice())) {
                    mAB158xDeviceControl.getLorvevelMmiMgr().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr1568().destroy();
                    mAB158xDeviceControl.getLorvevelAncMgr().destroy();
                    mAB158xDeviceControl.getLorvevelMmiMgr158x().destroy();
                    gLogger.d(TAG, "state = create another AB158xDeviceControl");
                    mAB158xDeviceControl = new AB158xDeviceControl(getLorvevelDeviceConnector());
                }
                return mAB158xDeviceControl;

            // UNKNOWN and unlisted chip types return null; execFlow's device branch relies on that
            // value through getBaseDeviceControl.
            default:
                return null;
        }
    }

    /**
     * To get the LorvevelDeviceControl base-instance to access device control for SDK.
     *
     * @return inst or null
     */
    public SDKBaseControl getBaseDeviceControl() {
        // Inherits every null case of getLorvevelDeviceControl: no connector, chip not
        // initialized, or an unmapped chip type.
        LorvevelDeviceControl cache = getLorvevelDeviceControl();
        if (cache == null) return null;
        // The cast throws ClassCastException if the returned control is not an SDKBaseControl.
        return (SDKBaseControl)cache;
    }

    /**
     * To get the LorvevelCommonControl instance to access device control for SDK.
     *
     * @return inst or null
     */
    CommonControl getLorvevelCommonControl() {
        if (mLorvevelConnector == null) {
            gLogger.d(TAG, "error = mLorvevelConnector is null");
            return null;
        }

        // Unlike the other getters, this one does not require gIsChipInitialized, so the common
        // control can exist before the chip type is known.
        if (mLorvevelCommonControl == null) {
            gLogger.d(TAG, "state = create LorvevelCommonControl");
            mLorvevelCommonControl = new LorvevelCommonControl(getLorvevelDeviceConnector());
        } else if (isNewDevice(mLorvevelCommonControl.getDevice())) {
            mLorvevelCommonControl.getLorvevelCommonMgr().destroy();
            gLogger.d(TAG, "state = create another LorvevelCommonControl");
            mLorvevelCommonControl = new LorvevelCommonControl(getLorvevelDeviceConnector());
        }

        // With no chip type set, this passes the name of UNKNOWN.
        mLorvevelCommonControl.getLorvevelCommonMgr().setChipType(mChipType.getName());

        return mLorvevelCommonControl;
    }

    public ChipType getChipType() {
        return mChipType;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public FotaStatus getFotaStatus() {
        return gFotaStatus;
    }

    public boolean isFotaRunning() {
        return gIsFotaRunning;
    }

    public boolean isRoleSwitching() {
        return gIsRoleSwitching;
    }

    public boolean isPartnerExisting() {
        return gIsPartnerExisting;
    }

    public boolean isAgentRightSideDevice() {
        return gIsAgentRightSideDevice;
    }

    /**
     * Flows are grouped by the control that runs them in execFlow. GET_CHIP_NAME, GET_DEVICE_TYPE
     * and GET_NVDM_VERSION sit among the device entries but are sent to the common control.
     */
    enum FLOW_ENUM {
        //PEQ
        GET_ALL_EQ_SETTINGS,
        GET_RUNNING_EQ_SETTINGS,
        SET_EQ_SETTINGS,
        RESET_EQ_SETTINGS,
        REPLACE_EQ_SETTINGS,

        //DEVICE
        GET_DEVICE_INFO,
        SET_DEVICE_NAME,
        GET_ANC_SETTINGS,
        SET_ANC_SETTINGS,
        GET_AUTO_PLAY_PAUSE_STATUS,
        SET_AUTO_PLAY_PAUSE_STATUS,
        GET_AUTO_POWER_OFF_STATUS,
        SET_AUTO_POWER_OFF_STATUS,
        GET_MULTI_AI_STATUS,
        SET_MULTI_AI_STATUS,
        GET_FIND_MY_BUDS,
        SET_FIND_MY_BUDS,
        GET_GESTURE_STATUS,
        SET_GESTURE_STATUS,
        RESET_GESTURE_STATUS,
        GET_RUNNING_OTA_INFO,
        GET_TWS_CONNECT_STATUS,
        SYNC_CRC_WITH_DEVICE,
        GET_SEALING_STATUS,
        GET_SEALING_STATUS_WITH_MUSIC,
        GET_BATTERY_INFO,
        GET_CHIP_NAME,
        GET_NVDM_VERSION,
        GET_SMART_SWITCH_STATUS,
        SET_SMART_SWITCH_STATUS,
        GET_TOUCH_STATUS,
        SET_TOUCH_STATUS,
        SEND_CUSTOM_CMD,
        GET_SDK_VERSION,
        GET_SHARE_MODE_STATE,
        SET_SHARE_MODE,
        GET_DEVICE_TYPE,
        GET_SIDETONE_STATUS,
        SET_SIDETONE_STATUS,
        GET_PAIRING_MODE_STATE,
        SET_PAIRING_MODE_STATE,
        GET_LINK_HISTORY,
        SET_DEVICE_LINK,
        GET_ADVANCED_PASSTHROUGH_STATUS,
        SET_ADVANCED_PASSTHROUGH_STATUS,
        START_ANC_USER_TRIGGER,
        STOP_ANC_USER_TRIGGER,
        RESTORE_ANC_USER_TRIGGER_COEF,
        UPDATE_ANC_USER_TRIGGER_COEF,
        GET_EAR_CANAL_COMPENSATION_STATUS,
        SET_EAR_CANAL_COMPENSATION_STATUS,
        GET_ENVIRONMENT_DETECTION_INFO,
        GET_ENVIRONMENT_DETECTION_STATUS,
        SET_ENVIRONMENT_DETECTION_STATUS,
    }

    ///////////////FLOW/////////////////////////////////////////////////////////////////////////////
    static FlowObj mRunningFlow;
    /**
     * Static, like mRunningFlow, so queued flows outlive init and initControl and are cleared only
     * by initFlowQueue. It is a concurrent queue because addFlow adds to it without holding the
     * lock.
     */
    static ConcurrentLinkedQueue<FlowObj> mFlowQueue = new ConcurrentLinkedQueue<FlowObj>() ;

    void initFlowQueue() {
        gLogger.d(TAG, "function = initFlowQueue-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Clearing the queue and the running marker together lets the next addFlow start
                // its flow at once.
                mFlowQueue.clear();
                mRunningFlow = null;
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = initFlowQueue-end");
    }

    void addFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = addFlow-begin");
        if (flowObj == null) {
            gLogger.d(TAG, "state = flowObj is null");
            return;
        }
        gLogger.d(TAG, "state = addFlow: "+flowObj.getFlowEnum());
        // The flow is queued before the lock is taken. If the lock cannot be had within 3000 ms,
        // the flow stays queued and waits for the next runNextFlow.
        mFlowQueue.add(flowObj);

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // A non-null running flow means one is in progress, so this call only queues. For
                // example, if F1 started and execFlow returned true, addFlow(F2) leaves F2 queued
                // and logs F1.
                if (mRunningFlow == null) {
                    runNextFlow();
                } else {
                    gLogger.d(TAG, "state = mRunningFlow: "+ mRunningFlow.getFlowEnum());
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = addFlow-end");
    }

    void runNextFlow() {
        gLogger.d(TAG, "function = runNextFlow-begin");

        try {
            if (gFairLocker.tryLock() || gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // With nothing queued, clearing mRunningFlow marks the queue idle, so the next
                // addFlow starts its flow right away.
                if (mFlowQueue.isEmpty()) {
                    mRunningFlow = null;
                    gLogger.d(TAG, "state = mFlowQueue-isEmpty");
                    return;
                } else {
                    // Only one flow is polled per call; each later flow starts only when this
                    // method is called again.
                    mRunningFlow = mFlowQueue.poll();
                    if (mRunningFlow != null) {
                        // execFlow runs synchronously while this thread holds the lock, so other
                        // locked methods on other threads wait for it or time out after 3000 ms.
                        execFlow(mRunningFlow);
                    } else {
                        gLogger.d(TAG, "state = mRunningFlow is null");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            // An exception from execFlow, such as a NullPointerException when the target control
            // has not been created, drops the current flow instead of leaving the queue stuck.
            mRunningFlow = null;

            //re-run
            runNextFlow();
        } finally {
            if (gFairLocker.isHeldByCurrentThread()) {
                gFairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = runNextFlow-end");
    }

    void execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow-begin");

        boolean ret;
        // Dispatches by flow type to the PEQ control, the common control or the chip's device
        // control; each control's execFlow reports whether the flow was accepted.
        switch (flowObj.getFlowEnum()) {
            //EQ
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
            case SET_EQ_SETTINGS:
            case RESET_EQ_SETTINGS:
            case REPLACE_EQ_SETTINGS:
                // This uses the field directly, not the getter, so the PEQ control must already
                // have been created through getLorvevelEQControl.
                ret = mLorvevelEQControl.execFlow(flowObj);
                break;

            //COMMON
            case GET_CHIP_NAME:
            case GET_DEVICE_TYPE:
            case GET_NVDM_VERSION:
                // This uses the field directly, so the common control must already have been
                // created through getLorvevelCommonControl.
                ret = mLorvevelCommonControl.execFlow(flowObj);
                break;

            //DEVICE
            case GET_DEVICE_INFO:
            case SET_DEVICE_NAME:
            case GET_ANC_SETTINGS:
            case SET_ANC_SETTINGS:
            case GET_AUTO_PLAY_PAUSE_STATUS:
            case SET_AUTO_PLAY_PAUSE_STATUS:
            case GET_AUTO_POWER_OFF_STATUS:
            case SET_AUTO_POWER_OFF_STATUS:
            case GET_MULTI_AI_STATUS:
            case SET_MULTI_AI_STATUS:
            case GET_FIND_MY_BUDS:
            case SET_FIND_MY_BUDS:
            case GET_GESTURE_STATUS:
            case SET_GESTURE_STATUS:
            case RESET_GESTURE_STATUS:
            case GET_RUNNING_OTA_INFO:
            case GET_TWS_CONNECT_STATUS:
            case SYNC_CRC_WITH_DEVICE:
            case GET_SEALING_STATUS:
            case GET_SEALING_STATUS_WITH_MUSIC:
            case GET_BATTERY_INFO:
            case GET_SMART_SWITCH_STATUS:
            case SET_SMART_SWITCH_STATUS:
            case GET_TOUCH_STATUS:
            case SET_TOUCH_STATUS:
            case SEND_CUSTOM_CMD:
            case GET_SDK_VERSION:
            case GET_SHARE_MODE_STATE:
            case SET_SHARE_MODE:
            case GET_SIDETONE_STATUS:
            case SET_SIDETONE_STATUS:
            case GET_PAIRING_MODE_STATE:
            case SET_PAIRING_MODE_STATE:
            case GET_LINK_HISTORY:
            case SET_DEVICE_LINK:
            case GET_ADVANCED_PASSTHROUGH_STATUS:
            case SET_ADVANCED_PASSTHROUGH_STATUS:
            case START_ANC_USER_TRIGGER:
            case STOP_ANC_USER_TRIGGER:
            case RESTORE_ANC_USER_TRIGGER_COEF:
            case UPDATE_ANC_USER_TRIGGER_COEF:
            case GET_EAR_CANAL_COMPENSATION_STATUS:
            case SET_EAR_CANAL_COMPENSATION_STATUS:
            case GET_ENVIRONMENT_DETECTION_INFO:
            case GET_ENVIRONMENT_DETECTION_STATUS:
            case SET_ENVIRONMENT_DETECTION_STATUS:
            default:
                // The default branch also catches any flow type not listed, so every unlisted
                // value goes to the device control. When that control is null, the call throws,
                // and the catch in runNextFlow drops the flow.
                ret = getBaseDeviceControl().execFlow(flowObj);
                break;
        }

        // A false result means the flow did not start, so the next flow runs at once inside this
        // call. When the result is true, mRunningFlow stays set and addFlow only queues until
        // runNextFlow is called again.
        if (!ret) {
            gLogger.d(TAG, "state = ret is false");
            mRunningFlow = null;
            runNextFlow();
        }

        gLogger.d(TAG, "function = execFlow-end");
    }
}
