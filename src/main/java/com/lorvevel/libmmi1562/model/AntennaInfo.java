package com.lorvevel.libmmi1562.model;

/**
 * Carried by a LorvevelMmiListener callback of the AB1562 manager; no reader uses any member of it.
 */
public class AntennaInfo {
}
