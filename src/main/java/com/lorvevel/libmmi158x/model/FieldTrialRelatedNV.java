package com.lorvevel.libmmi158x.model;

/**
 * Carried by LorvevelMmiListener158x.notifyFieldTrialRelatedNV; no reader uses any member of it.
 */
public class FieldTrialRelatedNV {
}
