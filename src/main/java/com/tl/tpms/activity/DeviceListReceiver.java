package com.tl.tpms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver bound to one DeviceListActivity, which it keeps for its callback.
 */
class DeviceListReceiver extends BroadcastReceiver {
    final DeviceListActivity activity;
    DeviceListReceiver(DeviceListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }
}
