/*
 * Builds a new fragment for a screen tag and reports changes in the device manager's state.
 * createFragment checks the tag against a fixed set of strings and returns a fresh instance on
 * each call. The music fragment is also added as a listener on the device manager's event
 * dispatcher every time one is built. isStateChanged keeps the last seen state in a static field,
 * so every factory instance shares it.
 */
package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;

import com.brasanex.bt.DeviceManager;
import com.brasanex.bt.spp.connection.SppCommandManager;

public class FragmentFactory {

	protected SppCommandManager connection = null;
	protected DeviceManager deviceManager = null;
	/**
	 * -1 means no valid state has been seen yet. The field is static, so it outlives any single
	 * factory.
	 */
	public static int lastState = -1;
	protected FragmentListener listener = null;

	public FragmentFactory(
			SppCommandManager connection,
			DeviceManager deviceManager) {
		this.connection = connection;
		this.deviceManager = deviceManager;
	}

	/**
	 * A null tag throws NullPointerException because tag.equals is called on it. A tag that
	 * matches none of the strings returns null, which callers must handle.
	 */
	public Fragment createFragment(String tag) {
		if (tag.equals("tag.specification.view")) {
			return new SpecificationFragment();
		} else if (tag.equals("tag.camera.pick.color")) {
			return new CameraPickFragment();
		} else if (tag.equals("tag.control")) {
			return new BulbControlFragment();
		} else if (tag.equals("tag.music")) {
			MusicFragment fragment = new MusicFragment();
			// MusicFragment is the only fragment registered for events here.
			deviceManager.getEventDispatcher().addListener(fragment);
			return fragment;
		} else if (tag.equals("tag.setting")) {
			return new SettingFragment();
		} else if (tag.equals("tag.setting.list")) {
			return new SettingListFragment();
		} else if (tag.equals("tag.setting.sleepmode")) {
			return new SleepModeFragment();
		} else if (tag.equals("tag.effect")) {
			return new EffectFragment();
		} else if (tag.equals("tag.effect.flicker")) {
			return new FlickerFragment();
		} else if (tag.equals("tag.effect.pulsation")) {
			return new PulsationFragment();
		} else if (tag.equals("tag.effect.rainbow")) {
			return new RainbowFragment();
		} else if (tag.equals("tag.effect.gradient")) {
			return new GradientFragment();
		} else if (tag.equals("tag.effect.bougie")) {
			return new ColorBarFragment();
		} else if (tag.equals("tag.control.lamp")) {
			return new LampControlFragment();
		} else if (tag.equals("tag.testing.view")) {
			return new TestingFragment();
		} else if (tag.equals("tag.saving.power.view")) {
			return new SavingPowerFragment();
		} else if (tag.equals("tag.wake.up.view")) {
			return new WakeUpFragment();
		} else if (tag.equals("tag.setting.sound.tone")) {
			return new SoundToneFragment();
		}
		return null;
	}

	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * A reading of -1 returns false and leaves lastState unchanged. Any other reading is stored,
	 * and the result is true when it differs from the stored one. For example: stored -1 and
	 * reading 2 gives true, 2 again gives false, then 3 gives true.
	 */
	public boolean isStateChanged() {
		int state = deviceManager.getState();
		if (state == -1)
			return false;
		boolean changed = false;

		if (lastState == -1 || lastState != state)
			changed = true;
		lastState = state;
		return changed;
	}

}
