/*
 * Assigns fixed integer ids to data-binding property names, from _all at 0 to twsListItemBean at
 * 7, and DataBinderMapperImpl maps these same numbers back to their names.
 */
package com.meldero.am.tws;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int adapter = 2;

  public static final int blueToothStatus = 3;

  public static final int info = 4;

  public static final int infoBean = 5;

  public static final int position = 6;

  public static final int twsListItemBean = 7;
}
