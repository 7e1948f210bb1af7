package com.meldero.am.tws.res;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.meldero.am.tws.R;
import com.meldero.am.tws.databinding.ItemTwsListSearchBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts no screen's test brings up (the loading, low-battery and update-failed dialogs, and the search row the
 * app never uses): each inflates, with the views its code finds as the class it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    private static void assertTexts(View root, int... ids) {
        for (int id : ids) {
            assertTrue(root.getResources().getResourceEntryName(id), root.findViewById(id) instanceof TextView);
        }
    }

    @Test
    public void theLayoutsNoScreenTestReachesInflate() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertTexts(inflater.inflate(R.layout.common_loading_dialog_layout, null), R.id.loading_msg);
        assertTexts(inflater.inflate(R.layout.one_button_dialog, null), R.id.text, R.id.ok, R.id.loading_point);
        assertTexts(inflater.inflate(R.layout.update_fail_dialog, null), R.id.title, R.id.text, R.id.ok);
        ItemTwsListSearchBinding search = ItemTwsListSearchBinding.inflate(inflater);
        assertNotNull(search.header);
        assertNotNull(search.icTws);
        assertNotNull(search.name);
    }
}
