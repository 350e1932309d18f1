/*
 * Shows a centered popup menu with four buttons. Each click runs its action and then closes the
 * menu. Scan posts Event 12, wheel change posts 11 then 10, set opens SettingActivity, and about
 * only shows a toast.
 */
package com.tl.tpms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.tl.tpms.R;
import com.tl.tpms.event.Event;

import org.greenrobot.eventbus.EventBus;

public class MoreMenuActivity extends Activity implements View.OnClickListener{
	
	private Button scanButton;
	private Button setButton;
	private Button aboutButton;
	private Button wheelChangeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_window);
		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		params.gravity = Gravity.CENTER; 
		params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		getWindow().setAttributes(params); 
		bindButtons();
	}
	
	private void bindButtons(){
		scanButton = findViewById(R.id.scan);
		setButton = findViewById(R.id.set);
		aboutButton = findViewById(R.id.about);
		wheelChangeButton = findViewById(R.id.wheel_change);
		
		scanButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		wheelChangeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan:{
			postScan();
			break;
		}
		case R.id.set:{
			openSettings();
			break;
		}
		case R.id.wheel_change:{
			postWheelChange();
			break;
		}
		case R.id.about:{
			Toast.makeText(this, "click about", Toast.LENGTH_SHORT).show();
			break;
		}
		default:{
			// Any other id throws here, so finish() below is not reached.
			throw new IllegalStateException("error id " + v.getId());
		}
		}
		finish();
	}

	private void postScan(){
		EventBus.getDefault().post(new Event(12));
	}
	
	private void openSettings(){
		Intent intent = new Intent(MoreMenuActivity.this, SettingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets SettingActivity start even though this menu closes right
		// after.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void postWheelChange(){
		// Subscribers receive type 11 before type 10, in this posting order.
		EventBus.getDefault().post(new Event(11));
		EventBus.getDefault().post(new Event(10));
	}
	
}
