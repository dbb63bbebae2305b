package com.brasanex.app.fragment;

import com.brasanex.application.R;

/**
 * The specification setting screen: a plain setting screen with its own title.
 */
public class SpecificationFragment extends SettingFragment {

	/**
	 * Only the title differs from the plain setting screen.
	 */
	@Override
	protected int titleId() {
		return R.string.title_specification;
	}
}
