/*
 * Main screen that wires a Bluetooth device manager into a tab bar of fragments and keeps both in
 * step with adapter and device state. onCreate sets the layout, fetches the manager's adapter,
 * audio control and command connector, and builds the full tab set. onResume registers a receiver
 * for adapter, bond and close-audio broadcasts, and onPause removes it. Audio-control callbacks
 * are posted to the UI thread, where they rebuild the tabs when the factory reports a state change
 * and then ask the connector to connect to the current device.
 */
package com.brasanex.app;

import android.support.v4.app.FragmentActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanex.app.fragment.BulbControlFragment;
import com.brasanex.app.fragment.FragmentFactory;
import com.brasanex.app.fragment.LocalFragmentManager;
import com.brasanex.app.fragment.LocalTabHost;
import com.brasanex.application.R;
import com.brasanex.bt.spp.connection.SppCommandManager;
import com.brasanex.bt.BtDevice;
import com.brasanex.bt.BtAdapter;
import com.brasanex.bt.DeviceManager;
import com.brasanex.bt.AudioControl;

@SuppressLint("InflateParams")
public class BTMusicLight extends FragmentActivity implements AudioControl.Listener {
    private BtAdapter btAdapter;
    private DeviceManager deviceManager;
    private SppCommandManager connector;
    private Context context;
    private LocalFragmentManager localFragmentManager;
    private LinearLayout contentLayout;
    FragmentFactory fragmentFactory;
    private AudioControl audioControl;
    private IntentFilter stateFilter;
    private LocalTabHost tabHost;

    /**
     * Last adapter state acted on; -1 means none. onDeviceDisconnected resets it so the next state
     * is handled again.
     */
    private int currentState = -1;
    /**
     * The four full-set arrays are read by the same index, so their order must match. Every tab
     * class is BulbControlFragment, so the tabs differ only by tag, icon and title.
     */
    private String[] tabTags = {"tag.control", "tag.effect", "tag.music",
            "tag.setting.list"};
    private int[] tabTitles = {R.string.tab_title_control,
            R.string.tab_title_effect, R.string.tab_title_music,
            R.string.tab_title_setting,};
    private Class[] tabClasses = {BulbControlFragment.class,
            BulbControlFragment.class, BulbControlFragment.class,
            BulbControlFragment.class};
    private int[] tabIcons = {R.drawable.third_btn_control_selector,
            R.drawable.third_btn_effect_selector,
            R.drawable.third_btn_music_selector,
            R.drawable.third_btn_setting_selector,};
    /**
     * Three-entry set without the effect tab, used when FragmentFactory.lastState is 0; the same
     * index rule holds.
     */
    private String[] reducedTabTags = {"tag.control", "tag.music",
            "tag.setting.list"};
    private int[] reducedTabTitles = {R.string.tab_title_control,
            R.string.tab_title_music, R.string.tab_title_setting,};
    private Class[] reducedTabClasses = {BulbControlFragment.class,
            BulbControlFragment.class, BulbControlFragment.class};
    private int[] reducedTabIcons = {R.drawable.third_btn_control_selector,
            R.drawable.third_btn_music_selector,
            R.drawable.third_btn_setting_selector,};
    /**
     * True until the first updateTabs call, which builds the full set without checking factory
     * state.
     */
    private boolean firstRun = true;

    private View createTabView(int index, int[] icons, int[] titles) {
        // Inflated with no parent; the view becomes the tab's indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ((ImageView) view.findViewById(R.id.imageview)).setImageResource(icons[index]);
        ((TextView) view.findViewById(R.id.textview)).setText(getResources().getString(titles[index]));
        return view;
    }

