/*
 * Gives each screen fragment the device manager, command connection and router taken from the
 * hosting BTMusicLight activity, and builds the shared header from the layout passed to
 * setupViews. The header's back button calls the overridable onBackPressed, and its list button
 * opens a device dialog whose showing and cancelling are reported to the router. Subclasses send
 * through connection, which is only set once onActivityCreated has run and the activity returned a
 * manager.
 */
package com.brasanex.app.fragment;

import android.support.v4.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanex.app.BTMusicLight;
import com.brasanex.application.R;
import com.brasanex.bt.DeviceManager;
import com.brasanex.bt.spp.command.PairCommand;
import com.brasanex.bt.spp.connection.SppCommandManager;
import com.brasanex.bt.view.DeviceListDialog;

/**
 * Base for the app's fragments; resolves the device manager, command connection and router from
 * the activity and wires the shared title, back and device-list buttons.
 */
public class BaseFragment extends Fragment {

	protected SppCommandManager connection = null;
	
	protected DeviceManager manager = null;
	
	protected FragmentRouter router = null;
	
	protected TextView titleView = null;
	
	private static Fragment host = null;
	
	protected DeviceListDialog dialog = null;
	
	protected Button backButton = null;
	
	private boolean listShown = false;
	
	private void releaseRouter() {
		if (router != null) {
			router.release();
		}
	}
	
	public static void setHost(Fragment fragment) {
		host = fragment;
	}

	/**
	 * Splits the colour into red, green and blue bytes and sends them with command code 18;
	 * connection must already be set by onActivityCreated.
	 */
	public void sendColor(int color) {
		byte r = (byte) Color.red(color);
		byte g = (byte) Color.green(color);
		byte b = (byte) Color.blue(color);
		connection.send(new PairCommand((byte) 18, r, g, b));
	}
	
	/**
	 * Each view is null-checked, so this can run before setupViews has looked the views up.
	 */
	protected void setTitleAndBackVisible(int id, boolean visible) {
		if (titleView != null) {
			titleView.setText(id);
		}
		if (backButton != null) {
			backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * The layout must contain title, back and btn_show_list views; INVISIBLE keeps the back
	 * button's space in the header, while GONE takes the list button out of the layout.
	 */
	public void setupViews(View v, int titleId, boolean backVisible, boolean btnListVisible) {
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(titleId);
		backButton = (Button) v.findViewById(R.id.back);
		if (backVisible) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("apps", "button onRollBack");
				onBackPressed();
			}
		});
		Button button = (Button) v.findViewById(R.id.btn_show_list);
		button.setVisibility(btnListVisible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	/**
	 * Replaces any count suffix, so "Devices(3)" with count 5 becomes "Devices(5)"; only a "("
	 * after the first character is stripped, so a title starting with "(" just gets a new suffix.
	 */
	public void appendCount(int count) {
		if (titleView != null) {
			String title = titleView.getText().toString();
			if (title != null) {
				int index = title.indexOf("(");
				if (index > 0) {
					title = title.substring(0, index);
				}
				title += "(" + count +")";
				titleView.setText(title);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BTMusicLight activity = (BTMusicLight) getActivity();
		manager = activity.getDeviceManager();
		router = activity.getLocalFragmentManager();
		if (manager != null) {
			connection = manager.getCommandManager();
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * The default reports the press as unhandled; the back button listener ignores the result.
	 */
	protected boolean onBackPressed() {
		return false;
	}
	
	/**
	 * A call while the dialog is already showing does nothing; otherwise a new dialog is built
	 * over the manager's current device list.
	 */
	public void showList() {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (manager == null) {
			manager = DeviceManager.getInstance(getActivity());
		}
		dialog = new DeviceListDialog(getActivity(), manager, manager.getDevices());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (router != null) {
					router.onDialogCancel();
				}
				releaseRouter();
				// Uses the outer field, since the callback's own dialog parameter shadows it.
				manager.getEventDispatcher().removeListener(BaseFragment.this.dialog);
			}
		});
		if (router != null) {
			router.onDialogShow();
		}
		dialog.show();
	}
}
