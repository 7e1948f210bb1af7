/*
 * Shows a list of TWS devices in one of three modes, chosen by the PAGE_TYPE extra: scan results,
 * previously linked devices, or an add page that this activity opens on itself. onCreate resolves
 * the mode, inflates the data-bound layout and calls initView. initView connects the adapter to
 * the view model's live data, starts the ripple search animation and triggers loadData. After
 * that, loadScan runs again on bus events, from the guide callback and after deletions. On the
 * linked-devices page, an edit mode toggled by clickMore turns the bottom button into a delete
 * button that removes checked entries from the shared MMKVUtils.sHadLinked list.
 */
package com.meldero.am.tws.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.adapter.TwsListAdapter;
import com.meldero.am.tws.bean.ListTwsBean;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.common.dialog.CommonDialog;
import com.meldero.am.tws.databinding.ActivityMainBinding;
import com.meldero.am.tws.event.BTStateChangeEvent;
import com.meldero.am.tws.event.BoothUseEvent;
import com.meldero.am.tws.event.CheckDelEvent;
import com.meldero.am.tws.event.CloseBluetoothActivityEvent;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.event.ConnectingEvent;
import com.meldero.am.tws.model.TwsListModelImpl;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.PermissionUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.meldero.am.tws.viewmodel.TwsListItemVM;
import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.utils.SkinPreference;

public class MainActivity extends BaseActivity implements ITwsListItemView {
    /**
     * Intent extra key holding PAGE_SCAN, PAGE_MY or PAGE_MY_1; when it is absent, getIntExtra
     * returns 0 and onCreate picks the mode from the saved linked list.
     */
    public static final String PAGE_TYPE = "page_type";

    /**
     * PAGE_SCAN shows scan results and ends the process on back, PAGE_MY lists linked devices with
     * the more menu and edit mode, and PAGE_MY_1 is the add page started from addNewTws.
     */
    public static final int PAGE_SCAN = 1;
    public static final int PAGE_MY = 2;
    public static final int PAGE_MY_1 = 3;

    private ActivityMainBinding binding;

    /**
     * Set only in onCreate and never changed afterwards; almost every branch in this class keys on
     * it.
     */
    private int mPageType;
    private PopupWindow mPopupWindow;

    /**
     * Owns both repeating animation tasks; playSearchAnim replaces it and stopSearchAnim cancels
     * and clears it.
     */
    private Timer mTimer;
    private ListTwsBean mListTwsBean = new ListTwsBean();
    private TwsListItemVM twsListItemVM;
    private TwsListAdapter twsListAdapter;
    /**
     * True while the linked list is in edit (delete) mode; only clickMore flips it.
     */
    private boolean mDeleting;


