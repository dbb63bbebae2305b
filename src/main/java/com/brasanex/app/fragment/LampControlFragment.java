/*
 * Drives a lamp's switch and a single seek bar. The button flips the local on flag, repaints
 * itself, notifies ControlState and sends a preset command. Each bar change sends one config
 * command that packs a table value and an angle, both derived from the same progress.
 */
package com.brasanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.brasanex.application.R;
import com.brasanex.bt.spp.command.ConfigCommand;
import com.brasanex.bt.spp.command.PresetCommand;

public class LampControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private Button switchButton;
    /**
     * 81 steepening steps from 128 to 4096; the seek bar's percent picks one by index, e.g.
     * progress 50 gives index 40, value 796.
     */
    private final int[] colorTemps = new int[]{128, 134, 140, 146, 153, 160, 167, 175, 183, 192, 201, 210, 220, 230, 241, 252, 264, 276, 289,
            303, 317, 332, 348, 364, 381, 399, 418, 438, 459, 481, 504, 528, 553, 579, 606, 634, 664, 695, 727,
            761, 796, 833, 872, 912, 954, 998, 1044, 1092, 1142, 1194, 1248, 1304, 1362, 1423, 1486, 1552, 1620,
            1691, 1765, 1841, 1920, 2002, 2087, 2175, 2266, 2360, 2457, 2557, 2660, 2767, 2877, 2990, 3106, 3225,
            3348, 3474, 3603, 3735, 3870, 4008, 4096};

    /**
     * Starts false and is changed only by toggleSwitch; the button is not repainted until the
     * first toggle.
     */
    private boolean on = false;

    /**
     * Steps run in order: flag, background, ControlState, then send. The preset byte is 0 when the
     * lamp turns on and 1 when it turns off.
     */
    private void toggleSwitch() {

        if (on) {
            on = false;
        } else {
            on = true;
        }
        updateSwitchBackground();

        ControlState.onSwitchToggled(router);
        connection.send(new PresetCommand((byte) 14, (byte) (on ? 0 : 1)));

    }


    private void updateSwitchBackground() {
        if (on) {
            switchButton.setBackgroundResource(R.drawable.second_light_control_switch_on_selector);
        } else {
            switchButton.setBackgroundResource(R.drawable.second_light_control_switch_selector);
        }
    }

    private void initViews(View root) {
        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        switchButton = (Button) root.findViewById(R.id.light_swtich);
        switchButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_lamp_control, container, false);
        setupViews(root, R.string.title_control, false, true);
        initViews(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_swtich:
                toggleSwitch();
                break;
        }

    }

    /**
     * Progress is treated as a percent from 0 to 100, which keeps index within 0 to 80. The angle
     * runs from 0 to 360 and is sent as a high and a low byte. For example, progress 50 gives 180,
     * sent as 0 and -76, and progress 100 gives 360, sent as 1 and 104.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int angle = 360 * progress / 100;
        int index = (colorTemps.length - 1) * progress / 100;

        // The table value is scaled from 0..4096 to one byte, e.g. 796 is sent as 49 and 4096 as
        // 255.
        connection.send(new ConfigCommand((byte) 11, (byte) (colorTemps[index] * 255 / 4096), (byte) (angle >> 8), (byte) angle, (byte) 0));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
