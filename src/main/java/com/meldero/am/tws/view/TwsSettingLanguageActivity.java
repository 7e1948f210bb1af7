/*
 * Lets the user pick an app language. After the connection and rapid-tap checks, it stores the
 * chosen index, applies it through MMKVUtils.setLanguage and posts a ChangeLanguageEvent. When
 * that event reaches this screen's main-thread subscriber, the title text is reloaded.
 */
package com.meldero.am.tws.view;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsSettingLanguageBindingImpl;
import com.meldero.am.tws.event.ChangeLanguageEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwsSettingLanguageActivity extends BaseActivity {
    private ActivityTwsSettingLanguageBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting_language);
        // Exposes goBack and languageChange to the layout's binding expressions.
        binding.setActivity(this);
    }

    /**
     * 返回
     */
    public void goBack() {
        this.finish();
    }

    /**
     * 语言选择
     *
     * @param position 语言序号
     */
    public void languageChange(final int position) {
        //断连
        if (CommonUtils.isDisConnect()) {
            // When disconnected, the language is not changed at all; only a toast is shown.
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        // The position is stored as given, with no range check. Storing it comes before
        // setLanguage and before the event is posted.
        MMKVUtils.language.set(position);
        MMKVUtils.setLanguage();
        // Every subscriber for ChangeLanguageEvent receives this, including this activity's own
        // handler below.
        EventBus.getDefault().post(new ChangeLanguageEvent(position));

    }

    /**
     * 语言变换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeLanguageEvent event) {
        // Only the title is reloaded here; other text on this screen is not reset by this handler.
        binding.titleText.setText(CommonUtils.getString(R.string.language_switch));
    }
}
