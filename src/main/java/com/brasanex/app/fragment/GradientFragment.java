/*
 * Sends a gradient effect whose only setting is the speed bar, always in red, over the shared
 * connection. It sends when the fragment is shown, when it resumes while the "tag.effect" fragment
 * is missing or visible, and when the bar moves.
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
import com.brasanex.bt.spp.command.ValueCommand;

public class GradientFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar speedBar;

    /**
     * Speed falls back to 50 only if reading the bar throws. The colour is always red, so the
     * channel bytes are -1, 0 and 0. Both commands share one try, so if the ValueCommand send
     * throws, the MappingCommand is not sent, and either failure is dropped.
     */
    private void sendEffect() {

        int progress = 50;
        try {
            progress = speedBar.getProgress();
        } catch (Exception e) {
            // the default speed is used
        } finally {
            byte speed = (byte) progress;
            byte red = (byte) Color.red(Color.RED);
            byte green = (byte) Color.green(Color.RED);
            byte blue = (byte) Color.blue(Color.RED);
            try {
                connection.send(new ValueCommand((byte) 12, (byte) 1));
                connection.send(new MappingCommand((byte) 17, (byte) 4, speed,
                        red, green, blue));
            } catch (Exception e) {
                // sending failures are ignored
            }
        }

    }


    private void initViews(View root) {
        speedBar = (SeekBar) root.findViewById(R.id.speedBar);
        speedBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_gradient, container, false);
        initViews(root);
        return root;
    }

    /**
     * No view is given this listener in initViews, and clicks do nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            sendEffect();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Compares by identity; the callback's progress is ignored and read again inside
        // sendEffect.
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
    protected boolean onBackPressed() {
        router.switchTo("tag.control", 1, false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment currentFragment = router.findFragment("tag.effect");
        // Same rule as the flicker effect: send only when this fragment is visible and its parent
        // is missing or visible.
        if (!isHidden() && (null == currentFragment || (null != currentFragment && !currentFragment.isHidden()))) {
            sendEffect();
        }
    }
}
