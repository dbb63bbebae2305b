package com.brasanex.app.fragment;

import com.brasanex.application.R;

/**
 * The sound tone setting screen: a plain setting screen with its own title.
 */
public class SoundToneFragment extends SettingFragment {

	/**
	 * Only the title differs from the plain setting screen.
	 */
	@Override
	protected int titleId() {
		return R.string.title_sound_tone;
	}
}
