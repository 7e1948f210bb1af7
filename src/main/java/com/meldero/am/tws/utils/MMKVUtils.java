/*
 * Holds app-wide state in static fields and persists it through MMKV, with Gson turning values
 * into strings. init must run first, because every read and write goes through sMMKV. The
 * linked-device list round-trips as Parcel bytes: setLinkedTwsInfo copies observable fields into
 * plain ones, marshals the list and stores the bytes as a Gson JSON array. getLinkedTwsInfo
 * reverses those steps and copies the plain fields back. Other settings are single ints, or Gson
 * string lists under fixed keys.
 */
package com.meldero.am.tws.utils;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.bean.TwsListParcelable;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MMKVUtils {

    public static final String KEY_LINKED_TWS_LIST = "linked_tws";

    /**
     * Synchronized wrapper around the linked-device list; getLinkedTwsInfo replaces its contents
     * and setLinkedTwsInfo saves them.
     */
    public static List<TwsListItemBean> sHadLinked = Collections.synchronizedList(new ArrayList<>());
    public static TwsDetailInfoBean sDetailInfo = new TwsDetailInfoBean();
    public static MMKV sMMKV;
    /**
     * Starts at 2, but getLanguage overwrites it with the stored value, or with -1 when none was
     * saved.
     */
    public static ObservableInt language = new ObservableInt(2);
    public static ObservableBoolean isConnected = new ObservableBoolean(true);
    public static  List<BluetoothDevice> sBluetoothDevice = new ArrayList<>();
    public static  List<BleDevice> sHadBonds = new ArrayList<>();

    /**
     * True when any non-null entry of sHadBonds has the same MAC string as device; a null device,
     * an empty list or no match gives false.
     */
    public static boolean hadBoud(BleDevice device) {
        boolean isBound = false;
        for (BleDevice dev : sHadBonds) {
            if (dev != null && device != null && dev.getMac().equals(device.getMac())) {
                isBound = true;
                break;
            }
        }
        return isBound;
    }

    public static void init(){
        sMMKV = MMKV.defaultMMKV();



    }
    public static void getLanguage() {
        try{
            // Any exception, such as sMMKV not yet being set, leaves language unchanged.
            language.set(sMMKV.decodeInt("language",-1));
        }catch (Exception e){

        }

    }

    public static void setLanguage(){
        sMMKV.encode("language",language.get());
    }


    /**
     * Rebuilds sHadLinked from storage: the JSON text is parsed into a byte[], unmarshalled into a
     * Parcel and read with the parcelable's CREATOR. If any step throws, the newly constructed
     * TwsListParcelable is used instead.
     */
    public static void getLinkedTwsInfo() {
        Gson gson = new Gson();

        TwsListParcelable listParcelable = new TwsListParcelable();
        try{
            String json = sMMKV.decodeString(KEY_LINKED_TWS_LIST);
            FileLogUtils.saveLog("getLinkedTwsInfo:"+json);
            Parcel parcel = unMarshall(gson.fromJson(json,(new byte[1]).getClass()));
            try {
                listParcelable = TwsListParcelable.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        }catch (Exception e){
            FileLogUtils.saveLog("getLinkedTwsInfo:"+e.toString());
        }
        sHadLinked.clear();
        if (listParcelable!=null&&listParcelable.list!=null){
            sHadLinked.addAll(listParcelable.list);
            initSet();
        }

        FileLogUtils.saveLog("getLinkedTwsInfo:"+sHadLinked.size());
    }

    /**
     * initGet refreshes the plain m_ fields from the observables and sets m_linkStatus to 0 before
     * marshalling. The byte[] is stored as Gson's JSON array of numbers.
     */
    public static void setLinkedTwsInfo() {

        Gson gson = new Gson();
        TwsListParcelable listParcelable = new TwsListParcelable();

        listParcelable.list.clear();
        initGet();
        listParcelable.list.addAll(sHadLinked);
        byte[] bytes = marshall(listParcelable);
        sMMKV.encode(KEY_LINKED_TWS_LIST, gson.toJson(bytes));

        FileLogUtils.saveLog("save list: " +gson.toJson(sHadLinked));
    }

    public static void setLocalBreathColorList(List<String> list){
        Gson gson = new Gson();
        sMMKV.encode("local_color_list_0", gson.toJson(list));
    }

    /**
     * A missing key makes Gson return null and malformed JSON throws; both end in an empty list,
     * so callers never get null.
     */
    public static List<String> getLocalBreathColorList(){
        List<String> list= new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sMMKV.decodeString("local_color_list_0"), new TypeToken<List<String>>() {}.getType());
        }catch (Exception e){
        }
        if (list==null){
            return new ArrayList<>();
        }
        return list;
    }


    public static void setLocalFlashColorList(List<String> list){
        Gson gson = new Gson();
        sMMKV.encode("local_color_list_1", gson.toJson(list));
    }

    /**
     * Same rules as getLocalBreathColorList, under its own key.
     */
    public static List<String> getLocalFlashColorList(){
        List<String> list= new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sMMKV.decodeString("local_color_list_1"), new TypeToken<List<String>>() {}.getType());
        }catch (Exception e){
        }
        if (list==null){
            return new ArrayList<>();
        }
        return list;
    }

    public static void setAppDelay(int delay){
        sMMKV.encode("s_app_delay", delay);
    }

    public static void setSdkDelay(int delay){
        sMMKV.encode("s_sdk_delay", delay);
    }

    public static void setEffectionModel(int model){
        sMMKV.encode("effectio_model",model);
    }
    public static int getEffectionModel(){
        return sMMKV.decodeInt("effectio_model",2);
    }

    public static void setBatteryLeft(int battery){
        sMMKV.encode("BatteryLeft",battery);
    }
    public static int getBatteryLeft(){
        return sMMKV.decodeInt("BatteryLeft",0);
    }

    public static void setBatteryRight(int battery){
        sMMKV.encode("BatteryRight",battery);
    }
    public static int getBatteryRight(){
        return sMMKV.decodeInt("BatteryRight",0);
    }

    public static void setBatteryBox(int battery){
        sMMKV.encode("BatteryBox",battery);
    }

    public static int getBatteryBox(){
        return sMMKV.decodeInt("BatteryBox",0);
    }

    public static void setEffectionColor_0(int colorValue) {
        sMMKV.encode("EffectionColor_0",colorValue);
    }

    public static int getEffectionColor_0() {
        return sMMKV.decodeInt("EffectionColor_0",0x593BF6);
    }


    /**
     * No default is passed here, so MMKV's own default applies when the key is unset; getSdkDelay
     * instead falls back to 60.
     */
    public static int getAppDelay() {
        return sMMKV.decodeInt("s_app_delay");
    }

    public static int getSdkDelay() {
        return sMMKV.decodeInt("s_sdk_delay",60);
    }

    /**
     * Writes parcelable into a fresh Parcel and returns its raw bytes; the Parcel is recycled
     * before returning.
     */
    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);

        byte[] bytes = parcel.marshall();

        parcel.recycle();
        return bytes;
    }

    public static Parcel unMarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is rewound before reading;
        // the caller must recycle the returned Parcel.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Copies each item's plain m_ fields into its observable fields; m_linkStatus is not copied
     * back, and any exception ends the loop silently.
     */
    private static void initSet() {
        try {
            for (TwsListItemBean itemBean : sHadLinked) {
                if (itemBean != null) {
                    itemBean.id.set(itemBean.m_id);
                    itemBean.newName.set(itemBean.m_newName);
                    itemBean.canLinkStatus.set(itemBean.m_canLinkStatus);
                    itemBean.effection.set(itemBean.m_effection);
                    itemBean.effectionColor_2.set(itemBean.m_effectionColor_2);
                    itemBean.effectionColor_3.set(itemBean.m_effectionColor_3);
                    itemBean.showHeader.set(itemBean.m_showHeader);

                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Inverse of initSet, and it also sets m_linkStatus to 0 for every item, so each saved item
     * carries 0 there.
     */
    private static void initGet() {

        try{
            for (TwsListItemBean itemBean : sHadLinked) {
                if (itemBean != null) {
                    itemBean.m_id = itemBean.id.get();
                    itemBean.m_newName = itemBean.newName.get();
                    itemBean.m_linkStatus = 0;
                    itemBean.m_canLinkStatus = itemBean.canLinkStatus.get();
                    itemBean.m_effection = itemBean.effection.get();
                    itemBean.m_effectionColor_2 = itemBean.effectionColor_2.get();
                    itemBean.m_effectionColor_3 = itemBean.effectionColor_3.get();
                    itemBean.m_showHeader = itemBean.showHeader.get();

                }
            }
        }catch (Exception e){

        }
    }


}
