/*
 * Runs a firmware-over-the-air update through a relay manager that carries separate left and right
 * images, reusing the lifecycle of AB1568FotaControl. Each doMgr hook is overridden to forward its
 * step to the one LorvevelFotaMgr1568Relay created in doMgrInit. Before a start, doMgrSetFilePath
 * checks each image's IC name header against the category expected for the current chip type.
 * During the update, updateProgress merges agent and partner progress into one 0-100 figure held
 * in mCurrentProgress, which doMgrStartFOTA resets.
 */
package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.ChipType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class AB1568RelayFotaControl extends AB1568FotaControl {
   /**
    * After doMgrInit this is the same object as the inherited mLorvevelFotaMgr1568, so base-class
    * code and these overrides drive one instance.
    */
   LorvevelFotaMgr1568Relay mLorvevelFotaMgr1568Relay;

    public AB1568RelayFotaControl(LorvevelConnector lorvevelConnector){
        super(lorvevelConnector);
        TAG = "AB1568RelayFotaControl";
    }

    public AB1568RelayFotaControl(LorvevelConnector lorvevelConnector, int cmdCount){
        super(lorvevelConnector, cmdCount);
        TAG = "AB1568RelayFotaControl";
    }

    @Override
    protected void doMgrInit() {
        // The base constructor runs this override, so the base manager field is set here too.
        mLorvevelFotaMgr1568 = mLorvevelFotaMgr1568Relay = new LorvevelFotaMgr1568Relay(mLorvevelLinker,mLinkParam);
        mLorvevelFotaMgr1568Relay.setBdAdress(mLorvevelDevice.getTargetAddr());
        mLorvevelFotaMgr1568Relay.registerLorvevelOtaListener(mLorvevelFotaListener);
        mLorvevelFotaMgr1568Relay.registerListener(mOnLorvevelFotaStatusClientAppListener);
    }

    @Override
    protected void doMgrGetFwVersion() {
        mLorvevelFotaMgr1568Relay.getSingleFwVersion();
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // Clears the multi-chip sync flag so the next start passes false to the relay manager; the
        // target argument is ignored and the no-argument request is used for every target.
        mIsMCSyncFOTA = false;
        return requestDFUInfo();
    }

    @Override
    protected boolean doMgrSetFilePath(FotaSettings fotaSettings) {
        boolean bfilePathValid = true;
        // A null settings object clears both paths on the manager and still counts as valid.
        if( fotaSettings == null)
        {
            gLogger.d(TAG, "state = doMgrSetFilePath: fotaSettings is null");
            mLorvevelFotaMgr1568Relay.setFilePath(null, null);
            return bfilePathValid;
        }
        else
        {
            String inLeftfilePath = fotaSettings.getLeftBinFilePath();
            String inRightfilePath = fotaSettings.getRightBinFilePath();
            String productLeftCategory = "AB1565_DUAL_CHIP";
            String productRightCategory = "AB1568_DUAL_CHIP";
            // Both dual-chip types use the BT/ULL category names; every other chip type keeps the
            // AB1565/AB1568 names.
            if ((LorvevelSDK.getInst().mChipType == ChipType.AB158x_DUAL) || (LorvevelSDK.getInst().mChipType == ChipType.AB157x_DUAL))
            {
                productLeftCategory = "DUAL_CHIP_BT";
                productRightCategory = "DUAL_CHIP_ULL";
            }
            // only a found but mismatching IC name rejects the files
            if (checkProductCategory(inLeftfilePath,productLeftCategory) == 0 || checkProductCategory(inRightfilePath, productRightCategory) == 0)
            {
                bfilePathValid = false;
            }
            else{
                mLorvevelFotaMgr1568Relay.setFilePath(inLeftfilePath, inRightfilePath);
            }
        }
        return bfilePathValid;
    }

    @Override
    protected void doMgrStartFOTA(int batteryLevelThrd, boolean isBackground, boolean isAdaptive, int partialDataSize) {
        mCurrentProgress = 0;
        // The target address is read from the device again and pushed to the manager before each
        // start.
        mLorvevelFotaMgr1568Relay.setBdAdress(mLorvevelDevice.getTargetAddr());
        mLorvevelFotaMgr1568Relay.setBackgroundModCmdCount(mCmdCount);
        mLorvevelFotaMgr1568Relay.start(batteryLevelThrd, isBackground, mIsMCSyncFOTA, isAdaptive, partialDataSize);
    }

    @Override
    protected void doMgrCancelFOTA() {
        mLorvevelFotaMgr1568Relay.cancel();
    }

    @Override
    protected void doMgrCommit(int batteryThrd) {
        mLorvevelFotaMgr1568Relay.startCommitProcess(batteryThrd);
    }

    @Override
    protected void doMgrDestroy() {
        mLorvevelFotaMgr1568Relay.destroy();
    }

    // returns 1 if the IC name contains the category, 0 if it does not, -1 if no IC name was found or reading failed
    int checkProductCategory(String filePath, String productCategory)
    {
        // Starts at -1, so a file with no IC name entry, or one that cannot be opened or parsed,
        // is not rejected by doMgrSetFilePath.
        int bCheckResult = -1;
        int patch_SA_num;
        int patch_num;
        int PATCH_Image_HEADER_Len = 12;
        short value;
        String name = null;
        try (FileInputStream fis = new FileInputStream(new File(filePath))) {
            byte[] fileRead = new byte[4096];
            // Only the first 4096 bytes are inspected; a shorter file leaves the rest of the
            // buffer as zeros, whose type byte of 0 ends the scan.
            fis.read(fileRead);
            // Header entries start at offset 256; each is a two-byte type, of which only the first
            // byte is compared, then a two-byte length.
            int fileReadIdx = 256;
            while (fileReadIdx < 4096) {
                byte[] byteType = Arrays.copyOfRange(fileRead, fileReadIdx, fileReadIdx + 2);
                fileReadIdx += byteType.length;
                byte[] byteValue = Arrays.copyOfRange(fileRead, fileReadIdx, fileReadIdx + 2);
                fileReadIdx += byteValue.length;
                value = Converter.bytesToShort(byteValue[1], byteValue[0]);
                if (FOTAHeaderType.PackageInfo.getValue() == byteType[0] || FOTAHeaderType.VersionInfo.getValue() == byteType[0]) {
                    // Package and version entries are skipped by their length, e.g. an entry at
                    // 256 with length 20 moves the index from 260 to 280.
                    fileReadIdx += value;
                } else if (FOTAHeaderType.MoverInfo.getValue() == byteType[0]) {
                    byte[] patch_num_byte = Arrays.copyOfRange(fileRead, fileReadIdx, fileReadIdx + 4);
                    fileReadIdx += patch_num_byte.length;
                    patch_num = Converter.bytesToInt32(patch_num_byte);

                    // A mover entry holds a four-byte patch count followed by 12 bytes per patch,
                    // so a count of 3 skips 36 bytes.
                    fileReadIdx += patch_num * PATCH_Image_HEADER_Len;
                } else if (FOTAHeaderType.MoverSHA.getValue() == byteType[0]) {
                    byte[] patch_SA_num_byte = Arrays.copyOfRange(fileRead, fileReadIdx, fileReadIdx + 4);
                    fileReadIdx += patch_SA_num_byte.length;
                    patch_SA_num = Converter.bytesToInt32(patch_SA_num_byte);
                    // Each mover SHA is 32 bytes, so a count of 2 skips 64 bytes.
                    fileReadIdx += (32 * patch_SA_num);
                } else if (FOTAHeaderType.IC_name.getValue() == byteType[0] || FOTAHeaderType.FW_name.getValue() == byteType[0]) {
                    if (byteType[0] == FOTAHeaderType.IC_name.getValue() ){
                        // The IC name is the value bytes read as text up to a 0x00 byte and
                        // upper-cased before the category match; the scan stops once it is found.
                        name = Converter.hexToAsciiString(Arrays.copyOfRange(fileRead, fileReadIdx, fileReadIdx + value), (byte) 0x00);
                        name = name.toUpperCase();
                        break;
                    }
                    // skip the value of an FW name entry
                    fileReadIdx += value;
                } else {
                    // Any unknown type, including 0 from zero padding, ends the scan with no name
                    // found.
                    break;
                }

            }
            if (name != null)
            {
                bCheckResult = 0;
                if (name.contains(productCategory))
                {
                    bCheckResult = 1;
                }
            }

            fis.close();
        }
        catch (Exception e) {
            // A failure such as a missing file, or an index pushed past the buffer by a large
            // length, is logged and yields -1.
            gLogger.e(e);
        }
        return bCheckResult;
 }

    @Override
    protected void updateProgress(int data, AgentPartnerEnum agentPartnerEnum){
        // Once 100 is reached, later reports from either side are dropped.
        if(mCurrentProgress == 100) {
            gLogger.d(TAG, "state = TotalProgress is 100 so skip");
            return;
        }else if(agentPartnerEnum == AgentPartnerEnum.AGENT && mCurrentProgress == 0 && data == 100){
            // agent reports 100% before any progress was shown: skip
            return ;
        }
        // agent progress maps to 0-50%, partner progress to 50-100%
        mCurrentProgress = data/2;
        // Halving is integer division, so agent 99 shows 49 and partner 60 shows 30 + 50 = 80;
        // partner 100 gives 100 and blocks further updates.
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER)
        {
            mCurrentProgress += 50;
        }
        notifyFotaProgress(mCurrentProgress);
    }

    public LorvevelFotaMgr1568Relay getLorvevelFotaMgr1568Realy(){
       return mLorvevelFotaMgr1568Relay;
    }

    /**
     * All codes fit in a positive byte, so comparing them with the first type byte of an entry
     * matches directly.
     */
    enum FOTAHeaderType{
        PackageInfo(0x11),
        MoverInfo(0x12),
        VersionInfo(0x13),
        MoverSHA(0x14),
        IC_name(0x20),
        FW_name(0x21);
        private int mValue;
        FOTAHeaderType(int value){
            mValue = value;
        }

        public int getValue(){
            return mValue;
        }
    }
}
