package com.meldero.am.tws.view;

import com.meldero.am.tws.base.IBaseView;

/**
 * 设备列表页面
 */
public interface ITwsListItemView extends IBaseView {
}
