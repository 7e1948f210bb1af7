package com.meldero.am.tws.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Application;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meldero.am.tws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout the code inflates. Plain ones must hold the views the code finds by id, with the class it casts to.
 * Data-binding ones carry their root tag and build their binding class through DataBindingUtil, with every view field
 * found (mapBindings casts each tagged or id'd view to the type the Impl expects). Bindings are not executed here:
 * several read variables that only their activity sets.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    /** Custom views that other parts provide; a layout needing one that is not built yet is skipped, not failed. */
    private static final List<String> PENDING = Arrays.asList("SkinGradientRoundProgressView", "ColorPickerView",
            "SplitEditText", "IndicatorSeekBar");

    @Parameters(name = "{0}")
    public static List<Object[]> layouts() {
        return Arrays.asList(new Object[][]{
                {"activity_splash", "image:com.facebook.drawee.view.SimpleDraweeView slogon:TextView"},
                {"more_pop_menu", "delete:TextView"},
                {"del_color_view", "menu_delete:TextView"},
                {"common_dialog_layout", "bg:android.view.View cancel:TextView ok:TextView info:TextView"},
                {"common_ring_dialog_layout", "text:TextView number:TextView progress:com.meldero.am.tws.common.view.CircularProgressView"},
                {"common_loading_dialog_layout", "loading_msg:TextView"},
                {"finish_dialog", "text:TextView ok:TextView cancel:TextView image_tip:ImageView"},
                {"one_button_dialog", "text:TextView ok:TextView loading_point:TextView"},
                {"update_fail_dialog", "title:TextView text:TextView ok:TextView"},
                {"activity_bluetooth", "=ActivityBluetoothBinding"},
                {"activity_enter_laboratory", "=ActivityEnterLaboratoryBinding"},
                {"activity_link_guide", "=ActivityLinkGuideBinding"},
                {"activity_main", "=ActivityMainBinding"},
                {"activity_real_mvvm", "=ActivityRealMvvmBinding"},
                {"activity_tws_about", "=ActivityTwsAboutBinding"},
                {"activity_tws_denoise_list", "=ActivityTwsDenoiseListBinding"},
                {"activity_tws_detail", "=ActivityTwsDetailBinding"},
                {"activity_tws_lighting_list", "=ActivityTwsLightingListBinding"},
                {"activity_tws_setting", "=ActivityTwsSettingBinding"},
                {"activity_tws_setting_language", "=ActivityTwsSettingLanguageBinding"},
                {"activity_tws_setting_lighting", "=ActivityTwsSettingLightingBinding"},
                {"activity_tws_setting_name", "=ActivityTwsSettingNameBinding"},
                {"activity_tws_setting_operating", "=ActivityTwsSettingOperatingBinding"},
                {"activity_tws_setting_sound", "=ActivityTwsSettingSoundBinding"},
                {"activity_tws_version", "=ActivityTwsVersionBinding"},
                {"item_tws_list", "=ItemTwsListBinding"},
                {"item_tws_list_search", "=ItemTwsListSearchBinding"},
        });
    }

    private final String mName;
    private final String mSpec;

    public LayoutsTest(String name, String spec) {
        mName = name;
        mSpec = spec;
    }

    @Test
    public void inflates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        int layout = app.getResources().getIdentifier(mName, "layout", app.getPackageName());
        View root;
        try {
            root = inflater.inflate(layout, null, false);
        } catch (InflateException e) {
            Throwable c = e;
            while (c.getCause() != null) c = c.getCause();
            String missing = c instanceof ClassNotFoundException ? c.getMessage() : "";
            assumeTrue("not built yet: " + missing, PENDING.stream().noneMatch(missing::contains));
            throw e;
        }
        if (!mSpec.startsWith("=")) {
            for (String view : mSpec.split(" ")) {
                String[] p = view.split(":");
                View v = root.findViewById(app.getResources().getIdentifier(p[0], "id", app.getPackageName()));
                assertNotNull(p[0], v);
                String cls = p[1].contains(".") ? p[1] : "android.widget." + p[1];
                assertTrue(p[0] + " is " + v.getClass(), Class.forName(cls).isInstance(v));
            }
            return;
        }
        assertEquals("layout/" + mName + "_0", root.getTag());
        assumeTrue("bindings not built yet", exists("com.meldero.am.tws.DataBinderMapperImpl"));
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
        Class<?> type = Class.forName("com.meldero.am.tws.databinding." + mSpec.substring(1));
        assertTrue(String.valueOf(binding), type.isInstance(binding));
        for (Field f : type.getFields()) {
            if (Modifier.isFinal(f.getModifiers()) && View.class.isAssignableFrom(f.getType())) {
                assertNotNull(f.getName(), f.get(binding));
            }
        }
    }

    private static boolean exists(String cls) {
        try {
            Class.forName(cls);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
