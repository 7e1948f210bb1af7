/*
 * Runs one BLE session with the earbuds from static state. Callers queue work with addTask, and
 * sNextTask runs it on sHandler. A task that calls sendJson sets sWaitReply, which pauses the
 * queue until a reply arrives or TASK_TIMEOUT passes. Replies come in through sNotifyCallback, go
 * through onReply and saveReply into MMKVUtils.sDetailInfo and EventBus, and then restart the
 * queue. connect and bondBT report progress through the volatile flags and updatePageStatus. The
 * version, click, colour and view helpers need no session.
 */
package com.meldero.am.tws.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.bean.VersionInfoBean;
import com.meldero.am.tws.event.ConnectingEvent;
import com.meldero.am.tws.event.DetailPageConnectEvent;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.event.GetVersionEvent;
import com.meldero.am.tws.model.TwsListModelImpl;
import com.meldero.am.tws.net.ConstantUrl;
import com.meldero.am.tws.net.OkHttpManager;
import com.meldero.am.tws.net.ResultCallback;
import com.meldero.am.tws.view.BluetoothActivity;
import com.meldero.am.tws.view.LinkGuideActivity;
import com.meldero.am.tws.view.MainActivity;
import com.meldero.am.tws.view.SplashActivityDefault;
import com.meldero.am.tws.view.SplashActivityLegion;
import com.meldero.am.tws.view.TwsDetailActivity;
import com.meldero.am.tws.view.TwsSettingActivity;
import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.CommJosn;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BluetoothSPPDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.BluetoothUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 耳机会话：连接、串行命令队列、耳机回复的处理、版本检查，以及界面用的小工具。
 * <p>
 * 耳机收到每条命令都回一条 JSON（CommJosn 在 2 s 内收不到就重发）。读参数
 * {"UPDATE-PARA":"X"} 回 {"X":值}；设置命令回 {"RECEIVE":"SUCCESS"} 或回显设置的键值。
 * 回复里认得的键写进 MMKVUtils.sDetailInfo，并按下面的类型发 DevicesInfoEvent：
 * -3 电量（BAT-L / BAT-R / BAT-CHA），4 降噪模式（DENOISE），5 音效（USER-DPS-EQ），
 * 6..9 按键（KEY-TRIBLE-CLICK-L/R、KEY-LONGPRESS-L/R），10 呼吸灯颜色（TWS-RGB-BREATH），
 * 11 闪烁颜色（TWS-RGB-FLASHING），101 降噪选项（DENOISE-MODULE）。
 */
public class CommonUtils {

    /**
     * This class only reads this handler, so it must be set before addTask, a reply or bondBT
     * posts to it.
     */
    public static Handler sHandler;
    /** 固件版本，"V2.7.29" 的形式；读到 BT-TWSVERSION 之前为空。 */
    public static String sTwsVersion = "";
    public static String sTwsAppVersion = "";
    /**
     * Shared by every caller of clickQuick, so a click on one button blocks a click on another
     * within 500 ms.
     */
    public static long sLastClickTime;
    public static long sLastClickTime2;
    /**
     * True from the start of connect or bondBT until success or failure; getAlpha dims buttons
     * while it is set. Volatile so writes made in SDK callbacks are visible to other threads.
     */
    public static volatile boolean sConnecting;
    public static volatile boolean sUserDisconnect;
    /**
     * Set only on a first bondBT call; retries leave it alone, so the final failure toast depends
     * on it still being true.
     */
    public static volatile boolean sShowFail;
    /**
     * Counts bond attempts and is compared with BOND_TIMES; bondBT never resets it.
     */
    public static volatile int sBondBTTime;
    public static volatile int sReBondStatus;

