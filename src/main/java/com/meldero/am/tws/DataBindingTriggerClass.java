package com.meldero.am.tws;

/**
 * A dummy class to trigger compilation of this module when data binding code is generated.
 */
public class DataBindingTriggerClass {
}
