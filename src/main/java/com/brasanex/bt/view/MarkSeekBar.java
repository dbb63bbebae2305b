package com.brasanex.bt.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar choosing a colour: the progress runs through the hue spectrum from red, and the
 * maximum is white.
 */
public class MarkSeekBar extends SeekBar {

    public MarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Full-saturation colour at the current progress: hue 360 * progress / max, white at max.
     */
    public int getColor() {
        int max = getMax();
        int progress = getProgress();
        // max 0 would divide by zero, and progress at max would give hue 360, red again; both
        // become white.
        if (max <= 0 || progress >= max) {
            return Color.WHITE;
        }
        // Example: max 100, progress 50 gives hue 180, cyan.
        return Color.HSVToColor(new float[] { 360f * progress / max, 1f, 1f });
    }
}
