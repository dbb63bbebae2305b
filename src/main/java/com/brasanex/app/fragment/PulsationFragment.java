/*
 * Three things send the effect built from the current bars: a bar moving, the screen being shown
 * again after hiding, and the activity resuming while this screen and the effect screen holding it
 * are both visible. Until onCreateView has run the bars are null, so reading them throws and
 * sendEffect uses its defaults. Back leaves for the control screen.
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
import com.brasanex.bt.view.MarkSeekBar;

/**
 * Pulsation effect: sends mapping mode 2 with the speed and colour bars, on the flicker layout.
 */
public class PulsationFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar speedBar;
    private MarkSeekBar colorBar;

    /**
     * Red at speed 50 is the fallback when the bars can't be read.
     */
    private void sendEffect() {
        try {
            send(speedBar.getProgress(), colorBar.getColor());
        } catch (Exception e) {
            send(50, Color.RED);
        }
    }

    /**
     * Send failures are swallowed so a lost connection never reaches the UI.
     */
    private void send(int speed, int color) {
        try {
            // Color.red, green and blue each give 0 to 255, and each cast to byte keeps the low 8
            // bits, so a channel of 200 goes out as -56; speed is cast the same way.
            connection.send(new MappingCommand((byte) 17, (byte) 2, (byte) speed, (byte) Color.red(color),
                    (byte) Color.green(color), (byte) Color.blue(color)));
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_flicker, container, false);
        speedBar = (SeekBar) root.findViewById(R.id.speedBar);
        speedBar.setOnSeekBarChangeListener(this);
        colorBar = (MarkSeekBar) root.findViewById(R.id.colorBar);
        colorBar.setOnSeekBarChangeListener(this);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only being shown again sends here. The first add calls no onHiddenChanged, so the first
        // send comes from onResume.
        if (!hidden) {
            sendEffect();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A speed change goes through sendEffect. A colour change below sends directly, so white
        // can be skipped.
        if (seekBar.equals(speedBar)) {
            sendEffect();
        } else if (seekBar.equals(colorBar)) {
            int color = colorBar.getColor();
            // White is never sent while dragging, as in the flicker effect.
            if (color != Color.WHITE) {
                send(speedBar.getProgress(), color);
            }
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
        // Sends only when this screen is visible and the effect screen is absent or visible, so a
        // child inside a hidden effect screen stays quiet on resume.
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
