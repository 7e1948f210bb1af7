package com.meldero.am.tws.event;

/**
 * 判断是否删除
 */
public class CheckDelEvent {
}
