package com.privevel.textcandy.utility;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty methods, so subclasses override only what they use.
 */
public class SeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
