package com.brasanex.bt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;
import com.brasanex.bt.DeviceList;
import com.brasanex.bt.DeviceManager;
import com.brasanex.bt.EventDispatcher;

import java.util.ArrayList;

/**
 * Lists the known devices; a tap selects that device and closes the dialog. While shown it
 * listens for devices being added or removed.
 */
public class DeviceListDialog extends Dialog implements EventDispatcher.Listener {

    /**
     * Chosen devices go to this manager; its event dispatcher supplies the add and remove
     * callbacks.
     */
    private final DeviceManager manager;
    private final ArrayList<BtDevice> devices;
    private DeviceListAdapter adapter;
    private boolean listening = false;

    public DeviceListDialog(Context context, DeviceManager manager, DeviceList devices) {
        super(context);
        this.manager = manager;
        // A copy, so the dialog's rows change only through the add and remove callbacks.
        this.devices = new ArrayList<BtDevice>(devices);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_devices);
        setContentView(R.layout.dialog_device_list);
        ListView list = (ListView) findViewById(R.id.device_list);
        // refresh only notifies this adapter, so the rows stay right only while it reads this same
        // devices list.
        adapter = new DeviceListAdapter(getContext(), devices, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes devices directly, which holds while the adapter shows devices
                // in list order.
                manager.selectDevice(devices.get(position));
                // cancel() dismisses too, and also runs the owner's cancel listener, which hides
                // the cover view shown with the dialog.
                cancel();
            }
        });
    }

    /**
     * Dialog start and the listener's onStart are one method; the flag keeps a second call from
     * registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!listening) {
            listening = true;
            manager.getEventDispatcher().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listening) {
            listening = false;
            manager.getEventDispatcher().removeListener(this);
        }
    }

    @Override
    public void onDeviceAdded(BtDevice device) {
        // A device reported twice stays one row; sameness is BtDevice's equals.
        if (!devices.contains(device)) {
            devices.add(device);
            refresh();
        }
    }

    @Override
    public void onDeviceRemoved(BtDevice device) {
        // remove returns false for a device not listed, so nothing is redrawn.
        if (devices.remove(device)) {
            refresh();
        }
    }

    private void refresh() {
        // A callback before onCreate has no adapter yet; the list still changes, and the adapter
        // built later reads it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
