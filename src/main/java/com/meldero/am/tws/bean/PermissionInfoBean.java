/*
 * Four observable flags for Bluetooth and location state, which bound views can follow as they
 * change.
 */
package com.meldero.am.tws.bean;

import androidx.databinding.ObservableBoolean;

public class PermissionInfoBean {
	public ObservableBoolean bluetoothOpen = new ObservableBoolean();
	public ObservableBoolean locationOpen = new ObservableBoolean();
	public ObservableBoolean locationAllow = new ObservableBoolean();
	public ObservableBoolean bluetoothUse = new ObservableBoolean();
}
