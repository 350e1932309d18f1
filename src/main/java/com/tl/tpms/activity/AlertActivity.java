/*
 * Shows a centered warning dialog with a warning text and a pressure/temperature line, both read
 * from the "data" bundle of the launching intent. Touching outside the dialog does not close it.
 * Both buttons post Event type 6 before closing, and the goto button also starts MainActivity.
 * While the dialog is open it listens on EventBus and closes itself on type 13, registering in
 * onCreate and unregistering in onDestroy.
 */
package com.tl.tpms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tl.tpms.R;
import com.tl.tpms.event.Event;
import com.tl.tpms.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlertActivity extends Activity {

	public void btCancel(View v) {
		EventBus.getDefault().post(new Event(6));
		finish();
	}

	/**
	 * Uses the launcher's MAIN/LAUNCHER form with FLAG_ACTIVITY_NEW_TASK so MainActivity can be
	 * started from this dialog's context.
	 */
	public void btGoto(View v) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		startActivity(intent);
		EventBus.getDefault().post(new Event(6));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_activity);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		EventBus.getDefault().register(this);
		// The bundle keys press, temp and warning are read as Strings and shown unchanged. The
		// press and temp values follow their resource labels, separated by three spaces.
		Bundle bundle = intent.getBundleExtra("data");
		String pressRet = (String) bundle.get("press");
		String tempRet = (String) bundle.get("temp");
		String alertRet = (String) bundle.get("warning");
		TextView alertRetLabel = this.findViewById(R.id.tire_warning_text);
		TextView pressTempRetLabel = this.findViewById(R.id.tire_warning_press_temp_text);
		alertRetLabel.setText(alertRet);
		pressTempRetLabel.setText(getString(R.string.press) + pressRet + "   " + getString(R.string.temp) + tempRet);
		setFinishOnTouchOutside(false);
		TextView title = this.findViewById(R.id.title);
		title.setText(R.string.warning);
		
		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		params.gravity = Gravity.CENTER; 
		params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		getWindow().setAttributes(params); 
	}

	@Subscribe
	public void onEventMainThread(Event ev) {
		if (ev != null) {
			int type = ev.getType();
			Logger.logError("KEWW_ALERT event = " + type);
			switch (type) {
			case 13:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
