/*
 * Sends a flicker effect, built from the speed bar and the colour bar, over the shared connection.
 * It sends when the fragment is shown, when it resumes while its parent effect fragment is
 * visible, and when a bar moves. The colour bar row is hidden in smart box mode. That is checked
 * on creation, on being shown and on the colour-block broadcast, whose receiver is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brasanex.application.R;
import com.brasanex.bt.spp.command.MappingCommand;
import com.brasanex.bt.view.MarkSeekBar;
import com.brasanex.config.AppConfig;

public class FlickerFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private LinearLayout colorBarLayout;
    private SeekBar speedBar;
    private MarkSeekBar colorBar;

    private void updateColorBarVisibility() {
      // INVISIBLE keeps the row's space, so the speed bar does not shift when the mode changes.
      colorBarLayout.setVisibility(AppConfig.smartBoxMode? View.INVISIBLE:View.VISIBLE);
    }

    /**
     * Red and speed 50 are defaults used only if reading a bar throws; the colour is then reset to
     * red, while speed keeps whatever was read before the throw. The finally block sends in every
     * case and drops send errors. Each channel from 0 to 255 is cast to a signed byte with the
     * same bits, e.g. 255 becomes -1, and a progress above 127 likewise wraps negative.
     */
    private void sendEffect() {
        int color = Color.RED;
        byte speed = 50;
        try {
            color = colorBar.getColor();
            speed = (byte) speedBar.getProgress();
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to red at the default speed
            color = Color.RED;
        } finally {
            byte red = (byte) Color.red(color);
            byte green = (byte) Color.green(color);
            byte blue = (byte) Color.blue(color);
            try {
                connection.send(new MappingCommand((byte) 17, (byte) 1, speed, red, green, blue));
            } catch (Exception e) {
            }
        }
    }

    private void initViews(View root) {
        speedBar = (SeekBar) root.findViewById(R.id.speedBar);
        speedBar.setOnSeekBarChangeListener(this);
        colorBar = (MarkSeekBar) root.findViewById(R.id.colorBar);
        colorBar.setOnSeekBarChangeListener(this);
        colorBarLayout=(LinearLayout) root.findViewById(R.id.color_seek_bar_layout);
        updateColorBarVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_fragment_flicker, container, false);
        initViews(root);
        getActivity().registerReceiver(visibleReceiver, new IntentFilter("COLOR_BLOCK_VISIBLE_ACTION"));
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            sendEffect();
            updateColorBarVisibility();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.equals(speedBar)) {
            // The speed bar resends through sendEffect, whose errors are caught; the colour bar
            // below sends directly, with no such guard.
            sendEffect();
        } else if (seekBar.equals(colorBar)) {
            int color = colorBar.getColor();
            // A colour of -1 (opaque white) is not sent, unlike sendEffect which sends whatever the
            // bar returns.
            if(color!=Color.WHITE){
            byte red = (byte) Color.red(color);
            byte green = (byte) Color.green(color);
            byte blue = (byte) Color.blue(color);
            byte speed = (byte) speedBar.getProgress();
            connection.send(new MappingCommand((byte) 17, (byte) 1, speed, red, green, blue));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment currentFragment = router.findFragment("tag.effect");
        // Sends only when this fragment is visible and the "tag.effect" fragment is missing or
        // visible, so a hidden parent stops the send.
        if (!isHidden() && (null == currentFragment || (null != currentFragment && !currentFragment.isHidden()))) {
            sendEffect();
        }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(visibleReceiver);
    }

    @Override
    protected boolean onBackPressed() {
        router.switchTo("tag.control", 1, false);
        return true;
    }

    private BroadcastReceiver visibleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The null check skips the update if the broadcast arrives while colorBarLayout is
            // unset.
            if ("COLOR_BLOCK_VISIBLE_ACTION".equals(action)&&colorBarLayout!=null) {
                updateColorBarVisibility();
            }
        }
    };
}
