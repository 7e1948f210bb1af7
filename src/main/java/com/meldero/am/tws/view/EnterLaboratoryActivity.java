/*
 * Lets the user go on to the sound settings once the split code field holds getCodeLength
 * characters. Only the length of the text is checked.
 */
package com.meldero.am.tws.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityEnterLaboratoryBinding;
import com.meldero.am.tws.utils.CommonUtils;

/**
 * 实验室入口: the code is typed into the SplitEditText; "enter" opens the sound settings once the
 * code is complete, otherwise hint_text2 asks for the code.
 */
public class EnterLaboratoryActivity extends BaseActivity {

    private ActivityEnterLaboratoryBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_enter_laboratory);
        binding.setActivity(this);
        // INVISIBLE keeps the hint's space in the layout, so showing it later does not shift other
        // views.
        binding.hintText2.setVisibility(View.INVISIBLE);
    }

    public void goBack() {
        // The keyboard is hidden before finishing, so it does not stay open over the previous
        // page.
        CommonUtils.hideSoftInput(binding.splitEditText, this);
        finish();
    }

    public void editSound() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        // For example, with a code length of 6, four typed characters show the hint and the page
        // stays open.
        if (binding.splitEditText.getText() == null
                || binding.splitEditText.getText().length() < binding.splitEditText.getCodeLength()) {
            // getString first switches the app to the chosen language, so setText gets the hint in
            // that language.
            binding.hintText2.setText(CommonUtils.getString(R.string.enter_password_hint));
            binding.hintText2.setVisibility(View.VISIBLE);
            return;
        }
        binding.hintText2.setVisibility(View.INVISIBLE);
        CommonUtils.hideSoftInput(binding.splitEditText, this);
        startActivity(new Intent(this, TwsSettingSoundActivity.class));
    }
}