    /**
     * If no manager is available, every Bluetooth field stays null. registerStateReceiver and
     * unregisterStateReceiver then return early because btAdapter is null.
     */
    private void initBluetooth(Context context) {
        // context is set before the null check because addTabs reads it in either case.
        this.context = context;
        this.deviceManager = DeviceManager.getInstance(this.context);
        if (this.deviceManager == null) {
            this.btAdapter = null;
            this.audioControl = null;
        } else {
            DeviceManager.setDeviceName("BLUEAUDIO");
            this.btAdapter = this.deviceManager.getBluetoothController();
            this.audioControl = this.deviceManager.getAudioControl();
            this.connector = this.deviceManager.getCommandManager();
            this.audioControl.addListener(this);
            this.fragmentFactory = new FragmentFactory(this.connector, this.deviceManager);
            this.localFragmentManager = new LocalFragmentManager(getSupportFragmentManager(), this.fragmentFactory);
            // Needs the layout from setContentView, which onCreate calls before this method.
            this.localFragmentManager.setCoverView(findViewById(R.id.coverView));
            this.fragmentFactory.setListener(this.localFragmentManager);
            com.brasanex.bt.core.BtContext.init(context);
            // The filter is only built here; registerStateReceiver uses it on resume.
            this.stateFilter = new IntentFilter();
            this.stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.stateFilter.addAction("com.DeSmart.bluetooth.action.STATE_LC_DEVICE_CONNECTED");
            this.stateFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            this.stateFilter.addAction("action.close.a2dp");
        }
    }

    private void addTabs(Class[] tabs, String[] tabTags, int[] tabIcons, int[] tabTitles) {
        // A new tab host is built on every call; the rebuild path clears contentLayout first, so
        // only one host is shown.
        this.tabHost = new LocalTabHost(this.context);
        this.tabHost.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.tabHost.setup(this, this
                .getSupportFragmentManager(), R.id.id_content);
        this.tabHost.setLocalFragmentManager(this.localFragmentManager);
        this.tabHost.getTabWidget().setDividerDrawable(null);
        int i = 0;
        // tabs.length bounds the loop, so the tag, icon and title arrays need at least that many
        // entries.
        for (int n = tabs.length; i < n; i++) {
            TabHost.TabSpec spec = this.tabHost
                    .newTabSpec(tabTags[i])
                    .setIndicator(
                            createTabView(i, tabIcons, tabTitles));
            this.tabHost.addTab(spec, tabs[i],
                    null);
        }
        this.contentLayout.addView(this.tabHost);
    }

    private void findViews() {
        this.contentLayout = ((LinearLayout) findViewById(R.id.content_layout));
    }

    public void onStateChanged(int state) {
        // onEnabled runs only when the state changes, but audioControl.start() runs on every call.
        if (this.currentState != state) {
            this.currentState = state;
            this.btAdapter.onEnabled();
        }
        this.audioControl.start();
    }

