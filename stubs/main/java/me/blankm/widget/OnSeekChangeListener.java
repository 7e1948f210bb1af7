/*
 * Stand-in for IndicatorSeekBar's OnSeekChangeListener (me.blankm.widget), a library no registry
 * here serves.
 */
package me.blankm.widget;

public interface OnSeekChangeListener {
    /**
     * Each change of the progress, by touch (fromUser) or by setProgress.
     */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
