/*
 * Drives a bulb from a colour picker and preset colour buttons, a brightness bar, a cool/warm bar
 * and an on/off switch, turning each into a command sent over the inherited connection. The
 * fromColorPick flag decides what a brightness change resends: after a colour was sent it resends
 * lastColor at the new brightness, otherwise it sends the white setting from applyTemperature.
 * switchOn mirrors the switch button and is cleared by any colour or brightness change. A
 * broadcast receiver and onResume both show or hide the cool/warm row according to
 * AppConfig.coolWarmEnabled.
 */
package com.brasanex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brasanex.application.R;
import com.brasanex.bt.spp.command.ConfigCommand;
import com.brasanex.bt.spp.command.PairCommand;
import com.brasanex.bt.spp.command.PresetCommand;
import com.brasanex.bt.view.GColorPickView;
import com.brasanex.config.AppConfig;

public class BulbControlFragment extends BaseFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, GColorPickView.OnColorChangedListener {

    /**
     * Holds 81 ascending values from 128 to 4096; applyTemperature picks one by brightness percent
     * and scales it to a byte.
     */
    private final int[] colorTemps = new int[] { 128, 134, 140, 146, 153, 160, 167, 175, 183, 192, 201, 210, 220, 230,
            241, 252, 264, 276, 289, 303, 317, 332, 348, 364, 381, 399, 418, 438, 459, 481, 504, 528, 553, 579, 606,
            634, 664, 695, 727, 761, 796, 833, 872, 912, 954, 998, 1044, 1092, 1142, 1194, 1248, 1304, 1362, 1423,
            1486, 1552, 1620, 1691, 1765, 1841, 1920, 2002, 2087, 2175, 2266, 2360, 2457, 2557, 2660, 2767, 2877,
            2990, 3106, 3225, 3348, 3474, 3603, 3735, 3870, 4008, 4096 };

    private GColorPickView colorPickView;

    private SeekBar brightnessBar;

    private SeekBar coolWarmBar;

    private Button switchButton;

    private LinearLayout coolWarmLayout;

    /**
     * True once a colour has been sent, so brightness changes resend that colour; the cool/warm
     * bar and the white button reset it.
     */
    private boolean fromColorPick = false;

    /**
     * The colour before brightness was applied, stored by adjustBrightness.
     */
    private int lastColor = Color.WHITE;

    private boolean switchOn = false;

    /**
     * Cycled by the white button and sent as the last byte of the white command.
     */
    private int actionPercent = 0;

    /**
     * Sends the cool/warm value together with the brightness angle.
     */
    private void sendCoolWarm() {
        int temp = 255 - coolWarmBar.getProgress();
        // Brightness 100 gives angle 360, sent as high byte 1 and low byte 104; brightness 50
        // gives 180, sent as bytes 0 and 180.
        int angle = (int) ((float) brightnessBar.getProgress() / 100 * 360);
        Log.e("apps", "coolValue = " + temp + "  angleValue = " + angle);
        connection.send(new ConfigCommand((byte) 11, (byte) temp, (byte) (angle >> 8), (byte) angle, (byte) 0));
    }

