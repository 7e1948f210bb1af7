/*
 * Lets the user read and change four key settings on the connected device (KEY-TRIBLE-CLICK-L/R
 * and KEY-LONGPRESS-L/R) by sending small JSON commands through CommonUtils and keeping the values
 * in MMKVUtils.sDetailInfo. onCreate binds the layout to this activity so the layout can call its
 * public methods, then queues four read requests through loadInfo. Each change method ignores
 * rapid repeat clicks, queues a JSON write and posts a DevicesInfoEvent whose type (6 to 9)
 * onEventMainThread maps to one stored field. reset asks for confirmation, queues four default
 * commands and then rereads all four settings.
 */
package com.meldero.am.tws.view;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.common.dialog.CommonDialog;
import com.meldero.am.tws.databinding.ActivityTwsSettingOperatingBindingImpl;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwsSettingOperatingActivity extends BaseActivity {

    /**
     * Kept so the layout can reach this activity through setActivity.
     */
    private ActivityTwsSettingOperatingBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting_operating);
        binding.setActivity(this);
        // Requests the current values as soon as the screen is created, so the stored fields can
        // be refreshed from the device.
        loadInfo();
    }

    // Asks the device to report the current key settings
    private void loadInfo() {
        // Each request is queued as its own task rather than sent directly, so CommonUtils.addTask
        // decides when each write runs. They are queued in this order: left and right
        // KEY-TRIBLE-CLICK, then left and right KEY-LONGPRESS.
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"KEY-TRIBLE-CLICK-L\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"KEY-TRIBLE-CLICK-R\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"KEY-LONGPRESS-L\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"KEY-LONGPRESS-R\"}", CommonUtils.sBleWriteCallback);
            }
        });
    }

    public void goBack() {
        finish();
    }

    /**
     * Runs on the main thread and stores each event's int value by type: 6 goes to
     * trebleClickLeft, 7 to trebleClickRight, 8 to longClickLeft and 9 to longClickRight. Null
     * events and other types are ignored. These are the same types the change methods below post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
        if (event != null) {
            if (event.mType == 6) {
                MMKVUtils.sDetailInfo.trebleClickLeft.set(event.mIntValue);
            } else if (event.mType == 7) {
                MMKVUtils.sDetailInfo.trebleClickRight.set(event.mIntValue);
            } else if (event.mType == 8) {
                MMKVUtils.sDetailInfo.longClickLeft.set(event.mIntValue);
            } else if (event.mType == 9) {
                MMKVUtils.sDetailInfo.longClickRight.set(event.mIntValue);
            }
        }
    }

    /**
     * Sets the chosen side to the flipped value and sends the unflipped value to the other side.
     * For isLeft 1 and value 0, toggled is (0+1)%2 = 1, so L gets 1 and R gets 0. For value 1, L
     * gets 0 and R gets 1. Any isLeft other than 1 takes the right-side branch.
     */
    public void rgbClick(final int isLeft, final int value) {
        if (CommonUtils.clickQuick()) return;
        // For a non-negative value the result is always 0 or 1, for example value 2 gives 1.
        final int toggled = (value + 1) % 2;
        if (isLeft == 1) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-L\":" + toggled + "}", CommonUtils.sBleWriteCallback);
                    // Each write is followed by an event carrying the sent value, so the handler
                    // stores it. Both sides are written inside one task, so the two writes run
                    // together, one after the other.
                    EventBus.getDefault().post(new DevicesInfoEvent(6, toggled));

                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-R\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(7, value));
                }
            });
        } else {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-R\":" + toggled + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(7, toggled));

                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-L\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(6, value));
                }
            });
        }
    }

    /**
     * Sends value unchanged to one side: left when isLeft is 1, otherwise right. It then posts
     * type 6 or 7 so the handler stores the same value.
     */
    public void trebleClick(final int isLeft, final int value) {
        if (CommonUtils.clickQuick()) return;

        if (isLeft == 1) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-L\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(6, value));
                }
            });
        } else {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-R\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(7, value));
                }
            });
        }
    }

    /**
     * Same pattern as trebleClick, but for the long-press keys. The posted event has type 8 for
     * left and 9 for right.
     */
    public void longClick(final int isLeft, final int value) {
        if (CommonUtils.clickQuick()) return;

        if (isLeft == 1) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-LONGPRESS-L\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(8, value));
                }
            });
        } else {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"KEY-LONGPRESS-R\":" + value + "}", CommonUtils.sBleWriteCallback);
                    EventBus.getDefault().post(new DevicesInfoEvent(9, value));
                }
            });
        }
    }

    /**
     * Nothing is sent unless the dialog's ok is chosen, and cancel does nothing.
     */
    public void reset() {
        if (CommonUtils.clickQuick()) return;
        CommonDialog dialog = new CommonDialog(this, 1, new CommonDialog.Listener() {
            @Override
            public void ok() {
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-L-DEFAULT\":on}", CommonUtils.sBleWriteCallback);
                    }
                });
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"KEY-TRIBLE-CLICK-R-DEFAULT\":on}", CommonUtils.sBleWriteCallback);
                    }
                });
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"KEY-LONGPRESS-L-DEFAULT\":on}", CommonUtils.sBleWriteCallback);
                    }
                });
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"KEY-LONGPRESS-R-DEFAULT\":on}", CommonUtils.sBleWriteCallback);
                    }
                });

                // Called after the four default commands are queued, so the read requests are
                // added behind them and can report the values after the reset.
                loadInfo();
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }
}
