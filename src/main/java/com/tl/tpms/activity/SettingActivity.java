/*
 * Lets the user set four pressure limits (front and rear, high and low) and a high temperature
 * limit, and choose bar or psi and Celsius or Fahrenheit. The limits live in two places: float
 * fields here in bar, and static ints on MainActivity in tenths of a bar, with the sliders using
 * those tenths as progress. onResume reloads the units from PreferenceUtil and the limits from
 * MainActivity, then sets the radios and labels. The slider listeners and resetToDefaults write
 * back to MainActivity and raise setChangeFlag. Leaving through either back path posts Event 3,
 * whose arg1 tells whether anything changed.
 */
package com.tl.tpms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tl.tpms.R;
import com.tl.tpms.event.Event;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	private RelativeLayout titleBar;
	private Button backButton;
	private Button setDefaultButton;
	
	private RadioGroup pressRadioGroup;
	private RadioButton barRadio;
	private RadioButton psiRadio;
	/**
	 * These views are package-visible so the separate slider listener classes can read and update
	 * them.
	 */
	SeekBar fhSeekBar,flSeekBar,rhSeekBar,rlSeekBar ;
	TextView fhPressValue, flPressValue, rhPressValue, rlPressValue;
	
	private RadioGroup tempRadioGroup;
	private RadioButton cRadio;
	private RadioButton fRadio;
	private SeekBar tempHSeekBar;
	TextView tempHText;
	
	private Button setCodeButton;
	
	/**
	 * Replaced each time the reset dialog opens. Any earlier dialog is dismissed first.
	 */
	AlertDialog setDefaultDialog;

	private int pressUnit = 1; // 1-Bar, 2-Psi
	private int tempUnit = 1; // 1-C, 2-F
	
	/**
	 * These are working values in bar and tempHigh is in the Celsius base. onResume overwrites
	 * them from MainActivity, so these defaults only show until then.
	 */
	float fhValue = 3.2f;
	float flValue = 1.8f;
	float rhValue = 3.2f;
	float rlValue = 1.8f;
	int tempHigh = 70;
	// 标记设置是否发生变化
	boolean setChangeFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why it comes before the
		// layout is chosen.
		getWindow().setBackgroundDrawableResource(android.R.color.black);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout is picked once, by comparing width to height in pixels at creation time.
		if(isLandscape())
			setContentView(R.layout.setting_activiity_land);
		else
			setContentView(R.layout.setting_activiity);
		
		initViews();
		registerUsbReceiver();
	}
	/**
	 * Only passes the call on to super, so no layout is chosen again here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean isLandscape(){return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;}
	
	/**
	 * Creates the slider and label fields that refreshViews relies on. onCreate always runs before
	 * onResume, so they exist by then.
	 */
	private void initViews(){
		titleBar = this.findViewById(R.id.title_bar);
		backButton = titleBar.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		setDefaultButton = titleBar.findViewById(R.id.set_default);
		setDefaultButton.setOnClickListener(this);
		pressRadioGroup = this.findViewById(R.id.press_radio_group);
		pressRadioGroup.setOnCheckedChangeListener(this);
		barRadio = this.findViewById(R.id.bar_radio);
		psiRadio = this.findViewById(R.id.psi_radio);
		
		initFhSeekBar();
		initFlSeekBar();
		initRhSeekBar();
		initRlSeekBar();

		tempRadioGroup = this.findViewById(R.id.temp_radio_group);
		tempRadioGroup.setOnCheckedChangeListener(this);
		cRadio = tempRadioGroup.findViewById(R.id.c_radio);
		fRadio = tempRadioGroup.findViewById(R.id.f_radio);
		
		initTempSeekBar();
		
		setCodeButton = this.findViewById(R.id.inflar_set_code_button);
		setCodeButton.setOnClickListener(this);
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. The priority affects only ordered
	 * broadcasts.
	 */
	private void registerUsbReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(usbReceiver, filter);
	}

	private void unregisterUsbReceiver() {
		unregisterReceiver(usbReceiver);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取手机保存的单位
		try {
			pressUnit = Integer.parseInt((String) PreferenceUtil.getPref(this,
					"mPressUnit", "1"));
			tempUnit = Integer.parseInt((String) PreferenceUtil.getPref(this,
					"mTempUnit", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 更新数值
		refreshViews();
		if (pressUnit == 1) {
			barRadio.setChecked(true);
		} else {
			psiRadio.setChecked(true);
		}
		if (tempUnit == 1) {
			cRadio.setChecked(true);
		} else {
			fRadio.setChecked(true);
		}
		// A radio that was already checked fires no change, so the labels are redrawn here.
		updatePressUnitDisplay();
		updateTempUnitDisplay();
	}
	
	/**
	 * MainActivity stores tenths of a bar, so frontPressMax 32 becomes fhValue 3.2 and slider
	 * progress 32. Labels are written in bar here and converted to the current unit later in
	 * onResume.
	 */
	private void refreshViews(){
		// 前轮最大值
		fhValue = (float) MainActivity.frontPressMax / 10.0f;
        fhPressValue.setText(String.valueOf(fhValue));
		fhSeekBar.setProgress(MainActivity.frontPressMax);
		// 前轮最小值
		flValue =(float) MainActivity.frontPressMin / 10.0f;
		flPressValue.setText(String.valueOf(flValue));
		flSeekBar.setProgress(MainActivity.frontPressMin);
		// 后轮最大值
		rhValue = (float) MainActivity.rearPressMax / 10.0f;
		rhPressValue.setText(String.valueOf(rhValue));
		rhSeekBar.setProgress(MainActivity.rearPressMax);
		// 后轮最小值
		rlValue = (float) MainActivity.rearPressMin / 10.0f;
		rlPressValue.setText(String.valueOf(rlValue));
		rlSeekBar.setProgress(MainActivity.rearPressMin);
		// 温度最大值
		tempHigh = MainActivity.tempMax;
		tempHText.setText(String.valueOf(tempHigh));
		tempHSeekBar.setProgress(tempHigh);
		
		Log.e("kEWW_SET", " mFHValue = " + fhValue 
				+ ", mFLValue = " + flValue 
				+ ", mRHValue = " + rhValue
				+ ", mRLValue = " + rlValue
				+ ", mTempHValue = " + tempHigh 
				+ ", mSetChangeFlag = " + setChangeFlag);
	}
	
	/**
	 * Shows the field default until onResume loads the stored limits. The progress is the value
	 * times 10, so 3.2 becomes 32.
	 */
	private void initFhSeekBar(){
		fhSeekBar = this.findViewById(R.id.fh_seekbar);
		fhPressValue = this.findViewById(R.id.fh_press_value);
		fhPressValue.setText(String.valueOf(fhValue));
		Log.d("kEWW_SET","String.valueOf(mFHValue) = " + String.valueOf(fhValue));
		fhSeekBar.setProgress((int)(fhValue * 10));
		fhSeekBar.setOnSeekBarChangeListener(new FhSeekBarListener(this));
	}

	private void initFlSeekBar(){
		flSeekBar = this.findViewById(R.id.fl_seekbar);
		flPressValue = this.findViewById(R.id.fl_press_value);
		flPressValue.setText(String.valueOf(flValue));
		Log.d("kEWW_SET","String.valueOf(mFLValue) = " + String.valueOf(flValue));
		flSeekBar.setProgress((int)(flValue*10));
		flSeekBar.setOnSeekBarChangeListener(new FlSeekBarListener(this));
	}
	

	private void initRhSeekBar(){
		rhSeekBar = this.findViewById(R.id.rh_seekbar);
		rhPressValue = this.findViewById(R.id.rh_press_value);
		rhPressValue.setText(String.valueOf(rhValue));
		Log.d("kEWW_SET","String.valueOf(mRHValue) = " + String.valueOf(rhValue));
		rhSeekBar.setProgress((int)(rhValue*10));
		rhSeekBar.setOnSeekBarChangeListener(new RhSeekBarListener(this));
	}

	private void initRlSeekBar(){
		rlSeekBar = this.findViewById(R.id.rl_seekbar);
		rlPressValue = this.findViewById(R.id.rl_press_value);
		rlPressValue.setText(String.valueOf(rlValue));
		Log.d("kEWW_SET","String.valueOf(mRLValue) = " + String.valueOf(rlValue));
		rlSeekBar.setProgress((int)(rlValue*10));
		rlSeekBar.setOnSeekBarChangeListener(new RlSeekBarListener(this));
	}
	
	/**
	 * The temperature slider uses whole degrees in the Celsius base as its progress, with no
	 * scaling.
	 */
	private void initTempSeekBar(){
		tempHSeekBar = this.findViewById(R.id.temp_h_seekbar);
		tempHText = this.findViewById(R.id.temp_h_value);
		tempHText.setText(String.valueOf(tempHigh));
		Log.d("kEWW_SET","String.valueOf(mTempHValue) = " + String.valueOf(tempHigh));
		tempHSeekBar.setProgress(tempHigh);
		tempHSeekBar.setOnSeekBarChangeListener(new TempHighSeekBarListener(this));

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// finish() only schedules the close, so the result event below is still posted.
		case R.id.back:{
			finish();
			sendSettingsResult();
			break;
		}
		case R.id.set_default:{
		    showSetDefaultDialog();
			break;
		}
		case R.id.inflar_set_code_button:{
			sendSetCode();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * show() must come before the window content is replaced with the custom layout. The width is
	 * applied after that.
	 */
	private void showSetDefaultDialog(){
		if (setDefaultDialog != null) {
			setDefaultDialog.dismiss();
			setDefaultDialog = null;
		}
		Log.d("kEWW_SET","showSetDefaultDialog");
		setDefaultDialog = (new AlertDialog.Builder(this, R.style.ExitDialogTheme)).create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_setdefault, null);
		Button yBtn = v.findViewById(R.id.btn_yes);
		Button nBtn = v.findViewById(R.id.btn_cancel);
		TextView title = v.findViewById(R.id.title);
		title.setText(R.string.is_process);
		yBtn.setOnClickListener(new SetDefaultClickListener(this));
		nBtn.setOnClickListener(new DismissDialogClickListener(this));

		setDefaultDialog.show();
		Window window = setDefaultDialog.getWindow();
		window.setContentView(v);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(params);
	}
	
	/**
	 * The radios are set first so both units are already bar and Celsius when the raw default
	 * values are written to the labels. The MainActivity tenths become 32, 18, 32 and 18, and
	 * setChangeFlag is raised even if nothing differed.
	 */
	final void resetToDefaults(){
		barRadio.setChecked(true);
		cRadio.setChecked(true);
		// 前轮最大值
		fhValue = 3.2f;
        fhPressValue.setText(String.valueOf(fhValue));
		fhSeekBar.setProgress((int)(fhValue * 10));
		MainActivity.frontPressMax = (int)(fhValue * 10);
		// 前轮最小值
		flValue = 1.8f;
		flPressValue.setText(String.valueOf(flValue));
		flSeekBar.setProgress((int)(flValue * 10));
		MainActivity.frontPressMin = (int)(flValue * 10);
		// 后轮最大值
		rhValue = 3.2f;
		rhPressValue.setText(String.valueOf(rhValue));
		rhSeekBar.setProgress((int)(rhValue * 10));
		MainActivity.rearPressMax = (int)(rhValue * 10);
		// 后轮最小值
		rlValue = 1.8f;
		rlPressValue.setText(String.valueOf(rlValue));
		rlSeekBar.setProgress((int)(rlValue * 10));
		MainActivity.rearPressMin = (int)(rlValue * 10);
		// 温度最大值
		tempHigh = 70;
		tempHText.setText(String.valueOf(tempHigh));
		tempHSeekBar.setProgress(tempHigh);
		MainActivity.tempMax = tempHigh;
		setChangeFlag = true;
	}

	/**
	 * Posts Event 7, blocks repeat taps on the button, and closes the screen.
	 */
	private void sendSetCode(){
		EventBus.getDefault().post(new Event(7));
		disableViewForSeconds(setCodeButton);
		finish();
	}
	
	/**
	 * 使按钮在1s内无法重复点击
	 * 
	 * @param view
	 */
	public void disableViewForSeconds(View view) {
		view.setClickable(false);
		Handler handler = new Handler();
		handler.postDelayed(new EnableClickableRunnable(this, view), 1000);
	}

	/**
	 * psi is bar times 14.5, cut down to an int. For example, 3.2 bar shows as 46.
	 */
	void updatePressText(TextView view, float number) {
		if (pressUnit == 1)
			view.setText(String.valueOf(number));
		else
			view.setText(String.valueOf((int)(number*14.5f)));
	}
	
	/**
	 * Fahrenheit is computed as C times 1.8 plus 32, cut down to an int. For example, 70 shows as
	 * 158.
	 */
	void updateTempText(TextView view, int number) {
		if (tempUnit == 1)
			view.setText(String.valueOf(number));
		else
			view.setText(String.valueOf((int) ((number*1.8f) + 32)));
	}
	
	/**
	 * Each unit change is mirrored into MainActivity and saved as a string preference, then the
	 * matching labels are redrawn. An unknown checkedId keeps the old unit but still writes it
	 * out.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.press_radio_group: {
			if (checkedId == R.id.bar_radio) {
				pressUnit = 1;
			} else if (checkedId == R.id.psi_radio) {
				pressUnit = 2;
			}
			MainActivity.pressUnit = pressUnit;
			PreferenceUtil.putPref(this, "mPressUnit", "" + pressUnit);
			updatePressUnitDisplay();
			break;
		}
		case R.id.temp_radio_group: {
			if (checkedId == R.id.c_radio) {
				tempUnit = 1;
			} else if (checkedId == R.id.f_radio) {
				tempUnit = 2;
			}
			MainActivity.tempUnit = tempUnit;
			PreferenceUtil.putPref(this, "mTempUnit", "" + tempUnit);
			updateTempUnitDisplay();
			break;
		}

		default:
			break;
		}
	}

	private void updatePressUnitDisplay() {
		updatePressText(fhPressValue, fhValue);
		updatePressText(flPressValue, flValue);
		updatePressText(rhPressValue, rhValue);
		updatePressText(rlPressValue, rlValue);
	}
	
	private void updateTempUnitDisplay() {
		updateTempText(tempHText, tempHigh);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendSettingsResult();
	}
	
	/**
	 * arg1 is 0 when a setting changed and 1 when nothing did, and arg2 is always -1.
	 */
	private void sendSettingsResult() {
		Logger.logError("kEWW_SET" + " mFHValue = " + fhValue + ", mFLValue = " + flValue + ", mRHValue = " + rhValue
				+ ", mRLValue = " + rlValue + ", mTempHValue = " + tempHigh + ", mSetChangeFlag = " + setChangeFlag);
		if (setChangeFlag) {
			EventBus.getDefault().post(new Event(3, 0, -1));
		} else {
			EventBus.getDefault().post(new Event(3, 1, -1));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterUsbReceiver();
	}
	
	/**
	 * A field initializer, so the receiver exists before onCreate registers it.
	 */
	private final BroadcastReceiver usbReceiver = new SettingUsbReceiver(this);
}
