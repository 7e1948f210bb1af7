/*
 * Shows a list of TwsListItemBean rows through data binding, runs a dot animation on every row and
 * a rotating header on the first row, and handles taps on a row. onBindVH sets the header flag,
 * binds the item, its position and the adapter itself, then starts the animations.
 * mAnimationHeader is shared with onViewDetachedFromWindow, which cancels it when its row leaves
 * the window. clickItem either toggles a row's delete selection or, with Bluetooth on, stores the
 * device in the shared MMKVUtils.sDetailInfo and starts a connect or a bond through CommonUtils.
 */
package com.meldero.am.tws.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.base.BaseAdapter;
import com.meldero.am.tws.base.BaseViewHolder;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.event.CheckDelEvent;
import com.meldero.am.tws.event.ConnectingEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.PermissionUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.meldero.am.tws.view.MainActivity;
import com.clj.fastble.data.BluetoothSPPDevice;
import com.clj.fastble.utils.BluetoothUtils;

import org.greenrobot.eventbus.EventBus;

public class TwsListAdapter extends BaseAdapter<TwsListItemBean, BaseViewHolder> {
    /**
     * One rotation shared across binds; while it is non-null a header is already spinning, so
     * later binds of row 0 do not restart it.
     */
    private RotateAnimation mAnimationHeader;

    /**
     * Frames for the dot animation; entry 0 is an empty string, so one frame in four shows no
     * dots.
     */
    private String[] dotText = new String[]{"", ".", "..", "..."};
    private Activity mActivity;
    /**
     * Compared with MainActivity.PAGE_SCAN and PAGE_MY_1 to decide whether row 0 shows the header.
     */
    private int mPageType;

    public TwsListAdapter(Activity context, int pageType) {
        super(context);
        mActivity = context;
        mPageType = pageType;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, so any holder made by onCreateVH can be rebound to any position.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateVH(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_tws_list, parent,
                false);
        return new BaseViewHolder(binding);
    }

    @Override
    public void onBindVH(BaseViewHolder holder, final int position) {
        // The header flag is set again on every bind, so a recycled or moved row never keeps a
        // stale header. It is shown only at position 0 with page type PAGE_SCAN or PAGE_MY_1.
        if (position == 0) {
            if (mPageType == MainActivity.PAGE_SCAN || mPageType == MainActivity.PAGE_MY_1) {
                mList.get(position).showHeader.set(1);
            } else {
                mList.get(position).showHeader.set(0);
            }
        } else {
            mList.get(position).showHeader.set(0);
        }
        final ViewDataBinding binding = holder.getBinding();
        // binding variable ids: item bean, position, presenter
        binding.setVariable(BR.twsListItemBean, mList.get(position));
        binding.setVariable(BR.position, position);
        binding.setVariable(BR.adapter, this);
        binding.executePendingBindings();

        // The rotation starts only when no header animation exists yet; when row 0 stops showing
        // the header, the running one is cancelled and cleared so the next header bind creates a
        // fresh one.
        if (position == 0) {
            if (mList.get(position).showHeader.get() == 1) {
                if (mAnimationHeader == null) {
                    mAnimationHeader = (RotateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.anim_common_loading_dialog);
                    binding.getRoot().findViewById(R.id.loading_header_1).startAnimation(mAnimationHeader);
                }
            } else {
                if (mAnimationHeader != null) {
                    mAnimationHeader.cancel();
                    mAnimationHeader = null;
                }
            }
        }

        // The row's previous animator is kept as a view tag and cancelled first; without this,
        // every rebind of a recycled view would leave another endless animator writing into the
        // same TextView.
        Object oldAnimator = binding.getRoot().getTag(R.id.loading_point);
        if (oldAnimator instanceof ValueAnimator) {
            ((ValueAnimator) oldAnimator).cancel();
        }
        // ofInt(0, 4) can yield 4 at the end of a cycle, and the modulo below maps it back: 4 % 4
        // = 0 shows "", while 2 shows "..".
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1500);
        binding.getRoot().setTag(R.id.loading_point, valueAnimator);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) animation.getAnimatedValue();
                ((TextView) binding.getRoot().findViewById(R.id.loading_point)).setText(dotText[index % dotText.length]);
            }
        });
        valueAnimator.start();

    }

    /**
     * Detaching the row that shows the header drops the header rotation. The next bind of row 0 with the
     * header shown starts a new one.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (mAnimationHeader != null && holder.getBinding().getRoot()
                .findViewById(R.id.loading_header_1).getAnimation() == mAnimationHeader) {
            mAnimationHeader.cancel();
            mAnimationHeader = null;
        }
    }

    public void clickItem(TwsListItemBean mBleDevice, int position) {
        if (mActivity == null || mBleDevice == null) {
            return;
        }
        // Delete-selection mode (delCheck above 0) comes first: the tap flips 1 and 2, posts
        // CheckDelEvent and never reaches the connect code.
        if (mBleDevice.delCheck.get() > 0) {
            if (mBleDevice.delCheck.get() == 1) {
                mBleDevice.delCheck.set(2);
            } else {
                mBleDevice.delCheck.set(1);
            }
            EventBus.getDefault().post(new CheckDelEvent());
            return;
        }
        if (!PermissionUtils.isBluetoothOpen()) {
            ToastUtils.show(mActivity.getString(CommonUtils.getString(R.string.please_open_bu)));
            return;
        }
        // The status comes from CommonUtils.connectType and the SPP device from the item's scan
        // record; the shared detail info is replaced only when a device is found, so a failed
        // lookup keeps the earlier values.
        int status = CommonUtils.connectType(mBleDevice);
        BluetoothSPPDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(false, mBleDevice.getScanRecord());
        if (bluetoothDevice != null) {
            MMKVUtils.sDetailInfo.mSPP = bluetoothDevice;
            MMKVUtils.sDetailInfo.mBleDevice = mBleDevice;
        }
        if (status == 2) {//connect
            // With status 2 and no SPP device found, the tap does nothing.
            if (bluetoothDevice != null) {
                CommonUtils.connect(mActivity, mBleDevice,
                        true, bluetoothDevice, null);
            }
        } else {
            // The bond call on the platform device runs first; then the bond timer is reset to 0,
            // bondBT starts, the global connecting flag is set and ConnectingEvent is posted.
            if (bluetoothDevice != null) {
                BluetoothDevice mBluetoothDevice = CommonUtils.getBluetoothDevice(bluetoothDevice);
                if (mBluetoothDevice != null) {
                    BluetoothUtils.createOrRemoveBond(2, mBluetoothDevice);
                }
            }
            CommonUtils.sBondBTTime = 0;
            CommonUtils.bondBT(mActivity, mBleDevice, false);
            CommonUtils.sConnecting = true;
            EventBus.getDefault().post(new ConnectingEvent());
            FileLogUtils.saveLog("SDK回调connect_onStartConnect11");
        }
    }

    /**
     * Maps a status code to a string resource id: 1 and -1 each have their own string, and any
     * other value, such as 0 or 5, gives R.string.link_can. The initial 0 is always overwritten.
     */
    public int getStatus(int status) {
        int resId = 0;
        switch (status) {
            case 1:
                resId = R.string.new_connecting;
                break;
            case -1:
                resId = R.string.re_connect;
                break;
            default:
                resId = R.string.link_can;
                break;
        }
        return resId;
    }

}
