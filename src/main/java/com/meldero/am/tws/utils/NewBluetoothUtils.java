/*
 * Subclass of FastBle's BluetoothUtils that adds no members of its own.
 */
package com.meldero.am.tws.utils;

import com.clj.fastble.utils.BluetoothUtils;

public class NewBluetoothUtils extends BluetoothUtils {
}