    public void requestBluetoothEnable(int state) {
        // The enable prompt opens once per change; a repeated STATE_OFF with no change in between
        // does nothing.
        if (this.currentState != state) {
            this.currentState = state;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) this.context).startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onDeviceReady() {
        // Posted to the UI thread so the view changes in updateTabs run there, whatever thread the
        // callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BTMusicLight.this.connector != null) {
                    BTMusicLight.this.updateTabs();
                    sendBroadcast(new Intent("fragment.fragmentsetting.show.action"));
                }
            }
        });
    }

    private void updateTabs() {
        Log.e("apps", "ajustControlByDeviceType");
        // The first call, from onCreate, only builds the full tab set and returns before any
        // connect; the call from onResume then reaches the connect step.
        if (firstRun) {
            addTabs(tabClasses, tabTags, tabIcons, tabTitles);
            firstRun = false;
            return;
        }
        // Later calls rebuild only when the factory reports a state change, replacing the old host
        // with the set that matches lastState.
        if ((this.localFragmentManager != null) && (this.fragmentFactory.isStateChanged())) {
            this.contentLayout.removeAllViews();
            Class[] tabs;
            String[] tabTags;
            int[] tabIcons;
            int[] tabTitles;
            if (FragmentFactory.lastState == 0) {
                tabs = this.reducedTabClasses;
                tabTags = this.reducedTabTags;
                tabIcons = this.reducedTabIcons;
                tabTitles = this.reducedTabTitles;
            } else {
                tabs = this.tabClasses;
                tabTags = this.tabTags;
                tabIcons = this.tabIcons;
                tabTitles = this.tabTitles;
            }
            addTabs(tabs, tabTags, tabIcons, tabTitles);
            this.localFragmentManager.refresh();
        }
        // Asks the connector to open a link to the device the manager currently holds, if there is
        // one.
        if (this.connector != null) {
            BtDevice device = this.deviceManager.getCurrentDevice();
            if (device != null) {
                Log.e("apps", "connectDevice(device.getDevice())");
                this.connector.connect(device.getDevice());
            }
        }
    }

    @Override
    public void onServiceConnected() {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("apps", "onServiceConnectOnLine");
                BTMusicLight.this.updateTabs();
                BTMusicLight.this.sendBroadcast(new Intent("fragment.fragmentsetting.show.action"));
                BTMusicLight.this.sendBroadcast(new Intent("COOL_WARM_SEEKBAR_VISIBLE_ACTION"));
                BTMusicLight.this.sendBroadcast(new Intent("COLOR_BLOCK_VISIBLE_ACTION"));
            }
        });
    }

    public LocalFragmentManager getLocalFragmentManager() {
        return this.localFragmentManager;
    }

    public DeviceManager getDeviceManager() {
        return this.deviceManager;
    }

    @Override
    public void onDeviceDisconnected() {
        this.currentState = -1;
    }

    void handleAdapterState(int state) {
        // STATE_OFF asks for enabling and then falls into the TURNING_ON case, which does nothing
        // more. Other values, including the MIN_VALUE default from the receiver, match no case.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                this.requestBluetoothEnable(state);
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_ON:
                this.onStateChanged(state);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
        }
    }

    public void registerStateReceiver() {
        if (btAdapter == null) {
            return;
        }
        if (audioControl != null) {
            audioControl.addListener(this);
        }
        // The current state is handled at once, since a broadcast only arrives on a later change.
        handleAdapterState(btAdapter.getState());
        // Registered on the application context; unregisterStateReceiver must use the same context
        // to remove it.
        context.getApplicationContext().registerReceiver(this.stateReceiver, this.stateFilter);
        updateTabs();
    }

    public void unregisterStateReceiver() {
        if (btAdapter == null) {
            return;
        }
        if (audioControl != null) {
            audioControl.removeListener(this);
        }
        context.getApplicationContext().unregisterReceiver(this.stateReceiver);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Adapter state changes go through handleAdapterState, the device-connected action
            // returns at once, and the close action shuts A2DP through audioControl. Bond changes
            // are in the filter but reach no branch.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                handleAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE));
                return;
            }
            if ("com.DeSmart.bluetooth.action.STATE_LC_DEVICE_CONNECTED".equals(action)) {
                return;
            }
            if (action.equals("action.close.a2dp")) {
                Log.e("apps", "spp connect fail,close a2dp!");
                if (audioControl != null) {
                    audioControl.closeA2dp();
                }
            }
        }
    };

    @Override
    public void onAudioReady() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Instead of adapting, the activity closes and starts a new instance of itself, so every
        // field and tab is built again from onCreate.
        finish();
        Intent intent = new Intent();
        intent.setClass(context, BTMusicLight.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("apps", "onCreate activity");
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.third_activity_main);
        // Order matters here: initBluetooth needs the content view for coverView, and updateTabs
        // needs contentLayout from findViews.
        initBluetooth(this);
        findViews();
        updateTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connector stays null when no device manager was found, so the release is skipped in that
        // case.
        if (connector != null) {
            connector.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver and listener are registered only between onResume and onPause.
        unregisterStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStateReceiver();
    }
}
