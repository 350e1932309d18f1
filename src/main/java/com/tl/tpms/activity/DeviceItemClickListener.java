package com.tl.tpms.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tl.tpms.event.Event;

import org.greenrobot.eventbus.EventBus;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity owner;

	DeviceItemClickListener(DeviceListActivity deviceListActivity) {
		owner = deviceListActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Posts type 9 with the tapped UsbDevice, then closes the picker. The position indexes
		// owner.devices.
		EventBus.getDefault().post(new Event(9, owner.devices.get(position)));
		owner.finish();
	}
}
