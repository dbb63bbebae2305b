/*
 * The list's labels come from R.array.setting_labels, and a tap maps the row position to a screen
 * tag. The router then shows that tag as a top-level screen in place of this list, and each
 * setting screen's back switches to the list again.
 */
package com.brasanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasanex.application.R;

/**
 * The settings tab: a list of the setting screens; a tap opens the chosen one.
 */
public class SettingListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * One tag per entry of R.array.setting_labels, in the same order.
	 */
	private final String[] tags = { "tag.setting", "tag.setting.sleepmode", "tag.wake.up.view",
			"tag.saving.power.view", "tag.setting.sound.tone", "tag.testing.view", "tag.specification.view" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.third_fragment_setting_list, container, false);
		setupViews(v, R.string.title_setting, false, true);
		ListView list = (ListView) v.findViewById(R.id.setting_list);
		list.setAdapter(ArrayAdapter.createFromResource(inflater.getContext(), R.array.setting_labels,
				android.R.layout.simple_list_item_1));
		list.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the label array holds more than seven entries, rows past the tag array do nothing.
		if (position < tags.length) {
			router.switchTo(tags[position], 1, false);
		}
	}
}
