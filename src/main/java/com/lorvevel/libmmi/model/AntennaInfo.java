package com.lorvevel.libmmi.model;

/**
 * Carried by LorvevelMmiListener.notifyGetAntennaInfo; no reader uses any member of it.
 */
public class AntennaInfo {
}