    /**
     * Write success is ignored and failure is only logged. A failed write leaves sWaitReply set,
     * so the queue moves on only after TASK_TIMEOUT.
     */
    public static BleWriteCallback sBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
        }

        @Override
        public void onWriteFailure(BleException exception) {
            FileLogUtils.saveLog("写入失败：" + exception);
        }
    };

    /** 等一条回复的最长时间：CommJosn 每 2 s 重发，3 次后约 8 s 报失败。 */
    private static final long TASK_TIMEOUT = 9000;
    /**
     * With 3 tries 6000 ms apart, a device that never bonds is reported failed about 18 s after
     * the first try.
     */
    private static final int BOND_TIMES = 3;
    private static final long BOND_WAIT = 6000;

    /**
     * Guarded by synchronizing on itself. The head is polled first, so addFirst puts a task next
     * in line.
     */
    private static final LinkedList<Runnable> sTasks = new LinkedList<>();
    /** 队列在走：有一个任务在等回复，或者下一个任务已经排到 sHandler 上。 */
    private static boolean sTaskRunning;
    /** 当前任务发出了命令，还没收到回复。 */
    private static volatile boolean sWaitReply;
    /**
     * Holds the only pending bond check; each bondBT removes the old one before posting a new one.
     */
    private static Runnable sBondRunnable;

    /**
     * Each run takes one task. When the queue is empty it clears sTaskRunning under the same lock
     * that addTask uses, so the next addTask posts it again.
     */
    private static final Runnable sNextTask = new Runnable() {
        @Override
        public void run() {
            Runnable task;
            synchronized (sTasks) {
                task = sTasks.poll();
                if (task == null) {
                    sTaskRunning = false;
                    return;
                }
            }
            // Cleared before the task runs, so the queue waits only if this task itself calls
            // sendJson.
            sWaitReply = false;
            // A throwing task is logged and the queue still goes on to the next one.
            try {
                task.run();
            } catch (Exception e) {
                FileLogUtils.saveLog("任务异常：" + e);
            }
            // 没发命令的任务（例如已断开）不等回复
            sHandler.postDelayed(this, sWaitReply ? TASK_TIMEOUT : 0);
        }
    };

    /**
     * Registered in connect once the GATT link is up. Replies arrive already as JSON strings
     * through onCharacteristicChangedJosn; the raw-bytes callback does nothing.
     */
    private static final BleNotifyCallback sNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            FileLogUtils.saveLog("SDK回调notify_onNotifySuccess");
            TwsDetailActivity.getInfo();
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            FileLogUtils.saveLog("SDK回调notify_onNotifyFailure：" + exception);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
        }

        @Override
        public void onCharacteristicChangedJosn(String josn) {
            onReply(josn);
        }
    };

    /**
     * 返回同一个字符串 id，并先把应用的语言切到 MMKVUtils.language（1 中文，2 英文，3 日文，4 韩文），
     * 所以之后按这个 id 取到的文字是所选的语言。
     */
    public static int getString(int resId) {
        // Without an application context the locale is left as it is and the id is returned
        // unchanged.
        Context context = MyApplication.getAppContext();
        if (context != null) {
            int language = MMKVUtils.language.get();
            // Any value other than 1, 3 or 4 selects English, for example 2 or an unset 0.
            Locale locale = language == 1 ? Locale.SIMPLIFIED_CHINESE : language == 3 ? Locale.JAPANESE
                    : language == 4 ? Locale.KOREAN : Locale.ENGLISH;
            Resources resources = context.getResources();
            // Updating only when the locale differs avoids reapplying the configuration on every
            // call.
            if (!locale.equals(resources.getConfiguration().locale)) {
                // The copy keeps the live Configuration untouched until updateConfiguration
                // applies the new one.
                Configuration config = new Configuration(resources.getConfiguration());
                config.setLocale(locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        return resId;
    }

    /**
     * 排进串行命令队列，在 sHandler 上一个接一个执行；一个任务发出命令后，等到回复（或超时）
     * 再过 CommJosn.sAppDelay 毫秒才执行下一个。
     */
    public static void addTask(Runnable task) {
        addTask(task, false);
    }

    /**
     * @param first true 时排在已在等待的任务前面，用户的操作不用等轮询
     */
    public static void addTask(Runnable task, boolean first) {
        // Adding the task and checking sTaskRunning under one lock keeps two callers from both
        // posting sNextTask.
        synchronized (sTasks) {
            if (first) {
                sTasks.addFirst(task);
            } else {
                sTasks.addLast(task);
            }
            // A running queue reaches this task on its own after the current wait.
            if (sTaskRunning) {
                return;
            }
            sTaskRunning = true;
        }
        // Posted outside the lock, so the first task runs on sHandler's thread and not in the
        // caller's thread.
        sHandler.post(sNextTask);
    }

    /**
     * 经 CommJosn 发送；断开时不发。
     */
    public static void sendJson(String json, BleWriteCallback callback) {
        // Returning here leaves sWaitReply false, so sNextTask moves to the next task right away.
        if (isDisConnect()) {
            FileLogUtils.saveLog("未连接，不发送：" + json);
            return;
        }
        // Set before the write, so a reply that comes back quickly finds it set in onReply.
        sWaitReply = true;
        CommJosn.sendJosn(json, callback);
    }

    /**
     * Each top-level key is stored on its own, so one reply can update several fields. A parse
     * error is logged and the queue still advances. A reply that arrives while nothing is waiting
     * only updates stored values.
     */
    private static void onReply(String json) {
        FileLogUtils.saveLog("收到：" + json);
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                saveReply(object, keys.next());
            }
        } catch (Exception e) {
            FileLogUtils.saveLog("回复解析失败：" + e);
        }
        if (sWaitReply) {
            sWaitReply = false;
            // Cancels the pending TASK_TIMEOUT repost. For example, a reply after 300 ms starts
            // the next task at 300 ms plus sAppDelay instead of at 9000 ms.
            sHandler.removeCallbacks(sNextTask);
            sHandler.postDelayed(sNextTask, CommJosn.sAppDelay);
        }
    }

    /**
     * Keys not listed here, such as RECEIVE, are ignored.
     */
    private static void saveReply(JSONObject object, String key) {
        TwsDetailInfoBean info = MMKVUtils.sDetailInfo;
        // optInt gives 0 for a missing or non-numeric value and also converts numeric strings, so
        // "12" becomes 12.
        int value = object.optInt(key);
        switch (key) {
            case "BT-NAME":
                info.newName.set(object.optString(key));
                return;
            case "BT-TWSVERSION":
                String version = object.optString(key);
                // For example, "2.7.29" becomes "V2.7.29", and "V2.7.29" stays as it is.
                sTwsVersion = version.startsWith("V") ? version : "V" + version;
                info.twsVersion.set(sTwsVersion);
                // The event carries no data; listeners read sTwsVersion.
                EventBus.getDefault().post(new GetVersionEvent());
                return;
            case "BAT-L":
                info.batteryLeft.set(value);
                // All three battery keys post type -3, so a receiver cannot tell the side from the
                // event and reads sDetailInfo instead.
                EventBus.getDefault().post(new DevicesInfoEvent(-3, value));
                return;
            case "BAT-R":
                info.batteryRight.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(-3, value));
                return;
            case "BAT-CHA":
                info.batteryBox.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(-3, value));
                return;
            // Both keys update the same field and post the same event type.
            case "DENOISE":
            case "DENOISE-MODE":
                info.deNoiseMode.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(4, value));
                return;
            case "DENOISE-MODULE":
                info.noise_controls.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(101, value));
                return;
            case "USER-DPS-EQ":
                info.soundModeType1.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(5, value));
                return;
            case "KEY-TRIBLE-CLICK-L":
                info.trebleClickLeft.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(6, value));
                return;
            case "KEY-TRIBLE-CLICK-R":
                info.trebleClickRight.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(7, value));
                return;
            case "KEY-LONGPRESS-L":
                info.longClickLeft.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(8, value));
                return;
            case "KEY-LONGPRESS-R":
                info.longClickRight.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(9, value));
                return;
            // Only stored; no event is posted for this key or for TWS-RGB-MODULE.
            case "TWS-RGB-SHOW-MODE":
                info.effection.set(value);
                return;
            case "TWS-RGB-BREATH":
                info.effectionColor_0.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(10, value));
                return;
            case "TWS-RGB-FLASHING":
                info.effectionColor_1.set(value);
                EventBus.getDefault().post(new DevicesInfoEvent(11, value));
                return;
            case "TWS-RGB-MODULE":
                info.lighting_effect_interval.set(value);
                return;
            case "TWS-RGB-ONOFF":
                info.lighting_effect.set(value);
                // The settings page is told through this flag instead of an event.
                TwsSettingActivity.isRGBSwitchRefresh = true;
                return;
        }
    }

    /**
     * BLE 连接耳机，打开 JSON 通知，记住设备（sDetailInfo、sHadLinked），连接状态经
     * updatePageStatus 通知详情页（1 连接中，2 已连接，-1 失败，0 断开）；成功后 openDetail 时打开详情页，
     * 并执行 onOk。
     */
    public static void connect(final Activity activity, final TwsListItemBean bean, final boolean openDetail, final BluetoothSPPDevice spp, final Runnable onOk) {
        // A null bean returns before anything changes; sConnecting and the page status stay as
        // they were.
        if (bean == null) {
            return;
        }
        FileLogUtils.saveLog("SDK调用_connect：" + bean.getMac() + " open:" + openDetail);
        // Set before the SDK call, so the UI shows "connecting" at once.
        sConnecting = true;
        updatePageStatus(bean, 1);
        BleManager.getInstance().connect(bean, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                FileLogUtils.saveLog("SDK回调connect_onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                FileLogUtils.saveLog("SDK回调connect_onConnectFail：" + exception);
                sConnecting = false;
                updatePageStatus(bean, -1);
                EventBus.getDefault().post(new ConnectingEvent());
                ToastUtils.show(MyApplication.getAppContext().getString(getString(R.string.connect_fail_retry)));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                FileLogUtils.saveLog("SDK回调connect_onConnectSuccess：" + bleDevice.getMac());
                sConnecting = false;
                new CommJosn(null, null, bleDevice);
                TwsDetailInfoBean info = MMKVUtils.sDetailInfo;
                // isDisConnect checks this device, so sendJson starts sending only after this
                // assignment.
                info.mBleDevice = bean;
                // Without a new SPP device, the one stored by an earlier connect is kept.
                if (spp != null) {
                    info.mSPP = spp;
                }
                info.id.set(bean.getMac());
                info.newName.set(bean.newName.get());
                // The bean is added and saved only when the list does not already contain it.
                if (!MMKVUtils.sHadLinked.contains(bean)) {
                    MMKVUtils.sHadLinked.add(bean);
                    MMKVUtils.setLinkedTwsInfo();
                }
                updatePageStatus(bean, 2);
                EventBus.getDefault().post(new ConnectingEvent());
                BleManager.getInstance().notify(bleDevice, CommJosn.base_uuid_main, CommJosn.base_uuid_notity, sNotifyCallback);
                // onOk runs right after notify is requested and does not wait for onNotifySuccess.
                if (onOk != null) {
                    onOk.run();
                }
                if (openDetail) {
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when no activity is given.
                    Context context = activity != null ? activity : MyApplication.getAppContext();
                    Intent intent = new Intent(context, TwsDetailActivity.class);
                    if (activity == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                FileLogUtils.saveLog("SDK回调connect_onDisConnected：" + isActiveDisConnected);
                updatePageStatus(bean, 0);
            }
        });
    }

    /**
     * 2：经典蓝牙已连接（广播里的标志，或手机上这个地址的连接），可以直接连 BLE；1：要先配对；
     * 0：不是本品牌的广播。
     */
    public static int connectType(BleDevice bleDevice) {
        // The scan record is parsed for this brand's data; a null device or a record without that
        // data gives 0.
        BluetoothSPPDevice spp = bleDevice == null ? null : BluetoothUtils.getBluetoothDevice(false, bleDevice.getScanRecord());
        if (spp == null) {
            return 0;
        }
        return spp.getConnectionStatus() == 1 || BluetoothUtils.isConnectClassicBT(spp.getBluetoothAddress()) ? 2 : 1;
    }

    /**
     * 配对经典蓝牙，BOND_WAIT 后还没配上就重试，共 BOND_TIMES 次（sBondBTTime 计数，调用方先清零）。
     * 配上后由 MyApplication 的配对监听 removeBondRunnable 并去连接。
     */
    public static void bondBT(final Activity activity, final TwsListItemBean bean, boolean retry) {
        // If no classic device can be found, the attempt ends here and clears sConnecting.
        final BluetoothDevice device = bean == null ? null : getBluetoothDevice(BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()));
        if (device == null) {
            sConnecting = false;
            ToastUtils.show(MyApplication.getAppContext().getString(getString(R.string.please_connect)));
            return;
        }
        if (!retry) {
            sShowFail = true;
        }
        sBondBTTime++;
        FileLogUtils.saveLog("配对：" + device.getAddress() + " 第" + sBondBTTime + "次");
        updatePageStatus(bean, 1);
        BluetoothUtils.createOrRemoveBond(1, device);
        // Cancels the previous check, so only the newest attempt can retry or fail.
        removeBondRunnable();
        sBondRunnable = new Runnable() {
            @Override
            public void run() {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }
                // Example: the first call makes the count 1, two timed-out checks retry with
                // counts 2 and 3, and at the third timeout 3 < 3 is false, so failure is reported.
                if (sBondBTTime < BOND_TIMES) {
                    bondBT(activity, bean, true);
                } else {
                    sConnecting = false;
                    updatePageStatus(bean, -1);
                    EventBus.getDefault().post(new ConnectingEvent());
                    // 配对一直没开始（配对监听没清 sShowFail）才提示
                    if (sShowFail) {
                        ToastUtils.show(MyApplication.getAppContext().getString(getString(R.string.connect_fail_retry)));
                    }
                }
            }
        };
        sHandler.postDelayed(sBondRunnable, BOND_WAIT);
    }

    public static void removeBondRunnable() {
        // The null checks let this run before the handler exists or before any bond has started.
        if (sHandler != null && sBondRunnable != null) {
            sHandler.removeCallbacks(sBondRunnable);
        }
    }

    /**
     * 广播里的经典蓝牙地址（"aabbccddeeff"）对应的设备。
     */
    public static BluetoothDevice getBluetoothDevice(BluetoothSPPDevice spp) {
        // getDefaultAdapter is null on devices without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (spp == null || adapter == null || TextUtils.isEmpty(spp.getBluetoothAddress())) {
            return null;
        }
        // (..)(?!$) adds a colon after each pair except the last, so "aabbccddeeff" becomes
        // "AA:BB:CC:DD:EE:FF".
        String address = spp.getBluetoothAddress().toUpperCase(Locale.US).replaceAll("(..)(?!$)", "$1:");
        // getRemoteDevice rejects a malformed address with IllegalArgumentException, which is
        // turned into null.
        try {
            return adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 经典蓝牙设备对应的 BLE 设备：先找这次扫描到的，再找保存的。广播里的地址与它相同。
     */
    public static BleDevice getBleDevice(BluetoothDevice device) {
        // This scan's results are checked before the saved ones. The saved list is copied under
        // its own lock, so it cannot change during the loop.
        List<TwsListItemBean> beans = new ArrayList<>();
        beans.addAll(TwsListModelImpl.blueScanResultList);
        synchronized (MMKVUtils.sHadLinked) {
            beans.addAll(MMKVUtils.sHadLinked);
        }
        for (TwsListItemBean bean : beans) {
            if (bean != null && BluetoothUtils.BluetoothMacComparison(device, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()))) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 2 详情页，1 设备的其他页面，0 扫描、我的耳机、启动和引导页面，-1 没有页面。
     */
    public static int getCurrentPage(Activity activity) {
        if (activity == null) {
            return -1;
        }
        if (activity instanceof TwsDetailActivity) {
            return 2;
        }
        if (activity instanceof MainActivity || activity instanceof SplashActivityDefault || activity instanceof SplashActivityLegion
                || activity instanceof BluetoothActivity || activity instanceof LinkGuideActivity) {
            return 0;
        }
        return 1;
    }

    /**
     * 设置列表项的连接状态，并发给详情页。
     */
    public static void updatePageStatus(TwsListItemBean bean, int status) {
        // With a null bean only the event is posted.
        if (bean != null) {
            bean.linkStatus.set(status);
        }
        EventBus.getDefault().post(new DetailPageConnectEvent(status));
    }

    public static boolean isDisConnect() {
        // Disconnected when no device has been stored yet or when BleManager no longer reports it
        // as connected.
        BleDevice device = MMKVUtils.sDetailInfo.mBleDevice;
        return device == null || !BleManager.getInstance().isConnected(device);
    }

    /**
     * @param type 1 应用，2 耳机固件
     */
    public static void checkAppVersion(int type, ResultCallback<VersionInfoBean> callback) {
        // The request is asynchronous; the result or error comes back through callback.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        OkHttpManager.getInstance().getAsyn(ConstantUrl.getUrl(ConstantUrl.VERSION), params, callback);
    }

    /**
     * 服务器版本比本地新时为 true。版本可带 "V" 前缀，各段按数字比较，缺的段算 0。
     */
    public static boolean compareVersion(String server, String local) {
        // Examples: "V2.7.30" against "2.7.29" gives true, and "2.7" against "2.7.0" compares
        // equal and gives false.
        return compare(server, local) > 0;
    }

    /**
     * 当前版本比门槛旧时为 true（功能不可用）。还没读到版本（没有数字）时为 false。
     */
    public static boolean compareVersionForBlackWarrior(String threshold, String current) {
        // An empty current version splits into [""], so it gives false. For example, threshold
        // "V2.7.30" against current "V2.7.29" gives true.
        return versionParts(current)[0].length() > 0 && compare(threshold, current) > 0;
    }

    /**
     * Walks the longer list; a missing segment counts as 0, and the first unequal segment decides
     * the result.
     */
    private static int compare(String v1, String v2) {
        String[] a = versionParts(v1);
        String[] b = versionParts(v2);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int result = Long.compare(i < a.length ? versionNumber(a[i]) : 0, i < b.length ? versionNumber(b[i]) : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String[] versionParts(String version) {
        // Strips the leading non-digits once, so "V2.7" and "2.7" both split into ["2","7"]; null
        // gives [""].
        return (version == null ? "" : version.replaceFirst("^[^0-9]*", "")).split("\\.");
    }

    private static long versionNumber(String part) {
        // Keeps only the leading digits of a segment, so "29b" gives 29 and "" gives 0.
        String digits = part.replaceFirst("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Reads the file in 8 KB chunks. %032x keeps leading zeros, so the result is always 32
     * lowercase hex digits. Any I/O or digest error returns null.
     */
    public static String getFileMD5(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            FileLogUtils.saveLog("md5失败：" + e);
            return null;
        }
    }

    /**
     * 500 ms 内的第二次点击返回 true。
     */
    public static boolean clickQuick() {
        long now = System.currentTimeMillis();
        // abs also blocks clicks if the clock moves backwards. A blocked click does not update the
        // time, so the next accepted click comes 500 ms after the last accepted one.
        if (Math.abs(now - sLastClickTime) < 500) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * 同 clickQuick，另一个计时；对话框刚弹出时写 sLastClickTime2，挡住 1 s 内的误点。
     */
    public static boolean clickQuick2() {
        long now = System.currentTimeMillis();
        // As in clickQuick, a blocked click keeps the old time; the window here is 1000 ms.
        if (Math.abs(now - sLastClickTime2) < 1000) {
            return true;
        }
        sLastClickTime2 = now;
        return false;
    }

    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 rounds positive values to the nearest pixel; for example, 14 sp at
        // scaledDensity 3 gives 42.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 圆角纯色背景，radius 单位 dp，color 如 "#593BF6"。
     */
    public static void setGradientBackground(View view, Context context, int radius, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        setGradientBackground(view, context, radius, Color.parseColor(color));
    }

    public static void setGradientBackground(View view, Context context, int radius, int color) {
        // Each view gets its own drawable, so views never share background state.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtils.dip2px(radius, context));
        view.setBackground(drawable);
    }

    /**
     * 耳机的颜色是 0xRRGGBB，返回 "RRGGBB"（不带 #，不透明）。
     */
    public static String convertToARGB(int color) {
        // The mask drops the alpha bits, and %06X pads with zeros: 0xFF593BF6 gives "593BF6" and
        // 0x00FF00 gives "00FF00".
        return String.format("%06X", color & 0xFFFFFF);
    }

    /**
     * 连接中时按钮半透明。
     */
    public static float getAlpha() {
        return sConnecting ? 0.5f : 1.0f;
    }

    public static void doMainRunnable(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from other
        // threads it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void hideSoftInput(EditText editText, Activity activity) {
        // If there is no input method manager, nothing happens.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
