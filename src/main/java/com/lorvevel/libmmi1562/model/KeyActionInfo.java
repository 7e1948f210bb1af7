package com.lorvevel.libmmi1562.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide gesture caches of the AB1562 MMI manager. getKeyMap fills gGotGestureSetting from
 * the earbuds' replies; setKeyMap writes gToSetGestureSetting.
 */
public class KeyActionInfo {
    public static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    public static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();
}
