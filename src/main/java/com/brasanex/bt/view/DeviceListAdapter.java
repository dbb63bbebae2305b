package com.brasanex.bt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanex.application.R;
import com.brasanex.bt.BtDevice;

import java.util.ArrayList;

/**
 * Rows of devices: the name, with the row view tagged with its device. Shows the list it
 * was given, so changes to it appear after notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference: the caller's changes show after notifyDataSetChanged.
     */
    private final ArrayList<BtDevice> devices;

    /**
     * The int argument is accepted for the callers' sake; nothing reads it.
     */
    public DeviceListAdapter(Context context, ArrayList<BtDevice> devices, int unused) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BtDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the tag and name are set on every call, so an old device never
        // shows.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_device, parent, false);
        BtDevice device = devices.get(position);
        // Click handlers can read the device back from the row.
        row.setTag(device);
        ((TextView) row.findViewById(R.id.device_name)).setText(device.getName());
        return row;
    }
}
