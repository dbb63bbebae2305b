/*
 * The effect is sent when the speed bar moves, when the screen is shown again after hiding, and on
 * resume while this screen and the effect screen are visible. Back switches to the control screen.
 * Before onCreateView the speed bar is null, so reading it throws and the default speed of 50 is
 * kept.
 */
package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brasanex.application.R;
import com.brasanex.bt.spp.command.MappingCommand;

/**
 * Rainbow effect: sends mapping mode 3 with the speed bar and a fixed red colour, on the gradient
 * layout.
 */
public class RainbowFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar speedBar;

    /**
     * Speed 50 is the fallback when the bar can't be read; send failures are ignored.
     */
    private void sendEffect() {
        int progress = 50;
        try {
            progress = speedBar.getProgress();
        } catch (Exception e) {
            // the default speed is used
        }
        try {
            // Color.RED splits into 255, 0 and 0, which go out as the bytes -1, 0 and 0; the speed
            // is cast to a byte the same way.
            connection.send(new MappingCommand((byte) 17, (byte) 3, (byte) progress, (byte) Color.red(Color.RED),
                    (byte) Color.green(Color.RED), (byte) Color.blue(Color.RED)));
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_gradient, container, false);
        speedBar = (SeekBar) root.findViewById(R.id.speedBar);
        speedBar.setOnSeekBarChangeListener(this);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            sendEffect();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The speed bar is the only bar this screen registers as a listener on.
        if (speedBar == seekBar) {
            sendEffect();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment currentFragment = router.findFragment("tag.effect");
        // The check on the effect screen keeps this child from sending on resume while its hidden
        // parent holds it.
        if (!isHidden() && (null == currentFragment || !currentFragment.isHidden())) {
            sendEffect();
        }
    }

    @Override
    protected boolean onBackPressed() {
        router.switchTo("tag.control", 1, false);
        return true;
    }
}