    private Runnable mDoScanRunnable;
    private volatile boolean mDoScanTrue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mPageType = intent.getIntExtra(PAGE_TYPE, 0);
        }
        FileLogUtils.saveLog("SDK回调_onRE2c: " + mPageType + ":" + MMKVUtils.sHadLinked.size());
        // A missing extra resolves by saved devices: with two linked entries the page becomes
        // PAGE_MY, with none it becomes PAGE_SCAN.
        if (mPageType == 0) {
            if (MMKVUtils.sHadLinked.size() > 0) {
                mPageType = PAGE_MY;
            } else {
                mPageType = PAGE_SCAN;
            }
        }
        FileLogUtils.saveLog("SDK回调_onRE3c: " + mPageType + ":" + MMKVUtils.sHadLinked.size());
        // Copied into the bean that setInfo hands to the binding further down.
        mListTwsBean.pageType.set(mPageType);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Only the linked-devices page shows the more icon; edit mode later hides it and shows it
        // again.
        if (mPageType == PAGE_MY) {
            binding.icTopMore.setVisibility(View.VISIBLE);
        }
        // With the skin named "legion", the four search images are forced to 126 sp squares,
        // converted to pixels by sp2px.
        if (SkinPreference.getInstance().getSkinName().equals("legion")) {
            setViewLayoutParams(binding.searchAnimImg1, CommonUtils.sp2px(getBaseContext(), 126),
                    CommonUtils.sp2px(getBaseContext(), 126));

            setViewLayoutParams(binding.searchAnimImg2, CommonUtils.sp2px(getBaseContext(), 126),
                    CommonUtils.sp2px(getBaseContext(), 126));

            setViewLayoutParams(binding.searchAnimImg3, CommonUtils.sp2px(getBaseContext(), 126),
                    CommonUtils.sp2px(getBaseContext(), 126));

            setViewLayoutParams(binding.searchAnimImg4, CommonUtils.sp2px(getBaseContext(), 126),
                    CommonUtils.sp2px(getBaseContext(), 126));
        }

        // Must run after setContentView because initView reads binding; it also starts the first
        // load.
        initView();
        PermissionUtils.updateInfo(this);
        binding.setActivity(this);
        binding.setInfo(mListTwsBean);
        // PAGE_MY falls through to the else branch and gets the my-devices title.
        if (mPageType == PAGE_SCAN) {
            binding.titleText.setText(CommonUtils.getString(R.string.scaned_tws));
        } else if (mPageType == PAGE_MY_1) {
            binding.titleText.setText(CommonUtils.getString(R.string.add_tws));
        } else {
            binding.titleText.setText(CommonUtils.getString(R.string.my_tws));
        }
        // Stores "V" plus the versionName in a shared static; an empty name or any lookup failure
        // leaves CommonUtils.sTwsAppVersion unchanged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                CommonUtils.sTwsAppVersion = "V" + packageInfo.versionName;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls setLayoutParams, which requests a new layout, only when width or height differs; the
     * view must already have layout params, because they are read without a null check.
     */
    public static void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height != height || layoutParams.width != width) {
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }
    /**
     * The adapter is created first because the live-data observer below calls twsListAdapter.
     */
    private void initView() {
        initRecyclerView();
        twsListItemVM = new TwsListItemVM(0);
        twsListItemVM.liveData.observe(this, new Observer<List<TwsListItemBean>>() {
            @Override
            public void onChanged(List<TwsListItemBean> infos) {
                twsListAdapter.refreshData(infos, mPageType);
                // A non-empty list hides the search overlay and stops the animation; an empty one
                // opens the link guide only when no scan is running, the page is not PAGE_MY and
                // Bluetooth is on.
                if (twsListAdapter != null && twsListAdapter.getItemCount() > 0) {
                    binding.search.setVisibility(View.GONE);
                    stopSearchAnim();
                } else {
                    if (!TwsListModelImpl.sScanning && mPageType != PAGE_MY) {
                        if (!PermissionUtils.isBluetoothOpen()) {
                            return;
                        }

                        openGuide();
                    }
                }
            }
        });
        twsListItemVM.status.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String state) {
                // Status "1" maps to start, "2" to complete, and any other string is passed to
                // loadFailure as the message.
                switch (state) {
                    case "1":
                        loadStart();
                        break;

                    case "2":
                        loadComplete();
                        break;

                    default:
                        loadFailure(state);
                        break;
                }
            }
        });
        FileLogUtils.saveLog("1111111111");
        // The overlay and animation start before any data arrives and stay until the list is
        // non-empty or the guide opens.
        binding.search.setVisibility(View.VISIBLE);
        playSearchAnim();

        FileLogUtils.saveLog("SDK回调_onRE6c: " + mPageType + ":" + MMKVUtils.sHadLinked.size());
            // On API levels above R (31 and up), a missing Bluetooth permission returns before
            // loadData, so nothing loads until an event handler below rescans; the Bluetooth
            // helper is initialised at most once per process through the MyApplication flag.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (!PermissionUtils.isBluetoothAllow(this, true)) {
                    return;
                }
                if (!MyApplication.sHadInitBlueTooth) {
                    BluetoothUtils.initBlueTooth(getBaseContext());
                    MyApplication.sHadInitBlueTooth = true;
                }
            }


        loadData();
    }

    /**
     * Nothing loads if the inherited mHandler is null; the scan page waits 3000 ms before its
     * first loadScan, while the other pages load at once.
     */
    private void loadData() {
        if (mHandler == null) {
            return;
        }
        if (mPageType == PAGE_SCAN) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.saveLog("SDK回调_onRE8c: " + mPageType + ":" + MMKVUtils.sHadLinked.size());
                    twsListItemVM.loadScan(MainActivity.this, mPageType);
                }
            }, 3000);
        } else {
            FileLogUtils.saveLog("SDK回调_onRE9c: " + mPageType + ":" + MMKVUtils.sHadLinked.size());
            twsListItemVM.loadScan(this, mPageType);
        }
    }


    /**
     * Reloads through loadData, so on the scan page the 3000 ms delay applies again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoothUseEvent event) {
        if (event != null) {
            FileLogUtils.saveLog("load data12");
            loadData();
        }
    }

    /**
     * Restarts the animation and rescans immediately, except on the add page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseBluetoothActivityEvent event) {
        if (event != null && mPageType != PAGE_MY_1) {
            if (twsListItemVM != null) {
                FileLogUtils.saveLog("重新加载");
                playSearchAnim();
                twsListItemVM.loadScan(this, mPageType);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On the add page, TwsListModelImpl.mReScan is true only between onResume and onPause.
        if (mPageType == PAGE_MY_1) {
            TwsListModelImpl.mReScan = true;
        }
        // Returning to the linked page makes every row's header visible again.
        if (mPageType == PAGE_MY && twsListAdapter.mList != null) {
            for (TwsListItemBean b : twsListAdapter.mList) {
                if (b != null) {
                    b.showHeader.set(View.VISIBLE);
                }
            }
        }
        BluetoothActivity.sHadOpenBluetooth = false;
        mDoScanTrue = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPageType == PAGE_MY_1) {
            TwsListModelImpl.mReScan = false;
        }
        mDoScanTrue = false;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.recyclerview.setLayoutManager(linearLayoutManager);
        twsListAdapter = new TwsListAdapter(this, mPageType);
        binding.recyclerview.setAdapter(twsListAdapter);
    }


    /**
     * Any Bluetooth state change rescans at once, without restarting the animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BTStateChangeEvent event) {
        if (event != null) {
            twsListItemVM.loadScan(this, mPageType);
        }
    }

    /**
     * Recomputes whether the delete button is enabled after a row's check state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDelEvent event) {
        if (event != null) {
            checkDeleteTws();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectingEvent event) {
        // On the linked page, sets the more icon and add button to the alpha that
        // CommonUtils.getAlpha() returns.
        if (event != null) {
            if (binding != null && binding.icTopMore != null) {
                if (mPageType == PAGE_MY) {
                    binding.icTopMore.setAlpha(CommonUtils.getAlpha());
                    binding.addTws.setAlpha(CommonUtils.getAlpha());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its tasks stop posting animation starts to this activity.
        stopSearchAnim();
        Log.e("WWWW", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // On the scan page, back finishes and then ends the process with System.exit(0); other
        // pages go through goBack, which may only leave edit mode.
        if (mPageType == PAGE_SCAN) {
            finish();
            System.exit(0);
        } else {
            goBack();
        }
    }

    /**
     * Status callbacks from the view model observer; all three do nothing here.
     */
    @Override
    public void loadStart() {

    }

    @Override
    public void loadComplete() {

    }

    @Override
    public void loadFailure(String msg) {
    }

    /**
     * Three rings grow from 1x to 6x and fade from 0.4 to 0 over 1000 ms, started at 0, 400 and
     * 800 ms. The last ends at 1800 ms, and the 2040 ms period leaves a 240 ms pause. Each call
     * cancels the previous Timer and stores a new one in mTimer.
     */
    private void playSearchAnim() {
        stopSearchAnim();
        mTimer = new Timer();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(binding.searchAnimImg1, "scaleX", 1.0f, 6.0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(binding.searchAnimImg1, "scaleY", 1.0f, 6.0f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(binding.searchAnimImg1, "alpha", 0.4f, 0.0f);

        AnimatorSet set6 = new AnimatorSet();
        set6.play(oa1).with(oa2).with(oa3);
        set6.setDuration(1000);

        ObjectAnimator oa11 = ObjectAnimator.ofFloat(binding.searchAnimImg2, "scaleX", 1.0f, 6.0f);
        ObjectAnimator oa22 = ObjectAnimator.ofFloat(binding.searchAnimImg2, "scaleY", 1.0f, 6.0f);
        ObjectAnimator oa33 = ObjectAnimator.ofFloat(binding.searchAnimImg2, "alpha", 0.4f, 0.0f);
        AnimatorSet set7 = new AnimatorSet();
        set7.play(oa11).with(oa22).with(oa33);
        set7.setStartDelay(400);
        set7.setDuration(1000);

        ObjectAnimator oa111 = ObjectAnimator.ofFloat(binding.searchAnimImg3, "scaleX", 1.0f, 6.0f);
        ObjectAnimator oa222 = ObjectAnimator.ofFloat(binding.searchAnimImg3, "scaleY", 1.0f, 6.0f);
        ObjectAnimator oa333 = ObjectAnimator.ofFloat(binding.searchAnimImg3, "alpha", 0.4f, 0.0f);
        AnimatorSet set8 = new AnimatorSet();
        set8.play(oa111).with(oa222).with(oa333);
        set8.setStartDelay(800);
        set8.setDuration(1000);

        // Timer runs tasks on its own thread, so each tick hops to the UI thread and restarts the
        // same three AnimatorSet objects.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        set6.start();
                        set7.start();
                        set8.start();
                    }
                });

            }
        }, 0, 2040);


        // The fourth image pulses from 1.0 to 1.08 over 680 ms, then back over 680 ms starting at
        // 680 ms; 1360 ms of motion in a 1960 ms period leaves a 600 ms rest.
        ObjectAnimator oa1111 = ObjectAnimator.ofFloat(binding.searchAnimImg4, "scaleX", 1.0f, 1.08f);
        ObjectAnimator oa2222 = ObjectAnimator.ofFloat(binding.searchAnimImg4, "scaleY", 1.0f, 1.08f);
        AnimatorSet set11 = new AnimatorSet();
        set11.play(oa1111).with(oa2222);//两个动画同时开始
        set11.setDuration(680);

        ObjectAnimator oa11111 = ObjectAnimator.ofFloat(binding.searchAnimImg4, "scaleX", 1.08f, 1.0f);
        ObjectAnimator oa22222 = ObjectAnimator.ofFloat(binding.searchAnimImg4, "scaleY", 1.08f, 1.0f);
        AnimatorSet set12 = new AnimatorSet();
        set12.play(oa11111).with(oa22222);//两个动画同时开始
        set12.setDuration(680);
        set12.setStartDelay(680);

        // Scheduled on the same Timer, so one stopSearchAnim call ends both loops.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        set11.start();
                        set12.start();
                    }
                });
            }
        }, 0, 1960);
    }

    /**
     * Stops only future ticks; animators that are already running still finish their current pass.
     */
    private void stopSearchAnim() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void goBack() {
        // Ignored on the linked page while CommonUtils.sConnecting is true; in edit mode, back
        // leaves edit mode instead of closing.
        if (mPageType == PAGE_MY && CommonUtils.sConnecting) {
            FileLogUtils.saveLog("gaback");
            return;
        }
        if (mDeleting) {
            clickMore();
        } else {
            finish();
        }
    }

    public void addNewTws() {
        // Blocked on the linked page while connecting, and returns early whenever
        // CommonUtils.clickQuick() is true.
        if (mPageType == PAGE_MY && CommonUtils.sConnecting) {
            FileLogUtils.saveLog("addNewTws");
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        // The bottom button doubles as the delete button: in edit mode it asks for confirmation
        // (dialog type 2) before deleteTws; otherwise it opens a new instance of this activity as
        // the add page, if Bluetooth is on.
        if (mDeleting) {
            CommonDialog deleteConfirmDialog = new CommonDialog(this, 2, new CommonDialog.Listener() {
                @Override
                public void ok() {
                    deleteTws();
                }

                @Override
                public void cancel() {

                }
            });
            deleteConfirmDialog.show();
        } else {
            if (!PermissionUtils.isBluetoothOpen()) {
                ToastUtils.show(getString(CommonUtils.getString(R.string.please_open_bu)));
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(PAGE_TYPE, PAGE_MY_1);
            startActivity(intent);
        }
    }

    /**
     * Enables and whitens the delete button only when at least one linked entry has delCheck 2;
     * clickMore sets 1 on entering edit mode and 0 on leaving it.
     */
    private void checkDeleteTws() {
        List<TwsListItemBean> delList = new ArrayList<>();
        for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
            if (bean != null && bean.delCheck.get() == 2) {
                delList.add(bean);
            }
        }
        if (delList.size() > 0) {
            binding.addTws.setClickable(true);
            binding.addTws.setTextColor(getResources().getColor(R.color.white));
            binding.addTws.setBackgroundResource(R.drawable.xml_add_tws_bg);
        } else {
            binding.addTws.setClickable(false);
            binding.addTws.setTextColor(getResources().getColor(R.color.color_99));
            binding.addTws.setBackgroundResource(R.drawable.xml_add_tws_gray_bg);
        }
    }

    private void deleteTws() {
        // Selections are collected first because removing from sHadLinked while iterating it would
        // throw ConcurrentModificationException.
        List<TwsListItemBean> delList = new ArrayList<>();
        for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
            if (bean != null && bean.delCheck.get() == 2) {
                delList.add(bean);
            }
        }
        boolean hadGoBack = false;

        for (TwsListItemBean bean : delList) {
            if (bean != null) {
                // Deleting the device currently shown in detail, matched by MAC against
                // sDetailInfo.id, forces the page stack to restart.
                if (bean.getMac().equals(MMKVUtils.sDetailInfo.id.get())) {
                    hadGoBack = true;
                }
                BleManager.getInstance().disconnect(bean);
                MMKVUtils.sHadLinked.remove(bean);
            }
        }
        // Emptying the list also forces the restart; the new MainActivity has no extra and so
        // resolves to PAGE_SCAN.
        if (MMKVUtils.sHadLinked.size() == 0) {
            hadGoBack = true;
        }
        // mDeleting is true here, so clickMore leaves edit mode and resets delCheck on the
        // remaining entries before setLinkedTwsInfo saves the list.
        clickMore();
        MMKVUtils.setLinkedTwsInfo();
        // Both paths cancel the BLE scan; the restart posts ClosePageEvent for all activities and
        // replaces this one with no transition animation, while the other path rescans in place.
        if (hadGoBack) {
            BleManager.getInstance().cancelScan();
            TwsDetailActivity.sHadOpen = false;
            EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.ALL_ACTIVITY));
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        } else {
            BleManager.getInstance().cancelScan();
            twsListItemVM.loadScan(this, mPageType);
        }
    }

    /**
     * Hides the overlay and opens LinkGuideActivity with request code 100, handing it two static
     * callbacks that capture this activity: one restarts the animation and a fresh Bluetooth scan,
     * the other finishes this activity.
     */
    public void openGuide() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        binding.search.setVisibility(View.GONE);
        stopSearchAnim();
        Intent intent = new Intent(this, LinkGuideActivity.class);
        intent.putExtra("from_type", mPageType);
        LinkGuideActivity.setRunnable(new Runnable() {
            @Override
            public void run() {
                binding.search.setVisibility(View.VISIBLE);
                playSearchAnim();
                BleManager.getInstance().cancelScan();
                BluetoothUtils.ScanBlueTooth();
                twsListItemVM.loadScan(MainActivity.this, mPageType);
            }
        });

        LinkGuideActivity.setCloseRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });



        startActivityForResult(intent, 100);
    }

    public int getPageType() {
        return mPageType;
    }

    /**
     * Blocked while connecting on the linked page; anchors a one-entry popup under the more icon,
     * shifted left by the pixel size of 14 sp and up by half that, whose tap dismisses it and
     * enters edit mode.
     */
    public void showMore() {
        if (mPageType == PAGE_MY && CommonUtils.sConnecting) {
            FileLogUtils.saveLog("clickMore");
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.more_pop_menu, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView deleteText = view.findViewById(R.id.delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                clickMore();
            }
        });
        deleteText.setText(CommonUtils.getString(R.string.edit));
        int i = CommonUtils.sp2px(this, 14);
        mPopupWindow.showAsDropDown(binding.icTopMore, -i, -i / 2);
    }

    /**
     * Leaving edit mode restores the add button, sets delCheck to 0 on every entry and shows the
     * more icon again; entering it checks the delete button state before delCheck is set to 1,
     * then swaps the more icon for the cancel control.
     */
    public void clickMore() {
        if (mDeleting) {
            binding.addTws.setClickable(true);
            binding.addTws.setTextColor(getResources().getColor(R.color.white));
            binding.addTws.setBackgroundResource(R.drawable.xml_add_tws_bg);
            for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
                if (bean != null) {
                    bean.delCheck.set(0);
                }
            }
            binding.addTws.setText(CommonUtils.getString(R.string.add_tws));
            binding.icTopMore.setVisibility(View.VISIBLE);
            binding.cancel.setVisibility(View.GONE);
        } else {
            checkDeleteTws();
            for (TwsListItemBean bean : MMKVUtils.sHadLinked) {
                if (bean != null) {
                    bean.delCheck.set(1);
                }
            }
            binding.addTws.setText(CommonUtils.getString(R.string.delele));
            binding.icTopMore.setVisibility(View.GONE);
            binding.cancel.setVisibility(View.VISIBLE);
        }
        mDeleting = !mDeleting;
    }

    public void clickSearch() {

    }
}
