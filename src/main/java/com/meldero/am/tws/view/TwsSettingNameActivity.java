/*
 * Edits the earbuds' Bluetooth name. The edit box is bound to a separate bean, a filter drops a
 * typed "%", and a property callback keeps newNameLength equal to the name's UTF-8 byte count.
 * When the window detaches, a changed name that passes the checks is queued as a BT-RENAME JSON
 * write. The matching linked-device entry is updated and persisted, and an UPDATE-PARA request for
 * BT-NAME is queued after the rename.
 */
package com.meldero.am.tws.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsSettingNameBindingImpl;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

public class TwsSettingNameActivity extends BaseActivity {
    private ActivityTwsSettingNameBindingImpl binding;
    private String mName;
    /**
     * A separate bean, so typing does not write into MMKVUtils.sDetailInfo.
     */
    private TwsDetailInfoBean infoBean = new TwsDetailInfoBean();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops the insertion only when it is exactly "%": typing "%" is removed, but
                // pasting "a%b" passes through. Returning null keeps the input unchanged.
                if ("%".equals(source)) {   //要过滤的字符,在这里是"%"
                    return "";
                }
                return null;
            }
        };

        // Seeded before the binding is set, so the field opens with the stored name.
        infoBean.newName.set(MMKVUtils.sDetailInfo.newName.get());
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting_name);
        binding.setActivity(this);
        binding.setInfo(infoBean);

        binding.nameEdit.setFilters(new InputFilter[]{filter});
        // The starting name; the save step sends only when the edited name differs from it.
        mName = MMKVUtils.sDetailInfo.newName.get();

        infoBean.newName.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Recomputed on every edit, and the warning text is reloaded each time.
                infoBean.newNameLength.set(getLength());
                binding.warning.setText(CommonUtils.getString(R.string.edit_name_warning));
            }
        });
        infoBean.newNameLength.set(getLength());
    }

    private int getLength() {
        int length = 0;
        try {
            // Counts UTF-8 bytes: "abc" is 3 and one CJK character is 3. A null name throws here
            // and falls back to 50, which is above the 27-byte limit.
            length = infoBean.newName.get().getBytes("UTF-8").length;
        } catch (Exception e) {
            FileLogUtils.saveLog("getBytes fail" + e.toString());
            length = infoBean.newName.get() != null ? infoBean.newName.get().length() * 3 : 50;
        }
        return length;
    }

    /**
     * 返回
     */
    public void goBack() {
        // The window is finished first, then the soft keyboard is hidden from the edit box.
        this.finish();
        CommonUtils.hideSoftInput(binding.nameEdit, this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saving happens when the window detaches, and while disconnected nothing is sent.
        // Otherwise the name is sent only if it is non-empty, differs from mName, is at most 27
        // UTF-8 bytes and is not made up only of spaces.
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        //变化才做修改
        if (!TextUtils.isEmpty(infoBean.newName.get()) && !infoBean.newName.get().equals(mName) && getLength() <= 27 && !TextUtils.isEmpty(infoBean.newName.get().replaceAll(" ", "")) && !TextUtils.isEmpty(infoBean.newName.get().replaceAll(" ", ""))) {
            //修改名字信息
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    // Backslashes are escaped before quotes, so the backslashes added for quotes
                    // are not doubled. For example, a"b is sent as a\"b and a\b as a\\b.
                    CommonUtils.sendJson("{\"BT-RENAME\":\"" + infoBean.newName.get().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", CommonUtils.sBleWriteCallback);
                }
            });

            //同步联动
            if (MMKVUtils.sHadLinked != null && MMKVUtils.sDetailInfo != null) {
                for (TwsListItemBean itemBean : MMKVUtils.sHadLinked) {
                    // Only the first linked entry whose MAC equals the detail id gets the new
                    // name, and it is persisted at once.
                    if (itemBean != null && itemBean.getMac() != null && itemBean.getMac().equals(MMKVUtils.sDetailInfo.id.get())) {
                        //更新联动
                        itemBean.newName.set(infoBean.newName.get());
                        MMKVUtils.setLinkedTwsInfo();
                        break;
                    }
                }
            }

            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    // Queued after the rename task, asking the device to report its name again.
                    CommonUtils.sendJson("{\"UPDATE-PARA\":\"BT-NAME\"}", CommonUtils.sBleWriteCallback);
                }
            });

        }
    }

    /**
     * 输入框删除
     */
    public void clearEdit() {
        binding.nameEdit.setText("");
    }
}
