package com.brasanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanex.application.R;

/**
 * A plain setting screen: title bar only; back returns to the setting list. The other setting
 * screens differ only in the title they return from {@link #titleId()}.
 */
public class SettingFragment extends BaseFragment {

	/**
	 * Subclasses override this; the base screen shows the general setting title.
	 */
	protected int titleId() {
		return R.string.title_setting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.third_fragment_plain, container, false);
		// titleId() is read here, while the view is built.
		setupViews(v, titleId(), true, true);
		return v;
	}

	@Override
	protected boolean onBackPressed() {
		// Back always returns to the setting list.
		router.switchTo("tag.setting.list", 1, false);
		return true;
	}
}
