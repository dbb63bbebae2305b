package com.brasanex.app.fragment;

import com.brasanex.application.R;

/**
 * The sleep mode setting screen: a plain setting screen with its own title.
 */
public class SleepModeFragment extends SettingFragment {

	/**
	 * Only the title differs from the plain setting screen.
	 */
	@Override
	protected int titleId() {
		return R.string.title_sleep_mode;
	}
}
