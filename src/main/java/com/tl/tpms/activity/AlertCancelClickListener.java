/*
 * Handles a tap on the alert window's cancel control. It posts event 6 on the default EventBus
 * first, then has the activity remove the window.
 */
package com.tl.tpms.activity;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import com.tl.tpms.event.Event;

/**
 * Posts event 6 and removes the alert window without reopening the activity.
 */
class AlertCancelClickListener implements View.OnClickListener {
    final MainActivity activity;
    AlertCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new Event(6));
        activity.removeAlertWindow();
    }
}
