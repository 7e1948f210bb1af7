/*
 * Sets the data-binding layout as the content view, creates a RealVm, asks it to load data and
 * shows each string its liveData emits in textView. The observer is tied to this activity's
 * lifecycle, so updates stop reaching the view once the activity is destroyed.
 */
package com.meldero.am.tws.real_mvvm;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.meldero.am.tws.R;
import com.meldero.am.tws.databinding.ActivityRealMvvmBindingImpl;
import com.meldero.am.tws.viewmodel.RealVm;

public class RealMvvmActivity extends AppCompatActivity {

    private RealVm realVm;
    private ActivityRealMvvmBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_real_mvvm);
        realVm = new RealVm();
        // Loading before observe still works, because LiveData hands its latest value to an
        // observer when it becomes active.
        realVm.loadData();
        realVm.liveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                binding.textView.setText(s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs on every resume, not only the first one.
        Log.e("QQQQ", "qw");
    }
}
