/*
 * Turns data-binding layout resource ids and view tags into generated binding objects for this
 * module. A layout id first goes through INTERNAL_LAYOUT_ID_LOOKUP to become a small internal
 * index. The single-view getDataBinder then switches on that index, checks that the root view's
 * tag is the one string expected for that layout, and builds the matching binding class.
 * getLayoutId goes the other way, from a tag string to a layout id, and convertBrIdToString maps
 * BR ids back to property names. All tables are static and filled during class initialization, so
 * they are read-only afterwards.
 */
package com.meldero.am.tws;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.databinding.ActivityBluetoothBindingImpl;
import com.meldero.am.tws.databinding.ActivityEnterLaboratoryBindingImpl;
import com.meldero.am.tws.databinding.ActivityLinkGuideBindingImpl;
import com.meldero.am.tws.databinding.ActivityMainBindingImpl;
import com.meldero.am.tws.databinding.ActivityRealMvvmBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsAboutBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsDenoiseListBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsDetailBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsLightingListBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingLanguageBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingLightingBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingNameBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingOperatingBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsSettingSoundBindingImpl;
import com.meldero.am.tws.databinding.ActivityTwsVersionBindingImpl;
import com.meldero.am.tws.databinding.ItemTwsListBindingImpl;
import com.meldero.am.tws.databinding.ItemTwsListSearchBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each data-binding layout appears in three places here, and all three must agree: the index
 * table, the switch in getDataBinder, and InnerLayoutIdLookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal indices run from 1 to 18 and are all positive, because SparseIntArray.get returns
   * 0 for a missing key, and 0 must mean "not a data-binding layout".
   */
  private static final int LAYOUT_ACTIVITYBLUETOOTH = 1;

  private static final int LAYOUT_ACTIVITYENTERLABORATORY = 2;

  private static final int LAYOUT_ACTIVITYLINKGUIDE = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYREALMVVM = 5;

  private static final int LAYOUT_ACTIVITYTWSABOUT = 6;

  private static final int LAYOUT_ACTIVITYTWSDENOISELIST = 7;

  private static final int LAYOUT_ACTIVITYTWSDETAIL = 8;

  private static final int LAYOUT_ACTIVITYTWSLIGHTINGLIST = 9;

  private static final int LAYOUT_ACTIVITYTWSSETTING = 10;

  private static final int LAYOUT_ACTIVITYTWSSETTINGLANGUAGE = 11;

  private static final int LAYOUT_ACTIVITYTWSSETTINGLIGHTING = 12;

  private static final int LAYOUT_ACTIVITYTWSSETTINGNAME = 13;

  private static final int LAYOUT_ACTIVITYTWSSETTINGOPERATING = 14;

  private static final int LAYOUT_ACTIVITYTWSSETTINGSOUND = 15;

  private static final int LAYOUT_ACTIVITYTWSVERSION = 16;

  private static final int LAYOUT_ITEMTWSLIST = 17;

  private static final int LAYOUT_ITEMTWSLISTSEARCH = 18;

  /**
   * Keyed by R.layout resource id, with one entry per layout, so the capacity of 18 matches the
   * number of puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Runs once when the class is loaded. A new layout needs a put here, a switch case, and a tag
    // entry in InnerLayoutIdLookup, or getDataBinder will return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth, LAYOUT_ACTIVITYBLUETOOTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_enter_laboratory, LAYOUT_ACTIVITYENTERLABORATORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_link_guide, LAYOUT_ACTIVITYLINKGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_real_mvvm, LAYOUT_ACTIVITYREALMVVM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_about, LAYOUT_ACTIVITYTWSABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_denoise_list, LAYOUT_ACTIVITYTWSDENOISELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_detail, LAYOUT_ACTIVITYTWSDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_lighting_list, LAYOUT_ACTIVITYTWSLIGHTINGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting, LAYOUT_ACTIVITYTWSSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting_language, LAYOUT_ACTIVITYTWSSETTINGLANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting_lighting, LAYOUT_ACTIVITYTWSSETTINGLIGHTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting_name, LAYOUT_ACTIVITYTWSSETTINGNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting_operating, LAYOUT_ACTIVITYTWSSETTINGOPERATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_setting_sound, LAYOUT_ACTIVITYTWSSETTINGSOUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tws_version, LAYOUT_ACTIVITYTWSVERSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_tws_list, LAYOUT_ITEMTWSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_tws_list_search, LAYOUT_ITEMTWSLISTSEARCH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Works out the internal index. For example, R.layout.activity_main gives 4, which is
    // LAYOUT_ACTIVITYMAIN, while a layout id that was never registered gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts that are not in the table skip every check and fall through to return null, which
    // tells the caller this mapper does not handle them.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose root view has no tag is treated as an error and throws, rather
      // than returning null like an unknown layout does.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, "layout/<name>_0". For example, layout activity_main
      // with tag "layout/activity_main_0" yields ActivityMainBindingImpl, but the same layout with
      // tag "layout/activity_main_1" throws IllegalArgumentException and includes the received tag
      // in the message.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBLUETOOTH: {
          if ("layout/activity_bluetooth_0".equals(tag)) {
            return new ActivityBluetoothBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYENTERLABORATORY: {
          if ("layout/activity_enter_laboratory_0".equals(tag)) {
            return new ActivityEnterLaboratoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_enter_laboratory is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLINKGUIDE: {
          if ("layout/activity_link_guide_0".equals(tag)) {
            return new ActivityLinkGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_link_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREALMVVM: {
          if ("layout/activity_real_mvvm_0".equals(tag)) {
            return new ActivityRealMvvmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_real_mvvm is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSABOUT: {
          if ("layout/activity_tws_about_0".equals(tag)) {
            return new ActivityTwsAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSDENOISELIST: {
          if ("layout/activity_tws_denoise_list_0".equals(tag)) {
            return new ActivityTwsDenoiseListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_denoise_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSDETAIL: {
          if ("layout/activity_tws_detail_0".equals(tag)) {
            return new ActivityTwsDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSLIGHTINGLIST: {
          if ("layout/activity_tws_lighting_list_0".equals(tag)) {
            return new ActivityTwsLightingListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_lighting_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTING: {
          if ("layout/activity_tws_setting_0".equals(tag)) {
            return new ActivityTwsSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTINGLANGUAGE: {
          if ("layout/activity_tws_setting_language_0".equals(tag)) {
            return new ActivityTwsSettingLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting_language is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTINGLIGHTING: {
          if ("layout/activity_tws_setting_lighting_0".equals(tag)) {
            return new ActivityTwsSettingLightingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting_lighting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTINGNAME: {
          if ("layout/activity_tws_setting_name_0".equals(tag)) {
            return new ActivityTwsSettingNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTINGOPERATING: {
          if ("layout/activity_tws_setting_operating_0".equals(tag)) {
            return new ActivityTwsSettingOperatingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting_operating is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSSETTINGSOUND: {
          if ("layout/activity_tws_setting_sound_0".equals(tag)) {
            return new ActivityTwsSettingSoundBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_setting_sound is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWSVERSION: {
          if ("layout/activity_tws_version_0".equals(tag)) {
            return new ActivityTwsVersionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_version is invalid. Received: " + tag);
        }
        // The list-item layouts follow the same tag check as the activity layouts above.
        case  LAYOUT_ITEMTWSLIST: {
          if ("layout/item_tws_list_0".equals(tag)) {
            return new ItemTwsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_tws_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTWSLISTSEARCH: {
          if ("layout/item_tws_list_search_0".equals(tag)) {
            return new ItemTwsListSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_tws_list_search is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unregistered layouts, since every switch case either returns a binding or
    // throws.
    return null;
  }

  /**
   * This overload handles a layout that inflates to several root views. It returns null for a null
   * or empty array, and no layout registered here produces a binding through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, so a known layout with an untagged first view throws
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path through this method either throws or returns null, whether the layout is
    // registered or not.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag short-circuits to 0 before the map lookup.
    if (tag == null) {
      return 0;
    }
    // This uses the lazily built tag table. For example, "layout/item_tws_list_0" maps to
    // R.layout.item_tws_list.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the Integer from the map, and reports 0 for any tag the map does not contain, the
    // same "not found" value used by the index table.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id it does not hold. For example, 3 gives
    // "blueToothStatus" and 8 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 because exactly one dependency mapper is added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the mapper from the androidx base-adapters data-binding library, so bindings and BR ids
    // defined there can also be resolved alongside this module's own.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Because this is a nested class, its table is built only when sKeys is first read, which
   * happens on the first convertBrIdToString call, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 8, one entry per BR constant.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      // Each number must equal the matching BR constant, or convertBrIdToString will report the
      // wrong property name.
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "adapter");
      sKeys.put(3, "blueToothStatus");
      sKeys.put(4, "info");
      sKeys.put(5, "infoBean");
      sKeys.put(6, "position");
      sKeys.put(7, "twsListItemBean");
    }
  }

  /**
   * Like InnerBrLookup, this nested class builds its map only when getLayoutId first reads it.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The initial capacity of 18 matches the number of registered layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      // Each key is exactly the tag string that getDataBinder compares against, and each value is
      // the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP accepts, so the two tables must stay in
      // step.
      sKeys.put("layout/activity_bluetooth_0", com.meldero.am.tws.R.layout.activity_bluetooth);
      sKeys.put("layout/activity_enter_laboratory_0", com.meldero.am.tws.R.layout.activity_enter_laboratory);
      sKeys.put("layout/activity_link_guide_0", com.meldero.am.tws.R.layout.activity_link_guide);
      sKeys.put("layout/activity_main_0", com.meldero.am.tws.R.layout.activity_main);
      sKeys.put("layout/activity_real_mvvm_0", com.meldero.am.tws.R.layout.activity_real_mvvm);
      sKeys.put("layout/activity_tws_about_0", com.meldero.am.tws.R.layout.activity_tws_about);
      sKeys.put("layout/activity_tws_denoise_list_0", com.meldero.am.tws.R.layout.activity_tws_denoise_list);
      sKeys.put("layout/activity_tws_detail_0", com.meldero.am.tws.R.layout.activity_tws_detail);
      sKeys.put("layout/activity_tws_lighting_list_0", com.meldero.am.tws.R.layout.activity_tws_lighting_list);
      sKeys.put("layout/activity_tws_setting_0", com.meldero.am.tws.R.layout.activity_tws_setting);
      sKeys.put("layout/activity_tws_setting_language_0", com.meldero.am.tws.R.layout.activity_tws_setting_language);
      sKeys.put("layout/activity_tws_setting_lighting_0", com.meldero.am.tws.R.layout.activity_tws_setting_lighting);
      sKeys.put("layout/activity_tws_setting_name_0", com.meldero.am.tws.R.layout.activity_tws_setting_name);
      sKeys.put("layout/activity_tws_setting_operating_0", com.meldero.am.tws.R.layout.activity_tws_setting_operating);
      sKeys.put("layout/activity_tws_setting_sound_0", com.meldero.am.tws.R.layout.activity_tws_setting_sound);
      sKeys.put("layout/activity_tws_version_0", com.meldero.am.tws.R.layout.activity_tws_version);
      sKeys.put("layout/item_tws_list_0", com.meldero.am.tws.R.layout.item_tws_list);
      sKeys.put("layout/item_tws_list_search_0", com.meldero.am.tws.R.layout.item_tws_list_search);
    }
  }
}
