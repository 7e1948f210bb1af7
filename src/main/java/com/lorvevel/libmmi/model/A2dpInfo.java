package com.lorvevel.libmmi.model;

/**
 * Carried by LorvevelMmiListener.notifyA2dpInfo; no reader uses any member of it.
 */
public class A2dpInfo {
}
