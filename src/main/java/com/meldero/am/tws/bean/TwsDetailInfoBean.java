/*
 * Observable detail state for one device that bound views can follow. It holds the list item and
 * SPP device the details belong to, battery levels for left, right and box, a name with its
 * length, sound, noise and lighting-effect settings, colors, a version and update flags.
 * TwsListAdapter.clickItem writes the device references into the shared instance
 * MMKVUtils.sDetailInfo.
 */
package com.meldero.am.tws.bean;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.clj.fastble.data.BluetoothSPPDevice;

public class TwsDetailInfoBean {
    /**
     * Set together with mSPP by TwsListAdapter.clickItem, and only when an SPP device is found in
     * the scan record.
     */
    public TwsListItemBean mBleDevice;
    public BluetoothSPPDevice mSPP;
    public ObservableInt batteryLeft = new ObservableInt(0);
    public ObservableInt batteryRight = new ObservableInt(0);
    public ObservableInt batteryBox = new ObservableInt(0);
    public ObservableField<String> newName = new ObservableField<>("");
    public ObservableInt newNameLength = new ObservableInt(0);
    public ObservableField<String> id = new ObservableField<>();
    public ObservableInt deNoiseMode = new ObservableInt(1);//滤噪关
    public ObservableInt soundModeType1 = new ObservableInt(1);//自己定义：1:普通，2：重低音
    public ObservableInt soundName = new ObservableInt();
    public ObservableInt trebleClickLeft = new ObservableInt(0);
    public ObservableInt trebleClickRight = new ObservableInt(0);
    public ObservableInt longClickLeft = new ObservableInt(0);
    public ObservableInt longClickRight = new ObservableInt(0);
    public ObservableInt effection = new ObservableInt(2);//1特效固定，2 3d
    public ObservableInt lighting_effect_interval = new ObservableInt(1);
    public ObservableInt lighting_effect = new ObservableInt(1);//1特效固定，2 3d
    public ObservableInt noise_controls = new ObservableInt(4);
    public ObservableInt effectionColor_0/*固定特效下颜色*/ = new ObservableInt(0x593BF6);
    public ObservableInt effectionColor_1/*炫彩特效下颜色*/ = new ObservableInt(0x593BF6);
    public ObservableInt effectionColor = new ObservableInt(0x593BF6);
    public ObservableField<String> twsVersion = new ObservableField<>();
    public ObservableInt haveNew = new ObservableInt(0);
    public ObservableInt haveNewTws = new ObservableInt(0);
    public ObservableInt haveNewApp = new ObservableInt(0);
    public ObservableInt sound = new ObservableInt(1);//音效 1均衡，2重低音
    /**
     * DENOISE to VOL_UP are 1 to 4, while RGB_EFF and FOCUS_3D reuse 1 and 2, so a bare int does
     * not tell which group it came from.
     */
    public static final int DENOISE = 1;
    public static final int VOICE_CONTROL = 2;
    public static final int VOL_DOWN = 3;
    public static final int VOL_UP = 4;
    public static final int RGB_EFF = 1;
    public static final int FOCUS_3D = 2;
}
