/*
 * A SeekBar whose callers learn the progress only when a drag ends. Each constructor installs an
 * internal change listener that forwards the final value to a SliderProgressCallback.
 */
package com.welvevia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that reports its progress when the thumb is released.
 */
public class Slider extends SeekBar {

    private SliderProgressCallback sliderProgressCallback;

    public Slider(Context context) {
        super(context);
        init();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the listener is in place however the view is created; a
     * caller's own setOnSeekBarChangeListener would replace it and silence the callback.
     */
    private void init() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no callback set the release is ignored; e.g. dragging to 90 and letting go
                // calls onSliderProgressChanged(90) once, with no calls during the drag.
                if (sliderProgressCallback != null) {
                    sliderProgressCallback.onSliderProgressChanged(seekBar.getProgress());
                }
            }
        });
    }

    public void setSliderProgressCallback(SliderProgressCallback sliderProgressCallback) {
        this.sliderProgressCallback = sliderProgressCallback;
    }

    public interface SliderProgressCallback {
        void onSliderProgressChanged(int progress);
    }
}
