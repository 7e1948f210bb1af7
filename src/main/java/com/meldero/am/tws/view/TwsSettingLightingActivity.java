/*
 * Edits the earbud light colour for the breathing (effection 0) and flashing (effection 1) modes,
 * using a colour wheel and a 10-slot grid of saved swatches. Wheel changes, swatch taps and reset
 * all go through initColor. It repaints the previews and the shared effectionColor at once, then
 * sends the device write through a 200 ms delayed runnable on mHandler, replacing any write still
 * pending. Device-info events of type 10 or 11 repaint the screen from the stored per-mode colours
 * without sending. The reset button is disabled while the current mode's colour equals the fixed
 * default. On pause, the mode and both colours are copied into the matching linked-device entry
 * and persisted.
 */
package com.meldero.am.tws.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.color.ColorPickerView;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.common.dialog.CommonDialog;
import com.meldero.am.tws.databinding.ActivityTwsSettingLightingBinding;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

public class TwsSettingLightingActivity extends BaseActivity {
    private ActivityTwsSettingLightingBinding binding;
    //颜色选择
    private List<String> localColor;
    private View popUpView;
    /**
     * Rebuilt on every long press; the delete listener dismisses whichever window was created
     * last.
     */
    private PopupWindow popupWindow;
    //动画类型,0呼吸灯模式,1闪烁模式,2流光模式
    private int mType;
    /**
     * The most recent delayed send, kept so that the next initColor call with set true can cancel
     * it before it fires.
     */
    private Runnable mRunnable;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting_lighting);
        binding.setActivity(this);

        binding.colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Wheel changes always request a send (set true). While disconnected, only a toast
                // is shown.
                if (!CommonUtils.isDisConnect()) {
                    initColor(color, true);
                } else {
                    ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
                }
            }
        });
        mType = MMKVUtils.sDetailInfo.effection.get();

        if (mType == 0) {
            localColor = MMKVUtils.getLocalBreathColorList();
        } else if (mType == 1) {
            localColor = MMKVUtils.getLocalFlashColorList();
        }
        // If the mode is neither 0 nor 1, setup stops here. The swatches, the initial colour and
        // the device query are skipped, and popUpView is left unassigned.
        if (localColor == null) {
            return;
        }
        updateSmallColors();
        // set is false, so the preview is painted from stored colours and the delayed runnable
        // sends nothing.
        updateColor(false);
        // Asks the device for the current mode's light parameters. The reply comes back as a
        // DevicesInfoEvent handled below.
        getInfo();

        // popUpView is inflated once and reused by every swatch's delete popup.
        inflater = LayoutInflater.from(this);
        // 引入删除弹窗的布局
        popUpView = inflater.inflate(R.layout.del_color_view, null);

    }

    /**
     * 初始化颜色
     */
    private void initColor(final int color, final boolean set) {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        // The ARGB hex string, prefixed with "#", drives the small preview, the large preview and
        // the label alike.
        String hex = CommonUtils.convertToARGB(color);
        CommonUtils.setGradientBackground(binding.colorSmall, this, 3, "#" + hex);
        binding.colorText.setText("# " + hex);
        // effectionColor holds whatever colour is on screen, whatever the mode. The swatch add
        // button saves this value.
        MMKVUtils.sDetailInfo.effectionColor.set(color);

        CommonUtils.setGradientBackground(binding.colorBig, this, 4, "#" + hex);

        //取消尚未执行的发送
        if (mHandler != null && mRunnable != null && set) {
            mHandler.removeCallbacks(mRunnable);
            //移除以该runnable为token的回调和消息
            mHandler.removeCallbacksAndMessages(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // With set false, the posted runnable fires but does nothing.
                if (set) {
                    // The mode is read when the runnable fires, not when it was posted.
                    if (MMKVUtils.sDetailInfo.effection.get() == 0) {
                        CommonUtils.addTask(new Runnable() {
                            @Override
                            public void run() {
                                //设置
                                MMKVUtils.sDetailInfo.effectionColor_0.set(color);
                                MMKVUtils.setEffectionColor_0(color);
                                CommonUtils.sendJson("{\"TWS-RGB-BREATH\":" + color + "}", CommonUtils.sBleWriteCallback);
                                // The reset button is refreshed only after the per-mode colour has
                                // been stored.
                                updateStates();
                            }
                        });

                    } else if (MMKVUtils.sDetailInfo.effection.get() == 1) {
                        CommonUtils.addTask(new Runnable() {
                            @Override
                            public void run() {
                                //设置
                                MMKVUtils.sDetailInfo.effectionColor_1.set(color);
                                CommonUtils.sendJson("{\"TWS-RGB-FLASHING\":" + color + "}", CommonUtils.sBleWriteCallback);
                                updateStates();
                            }
                        });
                    }
                }
            }
        };

        // If mHandler is null, nothing is posted and the device is never written.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 200);
        }
    }

    /**
     * 更新联动
     */
    private void updateColor(boolean isFirst) {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        // The mode is re-read from shared state here; this local shadows the field.
        int mType = MMKVUtils.sDetailInfo.effection.get();
        if (mType == 1) {
            initColor(MMKVUtils.sDetailInfo.effectionColor_1.get(), isFirst);
            binding.colorPickerView.setColor(MMKVUtils.sDetailInfo.effectionColor_1.get());
        } else if (mType == 0) {
            initColor(MMKVUtils.sDetailInfo.effectionColor_0.get(), isFirst);
            binding.colorPickerView.setColor(MMKVUtils.sDetailInfo.effectionColor_0.get());
        }
        // Re-evaluates whether reset is enabled from the stored per-mode colour.
        updateStates();
    }

    /**
     * 更新颜色列表
     */
    private void updateSmallColors() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }
        if (localColor == null) {
            return;
        }
        // Ensures that only the first empty slot shows the add icon. With 3 saved colours, slots 0
        // to 2 are swatches, slot 3 is the add button and slots 4 to 9 are transparent. With 10 or
        // more, only the first 10 are drawn and no add slot appears.
        boolean isAdded = false;
        for (int i = 0; i < 10; i++) {
            final int finalI = i;
            View colorList = null;

            //设置一个标志变量来控制事件处理
            final int finalType;
            // Slots 0 to 4 live in top5 and slots 5 to 9 in bottom5, at odd child indices. For
            // example, i = 2 uses top5 child 5 and i = 7 uses bottom5 child 5.
            if (i < 5) {
                colorList = binding.top5.getChildAt(i * 2 + 1);
            } else {
                colorList = binding.bottom5.getChildAt((i - 5) * 2 + 1);
            }
            ((ImageView) colorList).setImageDrawable(null);
            if (i < localColor.size()) {
                CommonUtils.setGradientBackground(colorList, this, 3, localColor.get(i));
                finalType = 0;
            } else if (i < 10 && !isAdded) {
                isAdded = true;
                finalType = 1;
                colorList.setBackground(getResources().getDrawable(R.mipmap.ic_add_color));
            } else {
                finalType = 2;
                CommonUtils.setGradientBackground(colorList, this, 3, "#00000000");
            }

            // setOnClickListener replaces the previous listener, so each redraw rebinds every slot
            // to its current index and type.
            colorList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalType == 0) {
                        // Applies the tapped swatch and then sets the wheel from effectionColor.
                        // When disconnected, initColor returns early and the wheel gets the
                        // previous colour.
                        initColor(Color.parseColor(localColor.get(finalI)), true);
                        binding.colorPickerView.setColor(MMKVUtils.sDetailInfo.effectionColor.get());
                    } else if (finalType == 1) {
                        // The add slot appends the colour currently shown, redraws so that the add
                        // icon moves one slot on, and then saves to the list chosen by the mType
                        // field.
                        String hex = CommonUtils.convertToARGB(MMKVUtils.sDetailInfo.effectionColor.get());
                        localColor.add("#" + hex);
                        updateSmallColors();
                        if (mType == 0) {
                            MMKVUtils.setLocalBreathColorList(localColor);
                        } else if (mType == 1) {
                            MMKVUtils.setLocalFlashColorList(localColor);
                        }
                    }
                }
            });

            colorList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only filled slots react to a long press; empty and add slots do nothing.
                    if (finalType == 0) {
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.xml_del_color_bg));
                        // The shared popup's delete button gets a fresh listener on each long
                        // press, tied to this slot's index. remove(int) deletes by position, and
                        // later swatches shift left.
                        popUpView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                localColor.remove(finalI);
                                if (mType == 0) {
                                    MMKVUtils.setLocalBreathColorList(localColor);
                                } else if (mType == 1) {
                                    MMKVUtils.setLocalFlashColorList(localColor);
                                }
                                updateSmallColors();
                                // Dismissing also triggers the dismiss listener, which redraws the
                                // swatches a second time.
                                popupWindow.dismiss();
                            }
                        });
                        TextView deleteView = popUpView.findViewById(R.id.menu_delete);
                        deleteView.setText(getString(CommonUtils.getString(R.string.delele)));
                        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        //设置透明背景
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        //弹窗消失时刷新颜色列表
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                updateSmallColors();
                            }
                        });

                        int width = popUpView.getWidth();
                        // Before the popup view has been laid out its width is 0, so 67 sp
                        // converted to pixels is used instead.
                        if (width == 0) {
                            width = CommonUtils.sp2px(TwsSettingLightingActivity.this, 67.0f);
                        }
                        // Centres the popup horizontally on the swatch and lifts it above it. For
                        // example, a 180 px popup over a 60 px swatch gets an x offset of -60, and
                        // a y offset of twice the swatch height puts its top one swatch height
                        // above the swatch.
                        popupWindow.showAsDropDown(v, -(width - v.getWidth()) / 2, -v.getHeight() * 2);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }


    /**
     * 返回
     */
    public void goBack() {
        this.finish();
    }


    /**
     * 记录配置
     */
    private void saveRgbEffect() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }
        //同步联动
        if (MMKVUtils.sHadLinked == null || MMKVUtils.sDetailInfo == null) {
            return;
        }

        // Only the first linked entry whose MAC equals the detail id is updated and persisted; if
        // none matches, nothing is written.
        for (TwsListItemBean itemBean : MMKVUtils.sHadLinked) {
            if (itemBean != null && itemBean.getMac() != null && itemBean.getMac().equals(MMKVUtils.sDetailInfo.id.get())) {
                //更新联动
                itemBean.effection.set(MMKVUtils.sDetailInfo.effection.get());
                // The linked entry stores the breathing colour in effectionColor_2 and the
                // flashing colour in effectionColor_3.
                itemBean.effectionColor_2.set(MMKVUtils.sDetailInfo.effectionColor_0.get());
                itemBean.effectionColor_3.set(MMKVUtils.sDetailInfo.effectionColor_1.get());
                MMKVUtils.setLinkedTwsInfo();
                return;
            }
        }

    }

    /**
     * 获取灯效状态
     */
    private void getInfo() {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }


        // Any mode other than 0 or 1 falls through to the streamer request (mode 2 in the field
        // comment).
        int mType = MMKVUtils.sDetailInfo.effection.get();
        if (mType == 0) {//呼吸灯模式
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-BREATH\"}", CommonUtils.sBleWriteCallback);
                }
            });
        } else if (mType == 1) {//闪烁模式
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-FLASHING\"}", CommonUtils.sBleWriteCallback);
                }
            });
        } else {//流光模式
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-STREAMER\"}", CommonUtils.sBleWriteCallback);
                }
            });
        }
    }


    /**
     * TWS信息反馈
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        // Types 10 and 11 repaint from the stored colours with set false, so the update is not
        // echoed back to the device.
        if (event != null && (event.mType == 10 || event.mType == 11)) {//灯效
            updateColor(false);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()){
            return;
        }
        CommonDialog commonDialog = new CommonDialog(this, 1, new CommonDialog.Listener() {
            @Override
            public void ok() {
                // Resets to the fixed colour value 5848054, the same constant that updateStates
                // checks.
                initColor(5848054, true);
                binding.colorPickerView.setColor(5848054);
                // The per-mode colour is only stored when the delayed task runs, so this check
                // still sees the earlier colour. The queued task calls updateStates again after
                // storing.
                updateStates();
            }

            @Override
            public void cancel() {

            }
        });
        commonDialog.show();
    }

    /**
     * 重置是否可点
     */
    private void updateStates() {
        //断连
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        int color = 0;
        int mType = MMKVUtils.sDetailInfo.effection.get();
        if (mType == 0) {
            color = MMKVUtils.sDetailInfo.effectionColor_0.get();
        } else if (mType == 1) {
            color = MMKVUtils.sDetailInfo.effectionColor_1.get();
        }

        // Reset is disabled and greyed while the colour equals the default. For a mode other than
        // 0 or 1, color stays 0 and reset stays enabled.
        if (color == 5848054) {
            binding.reset.setClickable(false);
            binding.reset.setTextColor(getResources().getColor(R.color.color_99));
            binding.reset.setBackgroundResource(R.drawable.xml_un_click_able);
        } else {
            binding.reset.setClickable(true);
            // The text colour comes from SkinCompatResources, so it follows the active skin.
            binding.reset.setTextColor(SkinCompatResources.getColor(getBaseContext(), R.color.text_main));
            binding.reset.setBackgroundResource(R.drawable.xml_rest_bg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving happens on every pause, including when the screen is left with goBack.
        saveRgbEffect();
    }
}
