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

public class ColorBarFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener{

	private MarkSeekBar colorBar;
	
	/**
	 * Sends the bar's current colour as a mapping effect; falls back to red when the colour cannot be read.
	 */
	private void sendEffect() {
		int color;
		try {
			color = colorBar.getColor();
		} catch (Exception e) {
			color = Color.RED;
		} catch (Throwable e) {
			try {
				int red = Color.RED;
				byte r = (byte) Color.red(red);
				byte g = (byte) Color.green(red);
				byte b = (byte) Color.blue(red);
				connection.send(new MappingCommand((byte) 17, (byte)5, (byte)50,r, g, b));
			} catch (Exception e1) {
			}
			throw e;
		}
		// Send failures are swallowed so hiding or pausing the fragment never throws.
		try {
			byte r = (byte) Color.red(color);
			byte g = (byte) Color.green(color);
			byte b = (byte) Color.blue(color);
			connection.send(new MappingCommand((byte) 17, (byte)5, (byte)50,r, g, b));
		} catch (Exception e) {
		}
	}
	
	
	private void bindViews(View v) {
		colorBar = (MarkSeekBar) v.findViewById(R.id.colorBar);
		colorBar.setOnSeekBarChangeListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View v =  inflater.inflate(R.layout.third_fragment_bougie, container,
	            false);
        bindViews(v);
        return v;
	}
	
	/**
	 * Resends the current colour when the fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			sendEffect();
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 Fragment fragment =router.findFragment("tag.effect");
		// Resends only when neither this fragment nor the "tag.effect" fragment is
		// hidden, so a switch to the effect screen does not overwrite its output.
		if (!isHidden() && (fragment == null || fragment != null && !fragment.isHidden())) {
			sendEffect();
		}
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.equals(colorBar)) {
			int color = colorBar.getColor();
			// White is never sent while dragging.
			if (color != Color.WHITE) {
				byte r = (byte) Color.red(color);
				byte g = (byte) Color.green(color);
				byte b = (byte) Color.blue(color);
				connection.send(new MappingCommand((byte) 17, (byte) 5, (byte) 50,r, g, b));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Back always returns to the control screen at index 1 and reports the press as handled.
	 */
	@Override
	protected boolean onBackPressed() {
		router.switchTo("tag.control", 1, false);
		return true;
	}

	
}