    private void bindViews(View v) {
        colorPickView = (GColorPickView) v.findViewById(R.id.color_picker_view);
        colorPickView.setOnColorChangedListener(this);
        brightnessBar = (SeekBar) v.findViewById(R.id.seekBar);
        brightnessBar.setOnSeekBarChangeListener(this);
        coolWarmBar = (SeekBar) v.findViewById(R.id.adjust_cool_warm_seekBar);
        coolWarmBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Leaving colour mode here means later brightness changes send the white setting
                // rather than the last colour.
                fromColorPick = false;
                sendCoolWarm();
            }
        });

        ((Button) v.findViewById(R.id.btn_white)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_red)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_green)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_blue)).setOnClickListener(this);
        switchButton = (Button) v.findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning off replays the current brightness setting through onProgressChanged;
                // turning on sends preset command 14 with argument 1.
                if (switchOn) {
                    ControlState.onSwitchToggled(router);
                    onProgressChanged(brightnessBar, brightnessBar.getProgress(), true);
                    switchOn = false;
                    switchButton.setBackgroundResource(R.drawable.third_icon_switch_default);
                } else {
                    ControlState.onSwitchToggled(router);
                    connection.send(new PresetCommand((byte) 14, (byte) 1));
                    switchOn = true;
                    switchButton.setBackgroundResource(R.drawable.third_icon_switch_pressed);
                }
            }
        });
        ((Button) v.findViewById(R.id.btn_camera)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                router.switchTo("tag.camera.pick.color", 1, false);
            }
        });

        coolWarmLayout = (LinearLayout) v.findViewById(R.id.third_control_cool_warm_layout);
    }

    private void applyColor(int color) {
        // Brightness is folded into the colour itself before sending, since code 8 carries only
        // red, green and blue.
        int newColor = adjustBrightness(color);
        byte r = (byte) Color.red(newColor);
        byte g = (byte) Color.green(newColor);
        byte b = (byte) Color.blue(newColor);
        connection.send(new PairCommand((byte) 8, r, g, b));
        fromColorPick = true;
        ControlState.onColorSet(router);
        if (switchOn) {
            switchOn = false;
            switchButton.setBackgroundResource(R.drawable.third_icon_switch_default);
        }
    }

    /**
     * Keeps hue and saturation and sets value to brightness/100, so red at brightness 50 is sent
     * with value 0.5; bars at 10 or below give 0.1, so value never drops under that.
     */
    private int adjustBrightness(int color) {
        float[] hsv = new float[3];
        lastColor = color;
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        float brightness = brightnessBar.getProgress();
        if (brightness <= 10) {
            brightness = 10;
        }
        hsv[2] = brightness / 100;
        color = Color.HSVToColor(hsv);
        return color;
    }

    private void applyTemperature(int progress) {
        if (AppConfig.coolWarmEnabled) {
            sendCoolWarm();
            return;
        }
        // Progress 0 to 9 becomes 1, not 10: progress 5 gives angle 3, index 0 and byte
        // 128*255/4096 = 7.
        progress= progress>=10 ? progress : 1;
        int angle = (int) (360 * progress / 100f);
        // Progress 50 gives index (80*50/100)=40, table value 796, angle 180; the value is scaled
        // from 0..4096 to one byte, 49.
        int index = (int) ((colorTemps.length - 1) * progress / 100f);
        Log.e("apps", "actionPercent = " + actionPercent);
        connection.send(new ConfigCommand((byte) 11, (byte) (colorTemps[index] * 255 / 4096), (byte) (angle >> 8), (byte) angle,
                (byte) actionPercent));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.third_fragment_bulb_control, container, false);
        setupViews(v, R.string.title_control, false, true);
        bindViews(v);
        // Registered on every view creation and unregistered in onDestroyView(); the two must stay paired or
        // the receiver leaks or unregister throws.
        getActivity().registerReceiver(visibilityReceiver, new IntentFilter("COOL_WARM_SEEKBAR_VISIBLE_ACTION"));
        return v;
    }

    @Override
    public void sendColor(int color) {
        // Routes every picked colour through brightness adjustment instead of the base class's
        // code-18 send.
        applyColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
        coolWarmLayout.setVisibility(AppConfig.coolWarmEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(visibilityReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_white: {
                // Only repeated presses in white mode advance actionPercent through 0, 25, 50, 75,
                // 100, after which 125 wraps to 0; the first press after a colour returns to white
                // without changing it.
                if (!fromColorPick) {
                    actionPercent += 25;
                    if (actionPercent > 100) {
                        actionPercent = 0;
                    }
                }
                fromColorPick = false;
                // Sends through the same path as a brightness drag, now with fromColorPick false.
                onProgressChanged(brightnessBar, brightnessBar.getProgress(), true);
            }
                break;
            case R.id.btn_red: {
                sendColor(Color.RED);
            }
                break;
            case R.id.btn_green: {
                sendColor(Color.GREEN);
            }
                break;
            case R.id.btn_blue: {
                sendColor(Color.BLUE);
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // After red was picked, dragging to 40 resends red at value 0.4; otherwise the white
        // setting for 40 is sent.
        if (!fromColorPick) {
            applyTemperature(progress);
        } else {
            applyColor(lastColor);
        }

        if (switchOn) {
            switchOn = false;
            switchButton.setBackgroundResource(R.drawable.third_icon_switch_default);
        }
        ControlState.onColorSet(router);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the filter registered in onCreateView.
            if ("COOL_WARM_SEEKBAR_VISIBLE_ACTION".equals(intent.getAction())) {
                if (coolWarmLayout != null) {
                    coolWarmLayout.setVisibility(AppConfig.coolWarmEnabled ? View.VISIBLE : View.GONE);
                }
            }
        }
    };
}
