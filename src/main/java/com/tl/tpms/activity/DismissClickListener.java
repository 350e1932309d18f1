/*
 * Click handler that only closes the main activity's exit dialog and leaves the app running.
 */
package com.tl.tpms.activity;

import android.view.View;

class DismissClickListener implements
        View.OnClickListener {
    final MainActivity activity;
    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();

    }
}
