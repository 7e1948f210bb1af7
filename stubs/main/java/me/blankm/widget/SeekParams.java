/*
 * Stand-in for IndicatorSeekBar's SeekParams (me.blankm.widget), a library no registry here serves:
 * the state of the seek bar handed to onSeeking.
 */
package me.blankm.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    /** The thumb's x position in pixels. */
    public int thumbPosition;
    /** The text shown in the indicator above the thumb. */
    public String tickText;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
