package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.LorvevelStageMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi1568.stage.MmiStage;
import com.lorvevel.libmmi1568.stage.MmiStageGetModuleStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetModuleStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneState;
import com.lorvevel.libmmi1568.stage.MmiStageSetTouchEnableStatus;
import com.lorvevel.libutils.Converter;

/**
 * MMI manager of the AB1568 settings that live in modules: each call queues a stage, and the
 * stages run one at a time. A stage whose packets all end Success lets the next one start; an
 * Error stops the manager when setMgrStopWhenFail is set, and no reply in time reports
 * onResponseTimeout.
 */
public class LorvevelMmiMgr1568 extends LorvevelStageMgr<MmiStage> {

    /**
     * Module ids of the 0x2C82 / 0x2C83 commands. Touch (0x0000), sidetone level (0x0006) and
     * sidetone state (0x0007) are the ones of the stages.
     */
    public static final short MODULE_TOUCH = 0x0000;
    public static final short MODULE_ADVANCED_PASSTHROUGH = 0x0001;
    public static final short MODULE_AUTO_PLAY_PAUSE = 0x0002;
    public static final short MODULE_AUTO_POWER_OFF = 0x0003;
    public static final short MODULE_SHARE_MODE = 0x0004;
    public static final short MODULE_ANC_NV = 0x0005;
    public static final short MODULE_SIDETONE_LEVEL = 0x0006;
    public static final short MODULE_SIDETONE_STATE = 0x0007;

    LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = LorvevelMmiListenerMgr.getInstance();
    private String mListenerTag;

    public LorvevelMmiMgr1568(String bdAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr1568", bdAddr, host, linkParam);
    }

    public void addListener(String tag, LorvevelMmiListener1568 listener) {
        mListenerTag = tag;
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    @Override
    public void destroy() {
        super.destroy();
        gLorvevelMmiListenerMgr.removeListener(mListenerTag);
    }

    public void getShareModeState() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SHARE_MODE));
    }

    public void setShareMode(byte onOff) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_SHARE_MODE, new byte[]{onOff}));
    }

    public void getTouchStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_TOUCH));
    }

    public void setTouchStatus(boolean isEnabled) {
        offerStage(new MmiStageSetTouchEnableStatus(this, isEnabled));
    }

    public void getAdvancedPassthroughStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_ADVANCED_PASSTHROUGH));
    }

    public void setAdvancedPassthroughStatus(boolean isEnabled) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_ADVANCED_PASSTHROUGH, new byte[]{(byte) (isEnabled ? 1 : 0)}));
    }

    public void getAutoPlayPauseStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_AUTO_PLAY_PAUSE));
    }

    public void setAutoPlayPauseStatus(boolean isEnabled) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_AUTO_PLAY_PAUSE, new byte[]{(byte) (isEnabled ? 1 : 0)}));
    }

    public void getAutoPowerOffStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_AUTO_POWER_OFF));
    }

    /**
     * The value is the on/off byte, then the interval in seconds as four bytes.
     */
    public void setAutoPowerOffStatus(boolean isEnabled, int seconds) {
        byte[] interval = Converter.intToByteArray(seconds);
        byte[] value = new byte[]{(byte) (isEnabled ? 1 : 0), interval[0], interval[1], interval[2], interval[3]};
        offerStage(new MmiStageSetModuleStatus(this, MODULE_AUTO_POWER_OFF, value));
    }

    /**
     * Reads the ANC NV record; notifyReadAncNv carries it.
     */
    public void getAncData() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_ANC_NV));
    }

    public void getSidetoneState() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SIDETONE_STATE));
    }

    public void setSidetoneState(boolean isEnabled) {
        offerStage(new MmiStageSetSidetoneState(this, isEnabled));
    }

    public void getSidetoneLevel() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SIDETONE_LEVEL));
    }

    public void setSidetoneLevel(short level) {
        offerStage(new MmiStageSetSidetoneLevel(this, level));
    }

    /**
     * The stage parses its reply: Error, Success once all its packets succeeded, else NotSend.
     */
    @Override
    protected PacketStatusEnum handleResp(MmiStage stage, byte[] packet) {
        stage.parsePayloadAndCheckCompeted(stage.getRaceId(), packet, packet[1], packet[6]);
        if (stage.isErrorOccurred()) {
            return PacketStatusEnum.Error;
        }
        return stage.isCompleted() ? PacketStatusEnum.Success : PacketStatusEnum.NotSend;
    }

    @Override
    protected void notifyStopped(String stageName) {
        gLorvevelMmiListenerMgr.onStopped(stageName);
    }

    @Override
    protected void notifyResponseTimeout() {
        gLorvevelMmiListenerMgr.onResponseTimeout();
    }
}
