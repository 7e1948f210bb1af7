/*
 * Builds the earphone list for a page by combining remembered devices with a live BLE scan.
 * loadBlueToothTwsData clears the shared list, seeds it from linked devices on the two "my" pages,
 * cancels any earlier scan and calls scan. The scan callback keeps only devices whose scan record
 * yields an SPP device. Depending on page type, it then adds them, updates them or auto-connects,
 * and pushes the list to the listener during scanning and again at the end. Static flags and
 * timestamps share scan state across instances, and onScanFinished starts a new scan while mReScan
 * is true.
 */
package com.meldero.am.tws.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.base.BaseLoadListener;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.view.MainActivity;
import com.meldero.am.tws.view.TwsDetailActivity;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BluetoothSPPDevice;
import com.clj.fastble.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TwsListModelImpl implements ITwsListModel {
    /**
     * Static and shared by every instance. Each load clears it, and it is changed on the main
     * thread only, where the scan callbacks come and the list is shown.
     */
    public static List<TwsListItemBean> blueScanResultList = new ArrayList<>();
    /**
     * When true, onScanFinished starts another scan with the same arguments, so scanning repeats
     * until this flag is set false.
     */
    public static volatile boolean mReScan;
    /**
     * Time of the last push from onLeScan. It belongs to each instance, unlike the static timers
     * below.
     */
    private volatile long mLastTime;
    /**
     * Set to true in onScanStarted even if the start failed, and set to false in onScanFinished.
     */
    public static volatile boolean sScanning = false;
    /**
     * Updated only when a bond succeeds, so failed bond attempts do not delay the next try.
     */
    public static volatile long mLastBoudTime;
    /**
     * Limits onLeScan logging to one line per 2000 ms across all instances.
     */
    public static volatile long mLogTime;
    /**
     * Reset on each load, so the PAGE_MY auto-connect fires at most once per load.
     */
    private static boolean sHadConnectEd = false;

    /**
     * Time of the last auto-connect; the next one is considered only after 3000 ms.
     */
    private volatile long mLastConnectTime;
    public void loadBlueToothTwsData(Activity activity, BaseLoadListener<TwsListItemBean> baseLoadListener, int pageType) {
        FileLogUtils.saveLog("SDK调用_scan");
        // Clearing first keeps results from an earlier page or load out of the new list.
        blueScanResultList.clear();
        sHadConnectEd = false;
        // PAGE_MY lists remembered devices right away, skipping null entries, so the page has
        // content before any scan result arrives.
        if (pageType == MainActivity.PAGE_MY) {
            for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
                if (bean != null) {
                    blueScanResultList.add(bean);
                }
            }
            if (baseLoadListener != null) {
                baseLoadListener.loadSuccess(blueScanResultList);
            }
            if (baseLoadListener != null) {
                baseLoadListener.loadComplete();
            }
        }
        // PAGE_MY_1 looks for the remembered entry whose MAC matches the current detail device.
        // The break stops the search at the first match.
        if (pageType == MainActivity.PAGE_MY_1) {
            if (MMKVUtils.sDetailInfo.mBleDevice != null) {
                for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
                    if (bean != null && bean.getMac().equals(MMKVUtils.sDetailInfo.mBleDevice.getMac())) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 2000 ms wait lets the scan run first; if it already added an
                                // equal item, nothing is inserted and no extra push is made.
                                if (!blueScanResultList.contains(bean)) {
                                    // Inserting at index 0 keeps the current device at the top,
                                    // above any scan results already added.
                                    blueScanResultList.add(0, bean);
                                    if (baseLoadListener != null) {
                                        baseLoadListener.loadSuccess(blueScanResultList);
                                    }
                                    if (baseLoadListener != null) {
                                        baseLoadListener.loadComplete();
                                    }
                                }
                            }
                        }, 2000);
                        break;
                    }
                }
            }
        }
        FileLogUtils.saveLog("SDK回调_onREc: " + pageType + activity.toString());
        // sHadScan turns true after the first successful scan start, so from then on any running
        // scan is cancelled before a new one begins.
        if (MyApplication.sHadScan) {
            BleManager.getInstance().cancelScan();
        }
        scan(activity, baseLoadListener, pageType);
    }

    private void scan(Activity activity, final BaseLoadListener<TwsListItemBean> baseLoadListener, final int pageType) {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Because this is set before checking success, sScanning means a start was
                // attempted, not that scanning is running.
                sScanning = true;
                if (success) {
                    if (!MyApplication.sHadScan) {
                        MyApplication.sHadScan = true;
                    }
                }
                FileLogUtils.saveLog("SDK回调_onScanStarted" + success);
                if (baseLoadListener != null) {
                    baseLoadListener.loadStart();
                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
                // Advertisements without a name are ignored completely, with no log line and no
                // push.
                if (bleDevice.getName() == null) {
                    return;
                }
                if (Math.abs(System.currentTimeMillis() - mLogTime) > 2000) {
                    FileLogUtils.saveLog("ble 扫描onLeScan：" + bleDevice.getMac() + " : " + bleDevice.getName());
                    mLogTime = System.currentTimeMillis();
                }
                // Only scan records that parse into an SPP device count as earphones; other
                // devices cause no push at all.
                BluetoothSPPDevice finalSsp = BluetoothUtils.getBluetoothDevice(false,bleDevice.getScanRecord());
                if (finalSsp != null) {
                    // A new bean is built for every result; contains and indexOf below use the
                    // bean's equality to match it against entries already in the list.
                    TwsListItemBean listItemBean = new TwsListItemBean(bleDevice.getDevice(), bleDevice.getRssi(), bleDevice.getScanRecord(), bleDevice.getTimestampNanos());
                    listItemBean.id.set(bleDevice.getMac());
                    listItemBean.newName.set(bleDevice.getName());
                    listItemBean.canLinkStatus.set(1);
                    // PAGE_SCAN adds new devices, and the first earphone seen becomes the current
                    // detail device and SPP if none is set yet.
                    if (pageType == MainActivity.PAGE_SCAN) {
                        if (!blueScanResultList.contains(listItemBean)) {
                            blueScanResultList.add(listItemBean);
                        }
                        if (MMKVUtils.sDetailInfo.mSPP == null) {
                            MMKVUtils.sDetailInfo.mSPP = finalSsp;
                        }
                        if (MMKVUtils.sDetailInfo.mBleDevice ==null) {
                            MMKVUtils.sDetailInfo.mBleDevice = listItemBean;
                        }

                        // Bonding is tried only for devices not yet bonded and only more than 3000
                        // ms after the last success. It parses the record again with true, and
                        // only when isBoud reports true are the time and the device recorded.
                        if (!MMKVUtils.hadBoud(bleDevice) && (Math.abs(System.currentTimeMillis() - mLastBoudTime) > 3000)) {
                            FileLogUtils.saveLog("尝试蓝牙配对：" + bleDevice.getName());
                            BluetoothSPPDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(true,bleDevice.getScanRecord());
                            if (bluetoothDevice != null) {
                                if (bluetoothDevice.isBoud()) {
                                    mLastBoudTime = System.currentTimeMillis();
                                    MMKVUtils.sHadBonds.add(bleDevice);
                                }
                            }
                        }
                    } else if (pageType == MainActivity.PAGE_MY_1) {
                        // PAGE_MY_1 adds new devices, so the delayed entry from load can still be
                        // inserted above them later.
                        if (!blueScanResultList.contains(listItemBean)) {
                            blueScanResultList.add(listItemBean);
                        }
                    } else {
                        // Other pages only refresh entries already in the list. Values are copied
                        // onto the existing bean, so the list keeps the same objects.
                        if (blueScanResultList.contains(listItemBean)) {
                            int index = blueScanResultList.indexOf(listItemBean);
                            if (index >= 0) {
                                final TwsListItemBean indexItem = blueScanResultList.get(index);
                                indexItem.setDevice(bleDevice.getDevice());
                                indexItem.setRssi(bleDevice.getRssi());
                                indexItem.setScanRecord(bleDevice.getScanRecord());
                                indexItem.setTimestampNanos(bleDevice.getTimestampNanos());
                                indexItem.newName.set(bleDevice.getName());

                                // Auto-connect needs all of the following: PAGE_MY, detail page
                                // not open, 3000 ms since the last connect, connectType returning
                                // 2, and no connect yet in this load.
                                if (pageType == MainActivity.PAGE_MY && !TwsDetailActivity.sHadOpen) {
                                    if (Math.abs(System.currentTimeMillis() - mLastConnectTime) >= 3000) {
                                        int linkStatus = CommonUtils.connectType(bleDevice);
                                        FileLogUtils.saveLog("金典蓝牙连接状态：" + linkStatus);
                                        if (linkStatus == 2) {
                                            if (!sHadConnectEd) {
                                                sHadConnectEd = true;
                                                mLastConnectTime = System.currentTimeMillis();
                                                // A Timer with zero delay runs connect on the
                                                // Timer's own background thread instead of inside
                                                // the scan callback.
                                                new Timer().schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtils.connect(activity, indexItem, true, finalSsp, null);
                                                    }
                                                }, 0);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Throttles pushes. Example: with mLastTime at 10000 ms, a result at 11000 ms
                    // is skipped, while one at 11600 ms pushes the whole list and resets the
                    // clock.
                    if (Math.abs(System.currentTimeMillis() - mLastTime) >= 1500) {
                        mLastTime = System.currentTimeMillis();
                        if (baseLoadListener != null) {
                            baseLoadListener.loadSuccess(blueScanResultList);
                        }
                        if (baseLoadListener != null) {
                            baseLoadListener.loadComplete();
                        }
                    }


                }

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // This callback only writes logs; the list itself is built in onLeScan.
                if (bleDevice.getName() == null) {
                    return;
                }
                FileLogUtils.saveLog("4444" + bleDevice.getName());
                BluetoothSPPDevice ssp = BluetoothUtils.getBluetoothDevice(false,bleDevice.getScanRecord());
                if (ssp != null) {
                    FileLogUtils.saveLog("4444: " + bleDevice.getName() + " : " + ssp.getConnectionStatus());
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The full list is pushed here without the throttle, so results held back in the
                // last 1500 ms still reach the listener.
                FileLogUtils.saveLog("SDK回调_onScanFinished: " + scanResultList.size());
                sScanning = false;
                if (baseLoadListener != null) {
                    baseLoadListener.loadSuccess(blueScanResultList);
                }
                if (baseLoadListener != null) {
                    baseLoadListener.loadComplete();
                }
                if (mReScan) {
                    // The list is not cleared before restarting, so entries carry over from one
                    // scan round to the next.
                    scan(activity, baseLoadListener, pageType);
                }
            }
        });
    }
}
