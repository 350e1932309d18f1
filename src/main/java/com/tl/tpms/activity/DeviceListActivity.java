/*
 * Shows a centered picker that lists at most one USB device: the one whose vendor ID is 0x0403 and
 * product ID is 0x6015. onResume and the scan button both search UsbManager's device list for that
 * match, store it in selectedDevice and rebuild the list through refreshDeviceList, which also
 * swaps the cancel and scan buttons. A tap on the row goes to DeviceItemClickListener, which reads
 * the package-visible devices list by position. An attach receiver lives from onCreate to
 * onDestroy.
 */
package com.tl.tpms.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.tpms.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListActivity extends Activity implements View.OnClickListener {

	private Button cancelButton;
	private Button scanButton;
	private UsbManager usbManager;
	private ListView deviceList;
	private UsbDevice selectedDevice;
	private DeviceListAdapter adapter;
	/**
	 * Created with the field initializers, before onCreate, and bound to each new adapter in
	 * refreshDeviceList.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);
	private final BroadcastReceiver usbReceiver = new DeviceListReceiver(this);
	/**
	 * Replaced, not cleared, on every refresh, so the item listener always indexes the list the
	 * current adapter shows.
	 */
	List<UsbDevice> devices;

	/**
	 * The list is either empty or holds just selectedDevice. With no device the scan button shows
	 * and cancel hides, and with one device the reverse. A fresh adapter is set each time instead
	 * of notifying the old one.
	 */
	private void refreshDeviceList() {
		devices = new ArrayList<UsbDevice>();
		if (selectedDevice != null)
			devices.add(selectedDevice);
		if (devices.size() == 0) {
			cancelButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			scanButton.setVisibility(View.GONE);
		}
		adapter = new DeviceListAdapter(this, devices);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * With no UsbManager or no attached devices it shows a toast and closes the picker. Otherwise
	 * the last matching device wins, and if nothing matches selectedDevice keeps its earlier
	 * value.
	 */
	void scanDevices() {
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (usbManager == null || usbManager.getDeviceList().size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.no_usbdevice), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Iterator<UsbDevice> deviceIterator = usbManager.getDeviceList().values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				// Devices are matched only by this vendor and product ID pair. Other attached
				// devices are skipped.
				if (device.getVendorId() == 0x0403 && device.getProductId() == 0x6015) {
					selectedDevice = device;
				}
			}
			refreshDeviceList();
		}
	}

	/**
	 * Caches the row's name view so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView nameView;
	}

	/**
	 * Holds the list it is given, so it shows whatever that list contains when asked.
	 */
	class DeviceListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<UsbDevice> devices;

		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		public DeviceListAdapter(Context context, List<UsbDevice> devices) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return (devices == null) ? 0 : devices.size();
		}

		public UsbDevice getDevice(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent. The holder is attached as the tag so later calls with
				// this convertView can reuse it.
				convertView = inflater.inflate(R.layout.device_element, null);
				holder = new ViewHolder();
				holder.nameView = convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UsbDevice device = devices.get(position);
			// If reading the device name throws, the row shows "usb1" instead.
			try {
				holder.nameView.setText(device.getDeviceName());
			} catch (Exception e) {
				holder.nameView.setText("usb1");
			}
			holder.nameView.setTextColor(Color.WHITE);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel: {
			finish();
			break;
		}
		case R.id.btn_scan: {
			scanDevices();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		TextView title = this.findViewById(R.id.title);
		title.setText(R.string.app_name);
		
		// The window params are fetched here, but the width is filled in and applied only after
		// the receiver is registered.
		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		params.gravity = Gravity.CENTER; 
		cancelButton = findViewById(R.id.btn_cancel);
		scanButton = findViewById(R.id.btn_scan);
		cancelButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);

		deviceList = findViewById(R.id.new_devices);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		// Paired with the unregister in onDestroy, which runs before super.onDestroy.
		registerReceiver(usbReceiver, filter);
		
		params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		getWindow().setAttributes(params); 
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.usbReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes the picker if there is no UsbManager. An empty device list clears the selection so
	 * the scan button shows. Otherwise the matching search from scanDevices runs again, but
	 * without the toast or finish. The size check in the else-if is always true once reached.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			finish();
		} else {
			if (usbManager.getDeviceList().size() == 0) {
				selectedDevice = null;
				refreshDeviceList();
			} else if (usbManager.getDeviceList().size() > 0) {
				Iterator<UsbDevice> deviceIterator = usbManager.getDeviceList().values().iterator();
				while (deviceIterator.hasNext()) {
					UsbDevice device = deviceIterator.next();
					if (device.getVendorId() == 0x0403 && device.getProductId() == 0x6015) {
						selectedDevice = device;
					}
				}
				refreshDeviceList();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
