package com.gprinter.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.reactlibrary.print.R;

import java.util.List;

/**
 * Rows of Bluetooth devices (name, or the address when it has none, and the address); the row whose
 * address is mac is marked connected.
 */
public class DevicesBloothAdapter extends BaseAdapter {

    private final List<BluetoothDevice> devices;
    private final Context context;
    private String mac;

    public DevicesBloothAdapter(List<BluetoothDevice> devices, Context context, String mac) {
        this.devices = devices;
        this.context = context;
        this.mac = mac;
    }

    /**
     * Moves the connected mark to the device with this address; any other text ("未连接") clears it.
     */
    public void setData(String mac) {
        this.mac = mac;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(device.getAddress());
        boolean connected = device.getAddress().equals(mac);
        convertView.findViewById(R.id.tv_device_state).setVisibility(connected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
