package com.lorvevel.libmmi.model;

/**
 * Carried by LorvevelMmiListener.notifyFieldTrialRelatedNV; no reader uses any member of it.
 */
public class FieldTrialRelatedNV {
}
