package com.brasanex.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch; a click toggles it and its background shows the checked state.
 */
public class Switch extends CompoundButton {

    /**
     * A click runs CompoundButton's toggle, which updates the checked state the background shows.
     */
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a button style nothing makes the view clickable, and only clicks toggle it.
        setClickable(true);
    }
}
