package com.brasanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;
import com.brasanex.bt.EventDispatcher;

/**
 * The music tab: a title bar with the device list button. It is registered for device events,
 * but nothing in the app gives it music controls, so the callbacks do nothing.
 */
public class MusicFragment extends BaseFragment implements EventDispatcher.Listener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the returned view to the container.
		View v = inflater.inflate(R.layout.third_fragment_plain, container, false);
		setupViews(v, R.string.title_music, false, true);
		return v;
	}

	@Override
	public void onDeviceAdded(BtDevice device) {
	}

	@Override
	public void onDeviceRemoved(BtDevice device) {
	}
}
