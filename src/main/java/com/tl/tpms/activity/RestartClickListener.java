/*
 * Brings MainActivity to the front as a launcher task, posts event 6 on the default EventBus and
 * removes the alert window.
 */
package com.tl.tpms.activity;

import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import com.tl.tpms.event.Event;

class RestartClickListener implements View.OnClickListener {
    final MainActivity activity;
    RestartClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(),
                MainActivity.class);
        // NEW_TASK is needed because the start goes through the Application context, which has no
        // task of its own; REORDER_TO_FRONT reuses an existing MainActivity instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.getApplication().startActivity(intent);
        EventBus.getDefault().post(new Event(6));
        activity.removeAlertWindow();
    }
}
