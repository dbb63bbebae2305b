/*
 * Runs a bulk test screen that scans for supported devices, lists them and walks through them one
 * at a time. Each device under test is taken from the manager's getNextDevice. It is connected and
 * sent mapping commands in ageing mode or a name command in rename mode, then marked complete.
 * TestHandler runs on the main thread and drives everything: a tick reposts itself every 30 s, and
 * one-shot delayed messages begin a test, retry a connection, turn Bluetooth off or finish a
 * rename. Service, bond-state and device-added callbacks feed that loop. AppConfig.testMode stays
 * set while the view exists.
 */
package com.brasanex.app.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;
import com.brasanex.bt.EventDispatcher;
import com.brasanex.bt.ServiceListener;
import com.brasanex.bt.view.DeviceListAdapter;
import com.brasanex.bt.view.Switch;
import com.brasanex.bt.spp.command.MappingCommand;
import com.brasanex.bt.spp.command.NameCommand;
import com.brasanex.bt.spp.command.ResetCommand;
import com.brasanex.bt.spp.connection.SppConnection;

import java.util.ArrayList;

public class TestingFragment extends BaseFragment implements View.OnClickListener, ServiceListener,
		BtDevice.StateListener, EventDispatcher.Listener {

	private ListView deviceList;
	private DeviceListAdapter deviceAdapter;
	private ArrayList<BtDevice> devices;
	private EditText searchEdit;
	private Button searchButton;
	private EditText renameEdit;
	private Button startButton;
	/**
	 * Set by startTest and cleared by stopTest. It gates the completion check in the tick, the
	 * work in onServiceConnected and moving on after a lost bond.
	 */
	private boolean testing = false;
	/**
	 * Counts ticks since the last reset. In ageing mode, reaching countLimit (7) ends the device's
	 * test, which is about 7 × 30 s = 210 s after connectNextDevice or onServiceConnected set it
	 * to 0. In the other mode, it moves on when the count passes 2.
	 */
	private int timeCount = 0;
	/**
	 * The device the user last tapped to connect. It differs from nextDevice, which is the device
	 * the test sequence is working on.
	 */
	private BtDevice connectedDevice;
	private String renameText = "";
	private BtDevice nextDevice = null;
	private Switch ageingSwitch;
	private Switch renameSwitch;
	/**
	 * Message codes for TestHandler. stopTest removes each of them by its code.
	 */
	private final int msgTimer = 10011;
	private final int msgBluetoothOff = 10012;
	private final int msgBeginTest = 10013;
	private final int msgRetryConnect = 10014;
	private final int msgAllDone = 10015;
	/**
	 * Delays in milliseconds: the tick interval in ageing mode, the first tick otherwise, and the
	 * retry and quick-start wait.
	 */
	private final int timeoutLong = 30000;
	private final int timeoutShort = 10000;
	private final int retryDelay = 4000;
	private final int countLimit = 7;
	private Button clearButton;

	@Override
	public void onHidden() {
	}

	@Override
	public void onResumeNoop() {

	}

	private void unregisterDeviceListeners() {
		// Any exception is swallowed, including the NullPointerException thrown when devices is
		// still null before loadDevices has run.
		try {
			if (!devices.isEmpty()) {
				for (BtDevice device : devices) {
					device.removeListener(this);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Load before refresh, because refreshList reads devices. Listeners added here are removed
	 * again in releaseListeners.
	 */
	private void setupTesting() {
		loadDevices();
		refreshList();

		if (testing)
			handler.postDelayed(tickRunnable, timeoutLong);

		manager.getEventDispatcher().addListener(this);
		manager.getAudioControl().addListener(this);

		enableConnection();
	}

	private void releaseListeners() {
		manager.getEventDispatcher().removeListener(this);
		manager.getBluetoothController().stopScan();
		manager.getAudioControl().removeListener(this);
	}

	private void loadDevices() {
		// The cast throws ClassCastException if the manager returns a List that is not an
		// ArrayList.
		devices = (ArrayList<BtDevice>) manager.getDeviceList(this);
		registerDeviceListeners();
	}

	private void registerDeviceListeners() {
		try {
			if (!devices.isEmpty()) {
				for (BtDevice device : devices) {
					device.addListener(this);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDeviceListChanged() {

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}

	}

	private void enableConnection() {
		if (!manager.getBluetoothController().isEnabled())
			manager.getBluetoothController().setEnabled(true);
		manager.getBluetoothController().startScan(true);
	}

	private void refreshList() {
		// The adapter gets a copy of the list, so a later devices.add shows only after another
		// refreshList, as in onDeviceAdded.
		deviceAdapter = new DeviceListAdapter(getActivity(),
				new ArrayList<BtDevice>(devices), 1000201);
		appendCount(devices.size());
		deviceList.setAdapter(deviceAdapter);
	}

	TestHandler handler = new TestHandler();

	private class TestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Each tick reposts itself at the end, whatever the branch, so only stopTest or
			// onDestroyView ends the loop.
			case msgTimer:

				Log.e("apps", "mTimeCount = " + timeCount);
				timeCount++;
				BtDevice curConnectDevice = manager
						.getCurrentDevice();
				// Ageing mode finishes a device when testing and either 7 ticks have passed or,
				// after the second tick, no device is connected. timeCount is then pinned at
				// countLimit, so every later tick repeats the completion check until
				// connectNextDevice resets it. Outside testing, the tick only rescans.
				if (ageingSwitch.isChecked()) {
					if (testing
							&& (timeCount >= countLimit || (curConnectDevice == null && timeCount > 1))) {
						updateTestComplete(curConnectDevice);
						timeCount = countLimit;
					} else {
						manager.getBluetoothController().startScan(true);
					}
				} else {
					// Without ageing, the device moves on at the third tick: nextDevice is marked
					// tested, renamed if rename mode is on, and the next device is connected.
					if (timeCount > 2) {

						timeCount = 0;
						if (nextDevice != null) {
							manager
									.setTestComplete(nextDevice);

							if (renameSwitch.isChecked()) {
								updateRenameComplete(curConnectDevice);
							}
						}
						connectNextDevice(renameSwitch.isChecked());
					}
				}

				handler.postDelayed(tickRunnable, timeoutLong);

				break;
			// Queued by restartScan after the device list is rebuilt.
			case msgBluetoothOff:
				if (manager.getBluetoothController().isEnabled()) {
					manager.getBluetoothController().setEnabled(false);
				}
				break;
			case msgBeginTest:
				// Sends the same mapping command twice, and only while the SPP link is connected.
				// A send failure is printed, not rethrown.
				if (ageingSwitch.isChecked()) {
					try {
						if (connection.getConnectState() == SppConnection.STATE_CONNECTED) {
							connection.send(new MappingCommand(
									(byte) 0x11, (byte) 0x04, (byte)0x32, (byte) 0xff, (byte) 0x00,(byte) 0x00));
							connection.send(new MappingCommand(
									(byte) 0x11, (byte) 0x04, (byte)0x32, (byte) 0xff, (byte) 0x00,(byte) 0x00));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			// Sent by disconnectCurrent 4 s after it finds no current device.
			case msgRetryConnect:
				connectNextDevice(renameSwitch.isChecked());
				break;
			// Queued 3 s after the service connects to a tested device in rename mode. Rename
			// completion is recorded only if the link is still connected.
			case msgAllDone:
				Log.v("apps", "ALL_DONE");
				Log.v("apps",
						"mCommandManager.getConnectState() "
								+ connection
										.getConnectState());

				if (connection
						.getConnectState() == SppConnection.STATE_CONNECTED) {
					connection.send(new MappingCommand(
										(byte) 17,
										(byte) 1,
										(byte) 90,
										(byte) 0,
										(byte) 0,
										(byte) 255));
					if (nextDevice != null) {
						Log.v("apps",
								"setRenameComplete");
						manager.setRenameComplete(nextDevice);
					}
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Each runnable only turns its work into a message, so stopTest has to remove both the
			// runnable and the message.
			Message msg = new Message();
			msg.what = msgTimer;

			handler.sendMessage(msg);
		}
	};

	private Runnable bluetoothOffRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = msgBluetoothOff;

			handler.sendMessage(msg);
		}
	};

	private Runnable beginTestRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = msgBeginTest;

			handler.sendMessage(msg);
		}
	};
	/**
	 * connectNextDevice always ends by setting this to false, so disconnectCurrent returns false
	 * whenever there is no current device.
	 */
	private boolean connecting = false;

	private void restartScan() {
		// stopTest clears the queue first, so the Bluetooth-off post below is the only pending
		// work that survives.
		stopTest();
		unregisterDeviceListeners();
		manager.clearDevices();

		loadDevices();
		refreshList();

		handler.post(bluetoothOffRunnable);

	}

	private void skipNextDevice() {
		// Does nothing while no device is under test.
		if (nextDevice != null) {
			manager.setJumpDevice(nextDevice);
		}
	}

	private void reconnectIfNeeded() {
		// Only outside a test run: it reselects the current device when it is the one the user
		// tapped.
		if (testing)
			return;
		BtDevice currentDevice = manager.getCurrentDevice();
		if (currentDevice == connectedDevice) {
			manager.selectDevice(currentDevice);
		}
	}

	private boolean disconnectCurrent() {
		BtDevice currentDevice = manager.getCurrentDevice();
		// Returns true after disconnecting a current device. Otherwise it schedules a retry in 4
		// s.
		if (currentDevice != null) {
			currentDevice.disconnect();
			return true;
		} else {
			handler.sendEmptyMessageDelayed(msgRetryConnect, retryDelay);
			return connecting;
		}
	}

	private void startTest() {

		Log.e("apps", "start test");
		// Repeated clicks while a test runs are ignored.
		if (testing)
			return;
		testing = true;
		startButton.setBackgroundResource(R.drawable.bt_connected_bg);

		// When nothing was disconnected, timeCount is set to countLimit, so the first tick 4 s
		// later goes straight on. In ageing mode the count is already at 7 and updateTestComplete
		// runs. Otherwise 7 > 2 and the next device is connected. When a device was disconnected,
		// the first tick waits 30 s in ageing mode or 10 s otherwise.
		if (!disconnectCurrent()) {
			enableConnection();
			timeCount = countLimit;
			handler.postDelayed(tickRunnable, retryDelay);
		} else {
			if (ageingSwitch.isChecked()) {
				handler.postDelayed(tickRunnable, timeoutLong);
			} else {
				handler.postDelayed(tickRunnable, timeoutShort);
			}
		}

	}

	private void stopTest() {
		testing = false;
		startButton.setBackgroundResource(R.drawable.bt_disconnected_bg);
		// Retry and all-done are queued only as plain messages. The others are queued both as
		// runnables and as messages, so both kinds are removed.
		handler.removeCallbacks(beginTestRunnable);
		handler.removeMessages(msgBeginTest);
		handler.removeCallbacks(tickRunnable);
		handler.removeMessages(msgTimer);
		handler.removeCallbacks(bluetoothOffRunnable);
		handler.removeMessages(msgBluetoothOff);
		handler.removeMessages(msgRetryConnect);
		handler.removeMessages(msgAllDone);
	}

	private void sendRename() {
		String rename = getTrimmedText(renameEdit);

		// A blank or whitespace-only name sends no command.
		if (!"".equals(rename)) {
			connection.send(new NameCommand(rename));
		}
	}

	private String getTrimmedText(EditText view) {
		if (view.getText() == null)
			return "";

		return view.getText().toString().trim();
	}

	private void initViews(View view) {
		deviceList = (ListView) view
				.findViewById(R.id.bond_device_list);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The row view's tag holds its BtDevice. A device that is not bonded only gets an
				// "(nb)" label. Taps are ignored while the tapped device is still bonding.
				// Otherwise a tap toggles the connection, recording the device as connectedDevice
				// when connecting.
				BtDevice device = (BtDevice) view.getTag();
				TextView deviceName = (TextView) view
						.findViewById(R.id.device_name);
				String nameString = device.getName();
				if (device == null || device.isNotBonded()) {
					deviceName.setText(nameString + "(nb)");
				} else {
					if (connectedDevice != null
							&& connectedDevice
									.getBondState() == BluetoothDevice.BOND_BONDING)
						return;

					if (device.isConnected()) {
						deviceName.setText(nameString + "(d)");
						device.disconnect();
					} else {
						deviceName.setText(nameString + "(c)");
						connectedDevice = device;
						device.connect(true);
						deviceName.setText(nameString + "("
								+ device.getStatus() + ")");
					}

				}

			}
		});

		searchButton = (Button) view
				.findViewById(R.id.bt_search_device);
		searchButton.setOnClickListener(this);
		clearButton =(Button) view
				.findViewById(R.id.bt_clear_device);
		clearButton.setOnClickListener(this);
		startButton = (Button) view
				.findViewById(R.id.bt_start_test);
		startButton.setOnClickListener(this);
		renameEdit = (EditText) view
				.findViewById(R.id.et_rename);
		searchEdit = (EditText) view
				.findViewById(R.id.et_search);
		ageingSwitch = (Switch) view
				.findViewById(R.id.turn_ageing_test);
		renameSwitch = (Switch) view
				.findViewById(R.id.turn_rename);
	}

	private void connectNextDevice(boolean isReset) {
		Log.d("apps", "connectNextDevice!!!!");
		// Scanning stops before connecting. isReset carries the rename switch state into
		// getNextDevice.
		manager.getBluetoothController().stopScan();
		BtDevice curConnectDevice = connectedDevice;
		nextDevice = manager.getNextDevice(isReset);

		if (nextDevice != null) {
			Log.v("apps", "mSelectedNextDevice name = "
					+ nextDevice.getName());
			nextDevice.connect(true);
			connecting = true;
			timeCount = 0;
		} else {
			Log.e("apps", "curConnectDevice == null");
			if (renameSwitch.isChecked()) {
				manager.finishRename();
			}

			if (curConnectDevice != null) {
				curConnectDevice.disconnect();
			}
		}
		connecting = false;
	}

	@Override
	public void onServiceConnected() {
		Log.e("apps", "onServiceConnectOnLine");
		// Does nothing unless testing. A device already tested in rename mode gets the all-done
		// step after 3 s. Any other device restarts the tick count and gets the begin-test
		// commands after timeoutShort / 2 = 5000 ms.
		if (testing) {
			BtDevice tempDevice = manager.getCurrentDevice();
			if (devices.contains(tempDevice) && tempDevice.isTestComplete()
					&& renameSwitch.isChecked()) {
				Log.i("apps",
						"onServiceConnectOnLine  sendEmptyMessageDelayed~~~~~~");
				handler.sendEmptyMessageDelayed(
						msgAllDone, 3000);
			} else {
				timeCount = 0;

				handler.postDelayed(beginTestRunnable, timeoutShort / 2);

				reconnectIfNeeded();
			}
		}

	}

	private void updateTestComplete(BtDevice device) {
		Log.e("apps", "updateDeviceTestComplete");

		// Three outcomes. If the connected device is the untested device under test, it is reset,
		// disconnected and marked tested. If it is already tested with a rename still pending, the
		// rename step runs. In every other case, nextDevice is handed to setJumpDevice and the
		// next device is connected. Nothing happens when nextDevice is null.
		if (nextDevice != null && nextDevice == device
				&& !nextDevice.isTestComplete()) {

			try {
				connection.send(new ResetCommand(
						(byte) 0x10));
				device.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

			manager.setTestComplete(nextDevice);

		} else if (nextDevice != null) {

			if (nextDevice.isTestComplete()
					&& renameSwitch.isChecked()
					&& !nextDevice.isRenameComplete()) {
				updateRenameComplete(device);
			} else {
				Log.e("apps",
						"updateDeviceTestComplete setJumpDevice(mSelectedNextDevice)");
				manager.setJumpDevice(nextDevice);
				connectNextDevice(renameSwitch.isChecked());
			}
		}
	}

	private void updateRenameComplete(BtDevice device) {
		Log.e("apps", "updateDeviceRenameComplete");
		// Sends the new name only when the connected device is the one under test and it is not
		// yet renamed. Once it is renamed, it is passed to setJumpDevice.
		if (!nextDevice.isRenameComplete() && nextDevice == device) {
			sendRename();
		} else if (nextDevice != null
				&& nextDevice.isRenameComplete()) {
			Log.i("apps",
					"updateDeviceRenameComplete setJumpDevice(mSelectedNextDevice)");
			manager.setJumpDevice(nextDevice);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search_device:
			// A non-blank search text becomes the scan name filter before the scan restarts.
			String searchKey = getTrimmedText(searchEdit);
			if (!"".equals(searchKey)) {
				com.brasanex.bt.scan.filter.NameFilter.setKeyword(searchKey);
			}

			Toast.makeText(getActivity(), "\u93bc\u6ec5\u50a8\u7481\u60e7\ue62c",
					Toast.LENGTH_SHORT).show();
			enableConnection();
			break;
		case R.id.bt_start_test:
			// In rename mode, the rename text also becomes the scan filter keyword. The text field
			// stays locked until the clear button is pressed.
			if (renameSwitch.isChecked()) {
				renameText = getTrimmedText(renameEdit);
				if (!"".equals(renameText)) {
					com.brasanex.bt.scan.filter.NameFilter.setKeyword(renameText);
				}

				renameEdit.setEnabled(false);
			}
			startTest();
			break;
		case R.id.bt_clear_device:
			restartScan();

			renameEdit.setEnabled(true);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {
		// Keeps the screen on for the whole test screen, not only while a test is running.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View view = inflater.inflate(R.layout.second_bluetooth_device_fragment, container,
				false);

		// Test mode stays on from view creation until onDestroyView() clears it.
		com.brasanex.config.AppConfig.testMode = true;

		initViews(view);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTesting();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterDeviceListeners();
		releaseListeners();
		// The view is gone: no queued tick or message may drive the test on. A view made again
		// restarts the tick while testing is still set.
		handler.removeCallbacksAndMessages(null);

		com.brasanex.config.AppConfig.testMode = false;
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onAgeingChanged(boolean isAgeing) {
	}

	@Override
	public void onStateIndex(int index) {

	}

	@Override
	public void setScreenOn(boolean isOn) {
		// isOn sets keep-screen-on, and false clears it.
		if (!isOn) {
			getActivity().getWindow()
					.clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public BtDevice findDeviceByAddress(
			BtDevice device) {
		// Matches by address and returns the list's own instance, or null when there is no match.
		// onDeviceAdded uses it to drop duplicates.
		for (BtDevice d : devices) {
			if (d.getAddress().equals(device.getAddress()))
				return d;
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDeviceStateChanged(BtDevice device, int state) {
		if (device.equals(connectedDevice)
				|| device.equals(nextDevice)) {

			// If the tapped device or the device under test loses its bond during a test, it is
			// skipped and the run moves on.
			if (state == BluetoothDevice.BOND_NONE && testing) {
				skipNextDevice();
				connectNextDevice(renameSwitch.isChecked());
			}
			if (deviceAdapter != null)
				deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDeviceAdded(BtDevice device) {
		// Ignores duplicates, devices found while the adapter is not fully on, and unsupported
		// devices. A kept device is registered, appended and shown by rebuilding the adapter.
		if (findDeviceByAddress(device) != null)
			return;
		if (manager.getBluetoothController().getState() != BluetoothAdapter.STATE_ON)
			return;
		if (com.brasanex.bt.DeviceManager.isSupportedDevice(device)) {

			device.addListener(this);

			devices.add(device);

			refreshList();
		}
	}

	@Override
	public void onDeviceRemoved(BtDevice device) {
	}
}
