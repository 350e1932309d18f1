/*
 * Drives the main tire-monitor screen: four wheel panels show pressure, temperature, alarm
 * blinking, dialogs and an overlay window, while commands go out through a bound UartService.
 * Readings and alarm states are applied through public methods such as updateTireShowing and the
 * onInflat callbacks, and mode switches arrive as EventBus events in onEventMainThread. uiState is
 * the shared mode switch (0 normal, 1 inflat, 2 change) that decides which clicks, alarms and
 * images take effect. One Handler carries the mode timeouts, the USB timeout and the debounced
 * sendDataTask. Each wheel FrameLayout carries a WheelHolder and a TireInfo as view tags: the
 * TireInfo position is fixed to the screen slot, while its id names the sensor slot and can be
 * swapped.
 */
package com.tl.tpms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.tpms.R;
import com.tl.tpms.event.Event;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;
import com.tl.tpms.protocol.CommandBuilder;
import com.tl.tpms.protocol.TireDataParser;
import com.tl.tpms.protocol.TireInfo;
import com.tl.tpms.service.UartService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener itself, so the four tire images and the back and more buttons
 * all route into onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * The five limits are static, so every instance shares them; sendSetData passes them to
	 * CommandBuilder in the order front max, front min, rear max, rear min, temperature max.
	 */
	public static int frontPressMax = 32;
	public static int frontPressMin = 18;
	public static int rearPressMax = 32;
	public static int rearPressMin = 18;
	public static int tempMax = 70;
	/**
	 * 1 means Bar and any other value means Psi; refreshUnits reloads it from preferences on every
	 * onResume.
	 */
	public static int pressUnit = 1;
	/**
	 * 1 means Celsius and any other value means Fahrenheit; reloaded with pressUnit in
	 * refreshUnits.
	 */
	public static int tempUnit = 1;
    private View carModelMiddle;
    private RelativeLayout titleBar;
	private Button backButton;
	private Button moreButton;
	TextView deviceNameView;
	/**
	 * Each dialog field holds at most one live dialog, because its show method dismisses and nulls
	 * the previous one before building a new one.
	 */
	AlertDialog exitDialog;
	AlertDialog warningDialog;
	AlertDialog inflatDialog;
	AlertDialog changeWheelDialog;
	AlertDialog changeProgressDialog;
	private UsbManager usbManager;
	UsbDevice usbDevice;
	UartService uartService;
	/**
	 * vendorId and productId are reloaded from the DEVICE_DATA preferences in every onStart and
	 * are 0 when nothing has been saved.
	 */
	int vendorId;
	int productId;
	/**
	 * Supplies the pressures and temperatures read in refreshUnits and the id stored in
	 * updateTireShowing; refreshUnits formats its pressures directly as Bar and converts its
	 * temperatures from Celsius.
	 */
	TireDataParser tireData;
	Intent deviceListIntent;
	private View alertView;
	private WindowManager windowManager;
	private FrameLayout leftTopWheel;
	private FrameLayout leftBottomWheel;
	private FrameLayout rightTopWheel;
	private FrameLayout rightBottomWheel;
	private FrameLayout tireShowFrame;
	private ImageView leftTopImage;
	private ImageView rightTopImage;
	private ImageView leftBottomImage;
	private ImageView rightBottomImage;
	private ImageView carWarningImage;
	private ImageView leftTopMiddleImage;
	private ImageView rightTopMiddleImage;
	private ImageView leftBottomMiddleImage;
	private ImageView rightBottomMiddleImage;
	private View carModelTop;
	private View carModelBottom;
	/**
	 * Mode switch: 0 normal, 1 inflat, 2 change. onInflatFail and onExitSuccess also turn a value
	 * of 3 back into 0.
	 */
	int uiState = 0;
	/**
	 * True from startInflat until resetWheelImage or resetState; while it is set in mode 1,
	 * handleWheelClick ignores further taps.
	 */
	boolean inflating = false;
	/**
	 * Filled by initViews in the order left-top, left-bottom, right-top, right-bottom, which is
	 * not the TireInfo position order (0 left-front, 1 right-front, 2 left-rear, 3 right-rear).
	 */
	private View[] wheelViews = new View[4];
	/**
	 * onActivityResult skips connecting the picked device when this equals 1.
	 */
	int uartState = 0;
	/**
	 * Position (0 to 3) of the last tapped wheel, or -1 when none is chosen.
	 */
	int chooseWheel = -1;
	/**
	 * Sensor id of the wheel picked in mode 1; onBeginInflat uses it to find the panel whose
	 * readings it clears.
	 */
	int chooseInflatId = -1;
	/**
	 * Created while the activity is constructed on the main thread, so every task posted here runs
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Positions of the first and second wheels tapped in mode 2; -1 means not chosen, and
	 * resetState clears both.
	 */
	int checkFirstWheel = -1;
	int checkSecondWheel = -1;
	/**
	 * Set while a SendAllRunnable loop runs, so a second run call returns at once instead of
	 * starting another loop.
	 */
	private boolean sendingRunning = false;
	/**
	 * Set when the activity is started or re-delivered with a USB-attach intent and cleared by an
	 * ACTION_MAIN intent; low-battery alarms notify only while it is true.
	 */
	private boolean usbAttached = false;
	/**
	 * Makes the low-battery notification fire at most once; only onDestroy clears it.
	 */
	private boolean alertSent = false;
	MainActivity.SendAllRunnable sendAllRunner = new MainActivity.SendAllRunnable();
	private final BroadcastReceiver usbReceiver = new UsbReceiver(this);
	/**
	 * Posted 15 seconds after a USB-attach intent; any handled click in onClick or an ACTION_MAIN
	 * intent removes it first.
	 */
	Runnable usbTimeoutTask = new UsbTimeoutRunnable(this);
	private ServiceConnection uartConnection = new UartServiceConnection(this);
	private BroadcastReceiver uartReceiver = new UartBroadcastReceiver(this);
	private boolean alertShowing = false;
	/**
	 * Posted by sendDataLater with a 1.5 second delay; each new call cancels the pending post.
	 */
	private Runnable sendDataTask = new ThreadStartRunnable(this);
	/**
	 * Posted 120 seconds after entering mode 1 and again on each onResume in that mode; onPause
	 * and a wheel tap remove it.
	 */
	Runnable inflatTimeoutTask = new InflatTimeoutRunnable(this);
	/**
	 * Posted 120 seconds after entering mode 2 and again on each onResume in that mode; onPause
	 * and every wheel tap in mode 2 remove it.
	 */
	Runnable changeWheelTimeoutTask = new ChangeWheelTimeoutRunnable(this);
	/**
	 * Posted 90 seconds after a wheel is chosen in mode 1 or after onBeginInflat; the success,
	 * fail and no-data callbacks remove it.
	 */
	Runnable inflatPairTimeoutTask = new ExitInflatRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView, so the window shows black behind the layout while it is
		// built.
		this.getWindow().setBackgroundDrawableResource(android.R.color.black);
		super.onCreate(savedInstanceState);
		Logger.logError("KEWW_MAIN onCreate this " + this);
		// The layout is chosen once from the pixel size at creation; onConfigurationChanged only
		// calls super and inflates nothing new.
		if (this.isLandScreen()) {
			this.setContentView(R.layout.activity_main_wide);
		} else {
			this.setContentView(R.layout.activity_main);
		}

		// Order matters: initPrefs seeds the default ids that initTireInfo reads, and initViews
		// must create the holders and fill wheelViews before initTireInfo tags them; initUsb may
		// set usbDevice before the intent check.
		this.initPrefs();
		this.initViews();
		this.initTireInfo();
		this.initUsb();
		this.bindUartService();
		if (this.getIntent() != null) {
			Logger.logError("KEWW_MAIN getIntent().getAction() = " + this.getIntent().getAction());
			// A USB-attach launch arms the 15-second USB timeout and sets usbAttached, which lets
			// low-battery alarms notify.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(this.getIntent().getAction())) {
				this.handler.removeCallbacks(this.usbTimeoutTask);
				this.handler.postDelayed(this.usbTimeoutTask, 15000L);
				this.usbAttached = true;
			}
		}

	}

	/**
	 * Also saves the size as width_height_dpi, for example 1280 by 720 at 160 dpi gives
	 * "1280_720_160" and Tpms_Is_Land true. Landscape means width strictly greater than height, so
	 * a square screen counts as portrait.
	 */
	private boolean isLandScreen() {
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;
		Logger.logError("KEWW_MAINwidth = " + width + ", height = " + height + ", "
				+ this.getResources().getDisplayMetrics().densityDpi);
		PreferenceUtil.addDefaultParameter(this, "Tpms_Width_Height",
				width + "_" + height + "_" + this.getResources().getDisplayMetrics().densityDpi);
		boolean isLand = false;
		// updateTireShowing also calls this method for every new alarm, so these preference values
		// are rewritten then too.
		if (width > height) {
			isLand = true;
			Logger.logError("KEWW_MAINisLandScreen = true");
			PreferenceUtil.addDefaultParameter(this, "Tpms_Is_Land", true);
		} else {
			Logger.logError("KEWW_MAINisLandScreen = false");
			PreferenceUtil.addDefaultParameter(this, "Tpms_Is_Land", false);
		}

		return isLand;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		Logger.logError("KEWW_MAIN onResume");
		super.onResume();
		// The device list is searched again only when no device is known yet.
		if (this.usbDevice == null) {
			this.refreshUsbDevices();
		}

		this.refreshUnits();
		// The permission request uses the same action string that initUsb registered, so the
		// answer reaches usbReceiver.
		if (this.usbDevice != null && !this.usbManager.hasPermission(this.usbDevice)) {
			Logger.logError("info onResume mUsbManager has no permission ");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					new Intent("com.android.example.USB_PERMISSION"), 0);
			this.usbManager.requestPermission(this.usbDevice, pendingIntent);
		}

		// Timeouts removed in onPause are posted again here, so a mode's 120 seconds start over
		// after each resume.
		if (this.uiState == 1) {
			this.handler.removeCallbacks(this.inflatTimeoutTask);
			this.handler.postDelayed(this.inflatTimeoutTask, 120000L);
		} else if (this.uiState == 2) {
			this.handler.removeCallbacks(this.changeWheelTimeoutTask);
			this.handler.postDelayed(this.changeWheelTimeoutTask, 120000L);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logError("KEWW_MAIN onNewIntent : " + intent.getAction());
		// An ACTION_MAIN intent cancels the pending USB timeout and clears usbAttached, which
		// stops low-battery notifications in notifyWarning.
		if (intent != null && intent.getAction() != null) {
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
				this.handler.removeCallbacks(this.usbTimeoutTask);
				this.handler.postDelayed(this.usbTimeoutTask, 15000L);
				this.usbAttached = true;
			} else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
				this.handler.removeCallbacks(this.usbTimeoutTask);
				this.usbAttached = false;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logError("KEWW_MAIN onPause");
		// Mode timeouts are suspended while the activity is paused; onResume re-posts the one for
		// the current mode.
		this.handler.removeCallbacks(this.inflatTimeoutTask);
		this.handler.removeCallbacks(this.changeWheelTimeoutTask);
	}

	@Override
	protected void onStart() {
		Logger.logError("KEWW_MAIN onStart");
		super.onStart();
		// Reads the ids of the last saved device; both are 0 when none has been saved.
		SharedPreferences settings = this.getSharedPreferences("DEVICE_DATA", Context.MODE_PRIVATE);
		this.vendorId = settings.getInt("vendorid", 0);
		this.productId = settings.getInt("productid", 0);
		Logger.logError(
				"KEWW_MAIN MainActivity onStart vendorid = " + this.vendorId + " productid = " + this.productId);
	}

	@Override
	protected void onStop() {
		Logger.logError("KEWW_MAIN onStop");
		super.onStop();
	}

	private void refreshUnits() {
		// The preference is stored as a string; a parse failure leaves the previous static value
		// in place.
		try {
			pressUnit = Integer.parseInt((String) PreferenceUtil.getPref(this, "mPressUnit", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pressUnitStr = "Bar";
		// Any value other than 1 shows Psi, so a stored 0 or 2 both mean Psi.
		if (pressUnit == 1) {
			pressUnitStr = "Bar";
		} else {
			pressUnitStr = "Psi";
		}

		((MainActivity.WheelHolder) this.leftTopWheel.getTag(R.id.view_tag)).pressUnitText.setText(pressUnitStr);
		((MainActivity.WheelHolder) this.rightTopWheel.getTag(R.id.view_tag)).pressUnitText.setText(pressUnitStr);
		((MainActivity.WheelHolder) this.leftBottomWheel.getTag(R.id.view_tag)).pressUnitText.setText(pressUnitStr);
		((MainActivity.WheelHolder) this.rightBottomWheel.getTag(R.id.view_tag)).pressUnitText.setText(pressUnitStr);

		try {
			tempUnit = Integer.parseInt((String) PreferenceUtil.getPref(this, "mTempUnit", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String tempUnitStr = "℃";
		if (tempUnit == 1) {
			tempUnitStr = "℃";
		} else {
			tempUnitStr = "℉";
		}

		((MainActivity.WheelHolder) this.leftTopWheel.getTag(R.id.view_tag)).tempUnitText.setText(tempUnitStr);
		((MainActivity.WheelHolder) this.rightTopWheel.getTag(R.id.view_tag)).tempUnitText.setText(tempUnitStr);
		((MainActivity.WheelHolder) this.leftBottomWheel.getTag(R.id.view_tag)).tempUnitText.setText(tempUnitStr);
		((MainActivity.WheelHolder) this.rightBottomWheel.getTag(R.id.view_tag)).tempUnitText.setText(tempUnitStr);
		// The "__" placeholders stay for every slot whose pressure or temperature is zero.
		String[] pressStrArray = new String[] { "__", "__", "__", "__" };
		String[] tempStrArray = new String[] { "__", "__", "__", "__" };
		String units = tempUnitStr + "_" + pressUnitStr;
		PreferenceUtil.addDefaultParameter(this, "Tpms_Unit", units);
		// Index i of these arrays holds the reading for sensor id i + 1, matching the id - 1
		// lookup in updateTireTexts; at least four entries are read.
		double[] pressure = this.tireData.getPressures();
		int[] temp = this.tireData.getTemperatures();

		for (int i = 0; i < 4; ++i) {
			Logger.logError("KEWW_MAINpress " + i + ",   " + pressure[i]);
			Logger.logError("KEWW_MAINtemp " + i + ",   " + temp[i]);
			// A reading counts only when both values are nonzero; for example 2.3 with a
			// temperature of 0 leaves both texts as "__".
			if (pressure[i] != 0.0D && temp[i] != 0) {
				if (pressUnit == 1) {
					pressStrArray[i] = String.format("%.1f", pressure[i]);
				} else {
					// Psi is Bar times 14.5, for example 2.0 becomes "29.0".
					pressStrArray[i] = String.format("%.1f", pressure[i] * 14.5D);
				}

				if (tempUnit == 1) {
					tempStrArray[i] = String.format("%1d", temp[i]);
				} else {
					// Fahrenheit is Celsius times 1.8 plus 32, cut to an int: 25 gives 77 and 23
					// gives 73 (from 73.4).
					tempStrArray[i] = String.format("%1d", (int) ((double) temp[i] * 1.8D + 32.0D));
				}
			}
		}

		this.updateTireTexts(pressStrArray, tempStrArray);
	}

	public void updateTireTexts(String[] pressString, String[] tempString) {
		// Each panel shows the slot of the sensor id it holds, so readings follow the sensor after
		// a swap; by default the left-front panel holds id 2 and shows index 1. Ids outside 1 to 4
		// would index outside the arrays.
		TireInfo tireInfo = (TireInfo) this.leftTopWheel.getTag(R.id.info_tag);
		((MainActivity.WheelHolder) this.leftTopWheel.getTag(R.id.view_tag)).pressText
				.setText(pressString[tireInfo.getId() - 1]);
		((MainActivity.WheelHolder) this.leftTopWheel.getTag(R.id.view_tag)).tempText
				.setText(tempString[tireInfo.getId() - 1]);
		tireInfo = (TireInfo) this.rightTopWheel.getTag(R.id.info_tag);
		((MainActivity.WheelHolder) this.rightTopWheel.getTag(R.id.view_tag)).pressText
				.setText(pressString[tireInfo.getId() - 1]);
		((MainActivity.WheelHolder) this.rightTopWheel.getTag(R.id.view_tag)).tempText
				.setText(tempString[tireInfo.getId() - 1]);
		tireInfo = (TireInfo) this.leftBottomWheel.getTag(R.id.info_tag);
		((MainActivity.WheelHolder) this.leftBottomWheel.getTag(R.id.view_tag)).pressText
				.setText(pressString[tireInfo.getId() - 1]);
		((MainActivity.WheelHolder) this.leftBottomWheel.getTag(R.id.view_tag)).tempText
				.setText(tempString[tireInfo.getId() - 1]);
		tireInfo = (TireInfo) this.rightBottomWheel.getTag(R.id.info_tag);
		((MainActivity.WheelHolder) this.rightBottomWheel.getTag(R.id.view_tag)).pressText
				.setText(pressString[tireInfo.getId() - 1]);
		((MainActivity.WheelHolder) this.rightBottomWheel.getTag(R.id.view_tag)).tempText
				.setText(tempString[tireInfo.getId() - 1]);
	}

	@Override
	public void onBackPressed() {
		// Back in mode 1 leaves that mode with a toast and cancels its timeout; in mode 2 a data
		// send is scheduled before leaving; in normal mode the exit dialog opens.
		if (this.uiState == 1) {
			this.exitInflat(true);
			this.handler.removeCallbacks(this.inflatTimeoutTask);
		} else if (this.uiState == 2) {
			this.sendDataLater("onBackPressed STATE_CHANGE_WHEEL");
			this.exitChange(true);
			this.handler.removeCallbacks(this.changeWheelTimeoutTask);
		} else {
			this.showExitDialog();
		}

	}

	void exitInflat(boolean showToast) {
		// resetState puts uiState back to 0 before the title is restored and sendDataTask is
		// scheduled 1.5 seconds later.
		this.resetState();
		if (showToast) {
			Toast.makeText(this, R.string.exit_infat, Toast.LENGTH_SHORT).show();
		}

		this.resetConnectText();
		this.sendDataLater("exitInflatState");
	}

	void exitChange(boolean showToast) {
		// Unlike exitInflat it schedules no send; onBackPressed posts one itself before calling
		// it, while enterInflatState does not.
		this.resetState();
		if (showToast) {
			Toast.makeText(this, R.string.exit_change, Toast.LENGTH_SHORT).show();
		}

		this.resetConnectText();
	}

	private void initPrefs() {
		// EventBus registration here means events can reach onEventMainThread once onCreate
		// returns; onDestroy unregisters.
		this.tireData = new TireDataParser(this);
		this.deviceListIntent = new Intent(this, DeviceListActivity.class);
		EventBus.getDefault().register(this);
		// On the first run the sensor ids are seeded as left-front 2, right-front 1, left-rear 4,
		// right-rear 3, and is_first is set to true so later runs keep any swapped ids.
		boolean isFirst = (Boolean) PreferenceUtil.getPref(this, "is_first", false);
		if (!isFirst) {
			PreferenceUtil.putPref(this, "lt_id", 2);
			PreferenceUtil.putPref(this, "rt_id", 1);
			PreferenceUtil.putPref(this, "lb_id", 4);
			PreferenceUtil.putPref(this, "rb_id", 3);
			PreferenceUtil.putPref(this, "is_first", true);
		}

	}

	/**
	 * Each wheel panel's WheelHolder also gets the tire image from the car frame and a middle
	 * image from carModelMiddle, so alarm methods can reach all three through one tag.
	 */
	private void initViews() {
		this.tireShowFrame = this.findViewById(R.id.car_wheel_tire_show);
		this.leftTopImage = this.tireShowFrame.findViewById(R.id.image_left_top);
		this.leftTopImage.setOnClickListener(this);
		this.rightTopImage = this.tireShowFrame.findViewById(R.id.image_right_top);
		this.rightTopImage.setOnClickListener(this);
		this.leftBottomImage = this.tireShowFrame.findViewById(R.id.image_left_bottom);
		this.leftBottomImage.setOnClickListener(this);
		this.rightBottomImage = this.tireShowFrame.findViewById(R.id.image_right_bottom);
		this.rightBottomImage.setOnClickListener(this);
		this.carWarningImage = this.tireShowFrame.findViewById(R.id.car_wraning_image);
		this.carModelTop = this.tireShowFrame.findViewById(R.id.car_model_top);
		this.carModelBottom = this.tireShowFrame.findViewById(R.id.car_model_bottom);
		this.carModelMiddle = this.tireShowFrame.findViewById(R.id.car_model_middle);
		this.leftTopWheel = this.findViewById(R.id.lt_wheel);
		MainActivity.WheelHolder leftTop = this.createWheelHolder(this.leftTopWheel);
		leftTop.tireImage = this.leftTopImage;
		this.leftTopMiddleImage = this.carModelMiddle.findViewById(R.id.image_left_top_middle);
		leftTop.middleImage = this.leftTopMiddleImage;
		// Index order here fixes the scan order in updateUiState and findWheelById.
		this.wheelViews[0] = this.leftTopWheel;
		this.leftBottomWheel = this.findViewById(R.id.lb_wheel);
		MainActivity.WheelHolder leftBottom = this.createWheelHolder(this.leftBottomWheel);
		leftBottom.tireImage = this.leftBottomImage;
		this.leftBottomMiddleImage = this.carModelMiddle.findViewById(R.id.image_left_bottom_middle);
		leftBottom.middleImage = this.leftBottomMiddleImage;
		this.wheelViews[1] = this.leftBottomWheel;
		this.rightTopWheel = this.findViewById(R.id.rt_wheel);
		MainActivity.WheelHolder rightTop = this.createWheelHolder(this.rightTopWheel);
		rightTop.tireImage = this.rightTopImage;
		this.rightTopMiddleImage = this.carModelMiddle.findViewById(R.id.image_right_top_middle);
		rightTop.middleImage = this.rightTopMiddleImage;
		this.wheelViews[2] = this.rightTopWheel;
		this.rightBottomWheel = this.findViewById(R.id.rb_wheel);
		MainActivity.WheelHolder rightBottom = this.createWheelHolder(this.rightBottomWheel);
		rightBottom.tireImage = this.rightBottomImage;
		this.rightBottomMiddleImage = this.carModelMiddle.findViewById(R.id.image_right_bottom_middle);
		rightBottom.middleImage = this.rightBottomMiddleImage;
		this.wheelViews[3] = this.rightBottomWheel;
		this.titleBar = this.findViewById(R.id.title_bar);
		this.backButton = this.titleBar.findViewById(R.id.back);
		this.backButton.setOnClickListener(this);
		this.moreButton = this.titleBar.findViewById(R.id.more);
		this.moreButton.setOnClickListener(this);
		this.deviceNameView = this.titleBar.findViewById(R.id.deviceName);
	}

	/**
	 * The holder is stored as a view tag under R.id.view_tag, so later code fetches it from the
	 * view instead of keeping a separate map.
	 */
	private MainActivity.WheelHolder createWheelHolder(FrameLayout frameLayout) {
		MainActivity.WheelHolder holder = new MainActivity.WheelHolder();
		holder.redLayout = frameLayout.findViewById(R.id.layoutred);
		holder.pressText = frameLayout.findViewById(R.id.press);
		holder.pressUnitText = frameLayout.findViewById(R.id.press_unit);
		holder.tempText = frameLayout.findViewById(R.id.temp);
		holder.tempUnitText = frameLayout.findViewById(R.id.temp_unit);
		holder.lowPowerImage = frameLayout.findViewById(R.id.low_power);
		frameLayout.setTag(R.id.view_tag, holder);
		return holder;
	}

	/**
	 * Positions are fixed per screen slot (0 left-front, 1 right-front, 2 left-rear, 3
	 * right-rear); ids come from preferences, with defaults that match the seeding in initPrefs.
	 */
	private void initTireInfo() {
		TireInfo leftTopInfo = new TireInfo();
		leftTopInfo.setTitle(this.getResources().getString(R.string.lftire));
		int ltId = (Integer) PreferenceUtil.getPref(this, "lt_id", 2);
		leftTopInfo.setId(ltId);
		leftTopInfo.setPosition(0);
		this.leftTopWheel.setTag(R.id.info_tag, leftTopInfo);
		TireInfo rightTopInfo = new TireInfo();
		rightTopInfo.setTitle(this.getResources().getString(R.string.rftire));
		int rtId = (Integer) PreferenceUtil.getPref(this, "rt_id", 1);
		rightTopInfo.setId(rtId);
		rightTopInfo.setPosition(1);
		this.rightTopWheel.setTag(R.id.info_tag, rightTopInfo);
		TireInfo leftBottomInfo = new TireInfo();
		leftBottomInfo.setTitle(this.getResources().getString(R.string.lrtire));
		int lbId = (Integer) PreferenceUtil.getPref(this, "lb_id", 4);
		leftBottomInfo.setId(lbId);
		leftBottomInfo.setPosition(2);
		this.leftBottomWheel.setTag(R.id.info_tag, leftBottomInfo);
		TireInfo rightBottomInfo = new TireInfo();
		rightBottomInfo.setTitle(this.getResources().getString(R.string.rrtire));
		int rbId = (Integer) PreferenceUtil.getPref(this, "rb_id", 3);
		rightBottomInfo.setId(rbId);
		rightBottomInfo.setPosition(3);
		this.rightBottomWheel.setTag(R.id.info_tag, rightBottomInfo);
		Logger.logError("KEWW_MAINinitTire ltId = " + ltId + ", rtId = " + rtId + ", lbId = " + lbId + ", rbId = "
				+ rbId);
	}

	private void initUsb() {
		Logger.logError("refreshDevice initUsb");
		this.usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
		// One receiver handles attach, detach and the permission answer; the permission action
		// string must match the one used in onResume.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction("com.android.example.USB_PERMISSION");
		this.registerReceiver(this.usbReceiver, filter);
		// The toast asks for a device only when no attached device matched the fixed ids.
		this.refreshUsbDevices();
		if (this.usbDevice == null) {
			Toast.makeText(this, this.getResources().getString(R.string.pls_insert_usbdevice), Toast.LENGTH_SHORT).show();
		}

	}

	private void openDeviceList() {
		// Started with startActivity, so no request code is passed for onActivityResult.
		Intent connectIntent = new Intent(this, DeviceListActivity.class);
		this.startActivity(connectIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logError("requestCode === " + requestCode + " resultCode === " + resultCode + " data ==== " + data);
		switch (requestCode) {
		case 1:
			try {
				// The picked device is used only when resultCode is 0, data is present and
				// uartState is not 1; it is connected if the service is bound and its ids are
				// saved for the next onStart.
				if (resultCode == 0 && data != null && this.uartState != 1) {
					UsbDevice device = data.getParcelableExtra("scan_usb_device");
					this.deviceNameView.setText(R.string.tpms_conect);
					this.deviceNameView.setTextColor(this.getResources().getColor(R.color.white));
					if (this.uartService != null) {
						this.uartService.connect(device, 0);
					}

					Editor editor = this.getSharedPreferences("DEVICE_DATA", Context.MODE_PRIVATE).edit();
					editor.putInt("vendorid", device.getVendorId());
					editor.putInt("productid", device.getProductId());
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Case 1 falls through into the empty default, so no other request code has an effect.
		default:
		}
	}

	private FrameLayout findWheelById(int id) {
		// Ids outside 1 to 4 return null without a scan; a valid id that no panel holds also
		// returns null.
		if (id > 0 && id < 5) {
			for (View wheelView : this.wheelViews) {
				TireInfo info = (TireInfo) wheelView.getTag(R.id.info_tag);
				if (info.getId() == id) {
					return (FrameLayout) wheelView;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	private FrameLayout findWheelByPosition(int position) {
		// Accepts 0 to 4, but no panel has position 4, so that value scans and then returns null;
		// -1 returns null at once.
		if (position >= 0 && position <= 4) {
			for (View wheelView : this.wheelViews) {
				TireInfo info = (TireInfo) wheelView.getTag(R.id.info_tag);
				if (info.getPosition() == position) {
					return (FrameLayout) wheelView;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * dataIndex is the one-based sensor id; alertFlags and tireIds are indexed by dataIndex - 1,
	 * so dataIndex must be at least 1 even before findWheelById checks its range.
	 */
	public void updateTireShowing(int state, byte dataIndex, String pressStr, String tempStr, boolean[] alertFlags,
			String[] tireIds) {
		Logger.logError("updateTireShowing warningState = " + state + ", which = " + dataIndex + ", press = " + pressStr
				+ ", temp = " + tempStr + ", alertFlag = " + alertFlags[dataIndex - 1]);
		FrameLayout layout = this.findWheelById(dataIndex);
		if (layout != null) {
			TireInfo info = (TireInfo) layout.getTag(R.id.info_tag);
			Logger.logError("updateTireShowing : info = " + info);
			MainActivity.WheelHolder holder = (MainActivity.WheelHolder) layout.getTag(R.id.view_tag);
			if (holder != null) {
				String alertString;
				// The alarm text joins the tire name, the state text and the warning word, for
				// example left-front plus high pressure plus warning.
				if (alertFlags[dataIndex - 1]) {
					alertString = this.tireName(info.getPosition()) + this.warningText(state)
							+ this.getString(R.string.warning);
					PreferenceUtil.addDefaultParameter(this, "Tpms_Warning", this.tireName(info.getPosition()));
					PreferenceUtil.addDefaultParameter(this, "Tpms_Warning_State", this.warningText(state));
					Logger.logError("updateTireShowing : mState = " + this.uiState);
					// In modes 1 and 2 an alarm changes neither the display nor the stored
					// TireInfo state.
					if (this.uiState != 1 && this.uiState != 2) {
						// Only a change of state blinks and notifies, so repeated reports of the
						// same alarm stay quiet until the state changes or is reset.
						if (info.getState() != state) {
							// Low battery (state 5) skips the red blink and warning images but
							// still sets the title and notifies.
							if (state != 5) {
								this.startBlink(holder.redLayout);
								this.showWarningImages(holder);
							}
							// Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size from
							// getDimension; English portrait screens get the smaller title size.
							if (!PreferenceUtil.isChineseLocale(this) && !this.isLandScreen()) {
								this.deviceNameView.setTextSize(0,
										this.getResources().getDimension(R.dimen.action_bar_title_size_en_pri));
							} else {
								this.deviceNameView.setTextSize(0,
										this.getResources().getDimension(R.dimen.action_bar_title_size));
							}
							this.deviceNameView.setText(alertString);
							this.deviceNameView.setTextColor(this.getResources().getColor(R.color.yellow));
							this.notifyWarning(pressStr, tempStr, info.getPosition(), state, alertString);
						}

						info.setState(state);
					}
				} else {
					// A report with no alarm clears the stored state and resets the images, so the
					// next alarm on this wheel counts as a change.
					info.setState(0);
					this.stopBlink(holder.redLayout);
					this.showNormalImages(holder);
				}

				// The low-power icon blinks only for state 5 outside the modes; any other state
				// hides it.
				if (state == 5) {
					if (this.uiState != 1 && this.uiState != 2) {
						this.startImageBlink(holder.lowPowerImage);
					}
				} else {
					this.stopImageBlink(holder.lowPowerImage);
				}

				holder.pressText.setText(pressStr);
				holder.tempText.setText(tempStr);
				// Records the reporting sensor's id under its one-based position.
				tireIds[dataIndex - 1] = this.tireData.getVariableId();
				// After each reading the overall warning is recomputed from all four panels.
				this.updateUiState();
			}
		}

	}

	/**
	 * The same warning drawable goes on both the middle image and the tire image.
	 */
	private void showWarningImages(MainActivity.WheelHolder holder) {
		holder.middleImage.setVisibility(View.VISIBLE);
		holder.middleImage.setImageResource(R.drawable.tire_warning);
		holder.tireImage.setImageResource(R.drawable.tire_warning);
	}

	private void showNormalImages(MainActivity.WheelHolder holder) {
		// In modes 1 and 2 the tire images show selection state, so they are left unchanged here.
		if (this.uiState != 1 && this.uiState != 2) {
			holder.middleImage.setVisibility(View.GONE);
			holder.tireImage.setImageResource(R.drawable.tire_normal);
			holder.middleImage.setImageResource(R.drawable.tire_normal);
		}

	}

	/**
	 * Picks one panel with a nonzero state by scanning wheelViews from the last index down;
	 * right-bottom is checked first. For example, left-top in state 2 and right-top in state 4
	 * yields right-top with state 4.
	 */
	private void updateUiState() {
		int id = -1;
		int state = 0;
		int i = this.wheelViews.length - 1;

		// The loop only moves i downward; the first panel with a nonzero state, or running out of
		// panels, falls through to the single pass below and returns.
		while (true) {
			if (i >= 0) {
				TireInfo info = (TireInfo) this.wheelViews[i].getTag(R.id.info_tag);
				if (info.getState() == 0) {
					--i;
					continue;
				}

				id = info.getPosition();
				state = info.getState();
			}

			Logger.logError("KEWW_MAIN updateUIState id = " + id + ", state = " + state);
			// With no alarm left, the title and the top car model return (outside the modes), and
			// the warning dialog, blink, service monitor and overlay are all cleared.
			if (id == -1 || state == 0) {
				if (this.uiState != 1 && this.uiState != 2) {
					this.resetConnectText();
					this.carModelTop.bringToFront();
					this.carModelTop.buildLayer();
					this.carModelMiddle.setVisibility(View.GONE);
					this.tireShowFrame.invalidate();
				}

				this.dismissWarningDialog();
				this.stopBlink(this.carWarningImage);
				if (this.uartService != null) {
					this.uartService.stopMonitor();
				}

				this.removeAlertWindow();
			} else if (this.uiState != 1 && this.uiState != 2 && state != 5) {
				this.startBlink(this.carWarningImage);
				this.carModelMiddle.bringToFront();
				this.carModelMiddle.buildLayer();
				this.carModelMiddle.setVisibility(View.VISIBLE);
				this.tireShowFrame.invalidate();
			}

			return;
		}
	}

	private void dismissWarningDialog() {
		// Nulling the field lets showWarningDialog and later calls know no dialog is live.
		if (this.warningDialog != null) {
			this.warningDialog.dismiss();
			this.warningDialog = null;
		}

	}

	/**
	 * Fades from 0 to 1 over 800 ms and reverses forever, so one full blink takes 1.6 seconds;
	 * bringToFront keeps the blinking view above its siblings.
	 */
	private void startBlink(View view) {
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		AlphaAnimation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
		blinkAnimation.setDuration(800L);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(blinkAnimation);
		blinkAnimation.start();
	}

	private void stopBlink(View view) {
		view.clearAnimation();
		// GONE removes the view from layout, unlike stopImageBlink, which keeps the icon's space
		// with INVISIBLE.
		view.setVisibility(View.GONE);
	}

	/**
	 * A slower 1000 ms cycle than startBlink, without bringToFront.
	 */
	private void startImageBlink(ImageView view) {
		view.setVisibility(View.VISIBLE);
		AlphaAnimation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
		blinkAnimation.setDuration(1000L);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(blinkAnimation);
		blinkAnimation.start();
	}

	private void stopImageBlink(ImageView view) {
		view.clearAnimation();
		view.setVisibility(View.INVISIBLE);
	}

	private void resetConnectText() {
		this.deviceNameView.setText(R.string.tpms_conect);
		this.deviceNameView.setTextColor(this.getResources().getColor(R.color.white));
	}

	/**
	 * State codes: 1 fast leak, 2 high pressure, 3 high temperature, 4 low pressure, 5 low
	 * battery; any other value gives an empty string.
	 */
	private String warningText(int state) {
		String text = "";
		switch (state) {
		case 1:
			text = this.getResources().getString(R.string.fastleakage);
			break;
		case 2:
			text = this.getResources().getString(R.string.highpres);
			break;
		case 3:
			text = this.getResources().getString(R.string.hightemp);
			break;
		case 4:
			text = this.getResources().getString(R.string.lowpres);
			break;
		case 5:
			text = this.getResources().getString(R.string.lowbattery);
		}

		return text;
	}

	/**
	 * Takes a TireInfo position, not a sensor id; any value outside 0 to 3 gives an empty string.
	 */
	private String tireName(int id) {
		String name = "";
		switch (id) {
		case 0:
			name = this.getResources().getString(R.string.lftire);
			break;
		case 1:
			name = this.getResources().getString(R.string.rftire);
			break;
		case 2:
			name = this.getResources().getString(R.string.lrtire);
			break;
		case 3:
			name = this.getResources().getString(R.string.rrtire);
		}

		return name;
	}

	private void notifyWarning(String pressStr, String tempStr, int position, int state, String alertString) {
		// Low battery notifies only while usbAttached is set and at most once per activity
		// lifetime; every other state notifies on each change.
		if (state == 5) {
			if (!this.usbAttached) {
				return;
			}

			if (this.alertSent) {
				return;
			}

			this.alertSent = true;
		}

		// The monitor is stopped before it is restarted, so the service follows only the newest
		// alarm position and state.
		if (this.uartService != null) {
			this.uartService.stopMonitor();
		}

		if (this.uartService != null) {
			this.uartService.startMonitor(position, state);
		}

		// While the app is cached in the background, the alert activity and the overlay window show
		// over other apps. While the app is visible an in-activity dialog is used.
		if (PreferenceUtil.isAppInBackground(this)) {
			this.startAlertActivity(pressStr, tempStr, alertString);
		} else {
			this.showWarningDialog(alertString);
		}

	}

	private void startAlertActivity(String pressStr, String tempStr, String alertString) {
		// The three strings travel in one Bundle under the "data" extra, with keys press, temp and
		// warning.
		Intent intent = new Intent(this, AlertActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("press", pressStr);
		bundle.putString("temp", tempStr);
		bundle.putString("warning", alertString);
		intent.putExtra("data", bundle);
		this.startActivity(intent);
		this.showAlertWindow(pressStr, tempStr, alertString);
	}

	private void showAlertWindow(String pressStr, String tempStr, String alertString) {
		// alertShowing allows only one overlay at a time; later alarms while it is shown neither
		// add a window nor update its text.
		if (!this.alertShowing) {
			this.alertShowing = true;
			Context applicationContext = this.getApplicationContext();
			this.windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
			this.alertView = this.createAlertView(this, pressStr, tempStr, alertString);
			LayoutParams mLayoutParams = new LayoutParams();
			// TYPE_SYSTEM_ERROR makes the window appear above other apps; its width comes from
			// dialog_width and its height wraps the content.
			mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			mLayoutParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_FULLSCREEN;
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
			mLayoutParams.height = LayoutParams.WRAP_CONTENT;
			mLayoutParams.gravity = Gravity.CENTER;
			this.windowManager.addView(this.alertView, mLayoutParams);
		}

	}

	final void removeAlertWindow() {
		// The view is removed only when it was added; Event 13 is posted on every call, even when
		// no overlay was shown.
		if (this.alertShowing && this.alertView != null) {
			this.windowManager.removeView(this.alertView);
			this.alertShowing = false;
		}

		EventBus.getDefault().post(new Event(13));
	}

	private View createAlertView(Context mContext, String press, String temp, String warning) {
		// Inflated without a parent because the view is added straight to the WindowManager.
		View alertView = LayoutInflater.from(mContext).inflate(R.layout.alert_activity, null);
		Button alertConfirmButton = alertView.findViewById(R.id.btn_confirm);
		alertConfirmButton.setOnClickListener(new RestartClickListener(this));
		Button alertCancelButton = alertView.findViewById(R.id.btn_cancel);
		alertCancelButton.setOnClickListener(new AlertCancelClickListener(this));
		TextView tireNameTextView = alertView.findViewById(R.id.tire_warning_text);
		TextView pressTempTextView = alertView.findViewById(R.id.tire_warning_press_temp_text);
		tireNameTextView.setText(warning);
		pressTempTextView.setText(mContext.getString(R.string.press) + press + "   "
				+ mContext.getString(R.string.temp) + temp);
		TextView titleView = alertView.findViewById(R.id.title);
		titleView.setText(R.string.warning);
		return alertView;
	}

	private void showWarningDialog(String alertString) {
		// Any previous warning dialog is dismissed first, so only the newest alarm text is
		// visible.
		this.dismissWarningDialog();
		this.warningDialog = (new Builder(this, R.style.ExitDialogTheme)).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		Button yesBtn = view.findViewById(R.id.btn_yes);
		TextView messageView = view.findViewById(R.id.message);
		messageView.setText(alertString);
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.warning);
		yesBtn.setOnClickListener(new StopClickListener(this));
		// Not cancelable, so only the yes button's listener closes it.
		this.warningDialog.setCancelable(false);
		this.warningDialog.show();
		// The content view and width are set after show, once the dialog window exists.
		Window window = this.warningDialog.getWindow();
		window.setContentView(view);
		LayoutParams mLayoutParams = window.getAttributes();
		mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(mLayoutParams);
	}

	/**
	 * Debounce: each call cancels the pending post, so several calls within 1.5 seconds lead to
	 * one run 1.5 seconds after the last; the argument is only logged.
	 */
	public void sendDataLater(String s) {
		Logger.logError("threadSendData " + s);
		this.handler.removeCallbacks(this.sendDataTask);
		this.handler.postDelayed(this.sendDataTask, 1500L);
	}

	/**
	 * Indices 0 to 3 send the per-wheel frame with write mode 3; any index of 4 or more sends the
	 * second fixed frame with mode 4.
	 */
	private void sendInflatCommand(int index) {
		if (this.uartService == null) {
			Toast.makeText(this, this.getResources().getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
		} else if (index < 4) {
			byte[] cmd = new byte[] { -86, 65, -95, 7, 99, 1, -9 };
			// offset the last two command bytes by the wheel index
			cmd[cmd.length - 2] += (byte) index;
			// For example index 2 turns the last two bytes 1 and -9 into 3 and -7; += on a byte
			// narrows the sum back to a byte.
			cmd[cmd.length - 1] += (byte) index;
			this.uartService.writeData(cmd, 3);
		} else {
			this.uartService.writeData(new byte[] { -86, 65, -95, 7, 98, 0, -11 }, 4);
		}

	}

	/**
	 * These four actions are the only ones uartReceiver gets; it is registered through
	 * LocalBroadcastManager, so only in-process broadcasts reach it.
	 */
	private static IntentFilter createUartFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
		return intentFilter;
	}

	private void bindUartService() {
		// Binding completes asynchronously, so each shown use of uartService tests it for null
		// first.
		this.bindService(new Intent(this, UartService.class), this.uartConnection, Context.BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(this.uartReceiver, createUartFilter());
	}

	@Override
	public void onClick(View v) {
		// Every handled click also cancels the pending USB timeout; clicks on any other view do
		// nothing.
		int id = v.getId();
		if (id == R.id.back) {
			this.onBackPressed();
			this.handler.removeCallbacks(this.usbTimeoutTask);
		} else if (id == R.id.more) {
			this.openMoreMenu();
			this.handler.removeCallbacks(this.usbTimeoutTask);
		} else if (this.isTireView(v)) {
			this.handleWheelClick(v);
			this.handler.removeCallbacks(this.usbTimeoutTask);
		}

	}

	private boolean isTireView(View v) {
		int id = v.getId();
		return id == R.id.image_left_top
				|| id == R.id.image_right_top
				|| id == R.id.image_left_bottom
				|| id == R.id.image_right_bottom;
	}

	private void handleWheelClick(View v) {
		// Taps are ignored outside modes 1 and 2, while a wheel is already in progress in mode 1,
		// and once a second wheel is chosen in mode 2.
		if (this.uiState != 2 && this.uiState != 1) {
			Logger.logError("handlerCardWheel return 1");
		} else if (this.uiState == 1 && this.inflating) {
			Logger.logError("handlerCardWheel return 2");
		} else if (this.uiState == 2 && this.checkSecondWheel != -1) {
			Logger.logError("handlerCardWheel return 3");
		} else {
			TireInfo info = null;
			int id = v.getId();
			// The tapped tire is marked with the select image at full alpha, and chooseWheel takes
			// its fixed position.
			if (id == R.id.image_left_top) {
				MainActivity.WheelHolder holder = (MainActivity.WheelHolder) this.leftTopWheel
						.getTag(R.id.view_tag);
				info = (TireInfo) this.leftTopWheel.getTag(R.id.info_tag);
				this.chooseWheel = info.getPosition();
				holder.tireImage.setImageResource(R.drawable.tire_select);
				holder.tireImage.setAlpha(1.0F);
			} else if (id == R.id.image_right_top) {
				MainActivity.WheelHolder holder = (MainActivity.WheelHolder) this.rightTopWheel
						.getTag(R.id.view_tag);
				info = (TireInfo) this.rightTopWheel.getTag(R.id.info_tag);
				this.chooseWheel = info.getPosition();
				holder.tireImage.setImageResource(R.drawable.tire_select);
				holder.tireImage.setAlpha(1.0F);
			} else if (id == R.id.image_left_bottom) {
				MainActivity.WheelHolder holder = (MainActivity.WheelHolder) this.leftBottomWheel
						.getTag(R.id.view_tag);
				info = (TireInfo) this.leftBottomWheel.getTag(R.id.info_tag);
				this.chooseWheel = info.getPosition();
				holder.tireImage.setImageResource(R.drawable.tire_select);
				holder.tireImage.setAlpha(1.0F);
			} else if (id == R.id.image_right_bottom) {
				MainActivity.WheelHolder holder = (MainActivity.WheelHolder) this.rightBottomWheel
						.getTag(R.id.view_tag);
				info = (TireInfo) this.rightBottomWheel.getTag(R.id.info_tag);
				this.chooseWheel = info.getPosition();
				holder.tireImage.setImageResource(R.drawable.tire_select);
				holder.tireImage.setAlpha(1.0F);
			}

			Logger.logError(
					"KEWW_MAIN mChooseInfalatWheel = " + this.chooseWheel + ", " + this.uiState + ", info = " + info);
			if (info != null) {
				// In mode 1 the 120-second mode timeout gives way to the 90-second timeout for
				// this wheel.
				if (this.uiState == 1) {
					this.chooseInflatId = info.getId();
					this.startInflat(this.chooseInflatId, this.chooseWheel);
					this.handler.removeCallbacks(this.inflatTimeoutTask);
					this.handler.removeCallbacks(this.inflatPairTimeoutTask);
					this.handler.postDelayed(this.inflatPairTimeoutTask, 90000L);
				} else {
					// In mode 2 every tap removes the mode timeout, and onResume is the only place
					// that posts it again.
					this.checkChangeWheel();
					this.handler.removeCallbacks(this.changeWheelTimeoutTask);
				}
			}
		}

	}

	private void startInflat(int inflatId, int choosePosition) {
		// inflating is set before the worker thread starts, so further taps are blocked at once.
		this.inflating = true;
		this.showInflatDialog(choosePosition);
		(new Thread(new RetryRunnable(this, inflatId, choosePosition))).start();
	}

	final void resetWheelImage(int position) {
		// Any position outside 0 to 3, such as -1, changes no image but still clears chooseWheel
		// and inflating.
		switch (position) {
		case 0:
			this.leftTopImage.setImageResource(R.drawable.tire_normal);
			break;
		case 1:
			this.rightTopImage.setImageResource(R.drawable.tire_normal);
			break;
		case 2:
			this.leftBottomImage.setImageResource(R.drawable.tire_normal);
			break;
		case 3:
			this.rightBottomImage.setImageResource(R.drawable.tire_normal);
		}

		this.chooseWheel = -1;
		this.inflating = false;
	}

	private void checkChangeWheel() {
		// The first tap sets the first wheel; tapping the same wheel again changes nothing; a
		// different wheel becomes the second and opens the confirm dialog. For example taps on 0,
		// 0, 3 give first 0, second 3.
		if (this.checkFirstWheel == -1) {
			this.checkFirstWheel = this.chooseWheel;
		} else {
			Logger.logError("KEWW_MAIN mCheckFisrtForChangeWheel = " + this.checkFirstWheel);
			if (this.chooseWheel != this.checkFirstWheel) {
				this.checkSecondWheel = this.chooseWheel;
			}

			Logger.logError("KEWW_MAINmCheckFisrtForChangeWheel = " + this.checkFirstWheel
					+ ", mCheckSecondForChangeWheel = " + this.checkSecondWheel);
			if (this.checkFirstWheel != -1 && this.checkSecondWheel != -1
					&& this.checkFirstWheel != this.checkSecondWheel) {
				this.showChangeWheelDialog();
			}
		}

	}

	final void swapWheels() {
		// Both positions must already be set; -1 makes findWheelByPosition return null.
		FrameLayout view1 = this.findWheelByPosition(this.checkFirstWheel);
		FrameLayout view2 = this.findWheelByPosition(this.checkSecondWheel);
		MainActivity.WheelHolder wheel1 = (MainActivity.WheelHolder) view1.getTag(R.id.view_tag);
		MainActivity.WheelHolder wheel2 = (MainActivity.WheelHolder) view2.getTag(R.id.view_tag);
		wheel1.pressText.setText("__");
		wheel2.pressText.setText("__");
		wheel1.tempText.setText("__");
		wheel2.tempText.setText("__");
		TireInfo info1 = (TireInfo) view1.getTag(R.id.info_tag);
		TireInfo info2 = (TireInfo) view2.getTag(R.id.info_tag);
		// Example: left-front holding id 2 and right-rear holding id 3 store "2_3" here, then end
		// up holding 3 and 2.
		PreferenceUtil.addDefaultParameter(this, "Tpms_Change_Tyre", info1.getId() + "_" + info2.getId());
		int temp = info1.getId();
		info1.setId(info2.getId());
		info2.setId(temp);
		Logger.logError("KEWW_MAINfirstInfo.getId() = " + info1.getId() + ", mCheckFisrtForChangeWheel = "
				+ this.checkFirstWheel);
		Logger.logError("KEWW_MAINsecondInfo.getId() = " + info2.getId() + ", mCheckSecondForChangeWheel = "
				+ this.checkSecondWheel);
		// Each new id is saved under the preference key for its fixed position, so initTireInfo
		// restores the swap on the next start.
		PreferenceUtil.putPref(this, PreferenceUtil.getViewIdName(this.checkFirstWheel), info1.getId());
		PreferenceUtil.putPref(this, PreferenceUtil.getViewIdName(this.checkSecondWheel), info2.getId());
		this.sendDataLater("clickWheelForChangeWheel");
		this.handler.postDelayed(new ResetChangeWheelRunnable(this), 1500L);
	}

	/**
	 * Touches outside are ignored, but the dialog stays cancelable by back; yes and cancel each
	 * get a listener.
	 */
	private void showChangeWheelDialog() {
		if (this.changeWheelDialog != null) {
			this.changeWheelDialog.dismiss();
			this.changeWheelDialog = null;
		}

		this.changeWheelDialog = (new Builder(this, R.style.ExitDialogTheme)).create();
		this.changeWheelDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		TextView messageView = view.findViewById(R.id.message);
		messageView.setText(this.getResources().getString(R.string.change_wheel_code_confire));
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.is_process);
		Button yesBtn = view.findViewById(R.id.btn_yes);
		Button cancelBtn = view.findViewById(R.id.btn_cancel);
		yesBtn.setOnClickListener(new ConfirmClickListener(this));
		cancelBtn.setOnClickListener(new ResetClickListener(this));
		this.changeWheelDialog.show();
		Log.d("KEWW_MAIN", "showChangeWheelDialog show");
		Window window = this.changeWheelDialog.getWindow();
		// The attributes are fetched before setContentView and written back after it, carrying
		// only the width change.
		LayoutParams mLayoutParams = window.getAttributes();
		window.setContentView(view);
		mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(mLayoutParams);
	}

	/**
	 * Fully non-cancelable, so the progress dialog stays until code dismisses it; it reuses the
	 * dialog_inflat layout.
	 */
	final void showChangeWheelProgress() {
		if (this.changeProgressDialog != null) {
			this.changeProgressDialog.dismiss();
			this.changeProgressDialog = null;
		}

		this.changeProgressDialog = (new Builder(this, R.style.ExitDialogTheme)).create();
		this.changeProgressDialog.setTitle(R.string.ing);
		this.changeProgressDialog.setCanceledOnTouchOutside(false);
		this.changeProgressDialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_inflat, null);
		TextView messageView = view.findViewById(R.id.message);
		messageView.setText(this.getResources().getString(R.string.change_wheel));
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.ing);
		this.changeProgressDialog.show();
		Log.d("KEWW_MAIN", "showChangeWheelDialog show");
		Window window = this.changeProgressDialog.getWindow();
		LayoutParams mLayoutParams = window.getAttributes();
		window.setContentView(view);
		mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(mLayoutParams);
	}

	private void showInflatDialog(int choosePosition) {
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
			this.inflatDialog = null;
		}

		this.inflatDialog = (new Builder(this, R.style.ExitDialogTheme)).create();
		this.inflatDialog.setCanceledOnTouchOutside(false);
		// The dismiss listener runs on every dismiss, including those from the success, fail,
		// no-data and exit callbacks.
		this.inflatDialog.setOnDismissListener(new InflatDismissListener(this));
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_inflat, null);
		TextView messageView = view.findViewById(R.id.message);
		// -1 shows the message without a tire name; otherwise choosePosition is a fixed position
		// passed to tireName.
		if (choosePosition == -1) {
			messageView.setText(this.getResources().getString(R.string.inflating));
		} else {
			messageView.setText(this.tireName(choosePosition) + this.getResources().getString(R.string.inflating));
		}

		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.ing);
		this.inflatDialog.show();
		Log.d("KEWW_MAIN", "showInflatCodeDialog show");
		Window window = this.inflatDialog.getWindow();
		window.setContentView(view);
		LayoutParams mLayoutParams = window.getAttributes();
		mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(mLayoutParams);
	}

	/**
	 * No cancelable flags are changed, so back or a touch outside also closes the exit dialog.
	 */
	private void showExitDialog() {
		if (this.exitDialog != null) {
			this.exitDialog.dismiss();
			this.exitDialog = null;
		}

		Log.d("KEWW_MAIN", "showExitDialog");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		Button yesBtn = view.findViewById(R.id.btn_yes);
		Button noBtn = view.findViewById(R.id.btn_cancel);
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.is_exit);
		yesBtn.setOnClickListener(new ExitClickListener(this));
		noBtn.setOnClickListener(new DismissClickListener(this));
		this.exitDialog = (new Builder(this, R.style.ExitDialogTheme)).create();
		this.exitDialog.show();
		Window window = this.exitDialog.getWindow();
		window.setContentView(view);
		LayoutParams mLayoutParams = window.getAttributes();
		mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		window.setAttributes(mLayoutParams);
	}

	final void backToLauncher() {
		// Opens the home screen instead of finishing, so this activity and its service binding
		// stay alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(intent);
		Logger.logError("backToLauncher");
	}

	private void openMoreMenu() {
		Intent moreMenuIntent = new Intent(this, MoreMenuActivity.class);
		this.startActivity(moreMenuIntent);
	}

	/**
	 * Returns the first match in the device list's iteration order and also stores it in
	 * usbDevice; with no match it returns null and leaves usbDevice unchanged.
	 */
	final UsbDevice findUsbDevice(int vendorId, int productId) {
		HashMap<String, UsbDevice> map = this.usbManager.getDeviceList();
		Collection<UsbDevice> values = map.values();
		Iterator<UsbDevice> deviceIterator = values.iterator();

		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			if (device.getVendorId() == vendorId && device.getProductId() == productId) {
				this.usbDevice = device;
				Logger.logError("getHistoryConnectDevice mUsbDevice " + this.usbDevice);
				return this.usbDevice;
			}
		}

		return null;
	}

	/**
	 * Every device matching both fixed ids is saved, and the last match wins. With no match,
	 * usbDevice keeps its previous value.
	 */
	private void refreshUsbDevices() {
		HashMap<String, UsbDevice> map = this.usbManager.getDeviceList();
		Collection<UsbDevice> values = map.values();
		Iterator<UsbDevice> iterator = values.iterator();
		Logger.logError("refreshDevice refreshDevice :  " + this.usbManager.getDeviceList().size());

		while (true) {
			UsbDevice device;
			int vendorId;
			// The inner loop skips devices with another vendor id; the method returns only when
			// the iterator runs out.
			do {
				if (!iterator.hasNext()) {
					return;
				}

				device = iterator.next();
				Logger.logError("refreshDevice mUsbDevice11 " + device);
				vendorId = device.getVendorId();
			} while (vendorId != 1027);

			int productId = device.getProductId();
			if (productId == 24597) {
				this.usbDevice = device;
				Logger.logError("refreshDevice mUsbDevice22 " + this.usbDevice);
				// The ids are saved again for each matching device, so the next onStart reloads
				// them.
				Editor editor = this.getSharedPreferences("DEVICE_DATA", Context.MODE_PRIVATE).edit();
				editor.putInt("vendorid", device.getVendorId());
				editor.putInt("productid", device.getProductId());
				editor.commit();
			}
		}
	}

	/**
	 * With no threadMode given, EventBus calls this on the thread that posted the event. Types 3,
	 * 6, 7, 9, 10, 11 and 12 are handled and every other type is ignored.
	 */
	@Subscribe
	public void onEventMainThread(Event event) {
		if (event != null) {
			int eventType = event.getType();
			Logger.logError("KEWW_MAIN event = " + eventType);
			switch (eventType) {
			case 3:
				Logger.logError("KEWW_MAINevent.getArg1() = " + event.getArg1());
				// Type 3 starts RefreshRunnable on a new thread only when arg1 is 0.
				if (event.getArg1() == 0) {
					(new Thread(new RefreshRunnable(this))).start();
				}
				break;
			case 6:
				if (this.uartService != null) {
					this.uartService.stopMonitor();
				}
				break;
			case 7:
				this.enterInflatState();
				break;
			case 9:
				try {
					// A wrong data type or null device throws and is only logged, leaving
					// usbDevice and the title unchanged.
					UsbDevice device = (UsbDevice) event.getData();
					Logger.logError("KEWW_MAINlocalUsbDevice = " + device + ", mUartState = " + this.uartState);
					this.deviceNameView.setText(R.string.tpms_conect);
					this.deviceNameView.setTextColor(this.getResources().getColor(R.color.white));
					if (this.uartService != null) {
						this.uartService.connect(device, 0);
					}

					// The device becomes the current one and its ids are saved for the next
					// onStart.
					this.usbDevice = device;
					Editor editor = this.getSharedPreferences("DEVICE_DATA", Context.MODE_PRIVATE).edit();
					editor.putInt("vendorid", device.getVendorId());
					editor.putInt("productid", device.getProductId());
					editor.commit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 10:
				this.enterChangeState();
				break;
			case 11:
				this.resetState();
				break;
			case 12:
				this.openDeviceList();
			}
		}

	}

	private void enterInflatState() {
		Logger.logError("KEWW_MAIN enterInflatState = " + this.uiState);
		// Leaving mode 2 first resets uiState to 0, so the check below can enter mode 1; a call
		// while already in mode 1 does nothing.
		if (this.uiState == 2) {
			this.handler.removeCallbacks(this.changeWheelTimeoutTask);
			this.exitChange(false);
		}

		if (this.uiState == 0) {
			Toast.makeText(this, R.string.infalte_code_toast, Toast.LENGTH_LONG).show();
			this.uiState = 1;
			this.deviceNameView.setText(R.string.inflatePair);
			this.deviceNameView.setTextColor(this.getResources().getColor(R.color.white));
			this.setWheelAlpha(1.0F);
			this.showWheelState(true);
			this.handler.removeCallbacks(this.inflatTimeoutTask);
			this.handler.postDelayed(this.inflatTimeoutTask, 120000L);
		}

	}

	/**
	 * 1.0 is used when a mode is entered and 0.7 by resetState for normal display.
	 */
	private void setWheelAlpha(float alphaValue) {
		for (View wheelView : this.wheelViews) {
			MainActivity.WheelHolder holder = (MainActivity.WheelHolder) wheelView.getTag(R.id.view_tag);
			holder.tireImage.setAlpha(alphaValue);
		}

	}

	private void showWheelState(boolean showRed) {
		// true brings the bottom model forward and hides the middle one; false keeps the bottom
		// model visible but puts the top model in front.
		if (showRed) {
			this.carModelBottom.bringToFront();
			this.carModelBottom.setVisibility(View.VISIBLE);
			this.carModelMiddle.setVisibility(View.GONE);
			this.tireShowFrame.invalidate();
		} else {
			this.carModelMiddle.setVisibility(View.GONE);
			this.carModelBottom.setVisibility(View.VISIBLE);
			this.carModelTop.bringToFront();
			this.tireShowFrame.invalidate();
		}

	}

	private void enterChangeState() {
		// Leaving mode 1 first resets uiState to 0, so the check below can enter mode 2; a call
		// while already in mode 2 does nothing.
		if (this.uiState == 1) {
			this.handler.removeCallbacks(this.inflatTimeoutTask);
			this.exitInflat(false);
		}

		if (this.uiState == 0) {
			this.uiState = 2;
			this.deviceNameView.setText(R.string.menu_wheel_change);
			this.deviceNameView.setTextColor(this.getResources().getColor(R.color.white));
			Toast.makeText(this, R.string.change_wheel_code_toast, Toast.LENGTH_LONG).show();
			this.setWheelAlpha(1.0F);
			this.showWheelState(true);
			this.handler.removeCallbacks(this.changeWheelTimeoutTask);
			this.handler.postDelayed(this.changeWheelTimeoutTask, 120000L);
		}

	}

	/**
	 * Returns to normal mode and clears selections, images, stored alarm states and the car blink;
	 * readings and the title text are left unchanged.
	 */
	private void resetState() {
		this.inflating = false;
		this.uiState = 0;
		this.checkFirstWheel = -1;
		this.checkSecondWheel = -1;
		this.showWheelState(false);
		this.leftTopImage.setImageResource(R.drawable.tire_normal);
		this.rightTopImage.setImageResource(R.drawable.tire_normal);
		this.leftBottomImage.setImageResource(R.drawable.tire_normal);
		this.rightBottomImage.setImageResource(R.drawable.tire_normal);
		this.setWheelAlpha(0.7F);
		this.resetWheelViews();
		this.stopBlink(this.carWarningImage);
	}

	private void resetWheelViews() {
		for (View wheelView : this.wheelViews) {
			MainActivity.WheelHolder holder = (MainActivity.WheelHolder) wheelView.getTag(R.id.view_tag);
			holder.middleImage.setImageResource(R.drawable.tire_normal);
			holder.redLayout.clearAnimation();
			holder.redLayout.setVisibility(View.GONE);
			TireInfo info = (TireInfo) wheelView.getTag(R.id.info_tag);
			// Clearing every state means the next alarm report for each wheel counts as a change
			// and notifies again.
			info.setState(0);
		}

	}

	/**
	 * Adds to resetState by clearing all four readings to "__" and stopping the service monitor.
	 */
	final void resetAll() {
		this.resetState();
		this.clearWheelView(this.leftTopWheel);
		this.clearWheelView(this.leftBottomWheel);
		this.clearWheelView(this.rightBottomWheel);
		this.clearWheelView(this.rightTopWheel);
		if (this.uartService != null) {
			this.uartService.stopMonitor();
		}

	}

	private void clearWheelView(View wheelView) {
		MainActivity.WheelHolder holder = (MainActivity.WheelHolder) wheelView.getTag(R.id.view_tag);
		holder.redLayout.clearAnimation();
		holder.redLayout.setVisibility(View.GONE);
		holder.pressText.setText("__");
		holder.tempText.setText("__");
	}

	/**
	 * Returns false when the service is not bound; otherwise returns the result of writeData with
	 * mode 1.
	 */
	final boolean sendPair(int wheelId) {
		if (this.uartService == null) {
			return false;
		} else {
			byte[] data = CommandBuilder.getInstance().buildSelectCommand(wheelId);
			PreferenceUtil.logBytes("sendInflatPair", data);
			return this.uartService.writeData(data, 1);
		}
	}

	final void sendSetData() {
		Logger.logError("KEWW_MAIN, sendSetData sFPressMax = " + frontPressMax + ", sFPressMin = " + frontPressMin
				+ ", sRPressMax = " + rearPressMax + ", sRPressMin = " + rearPressMin + ", sTempMax = " + tempMax);
		// Nothing is sent while the service is not bound.
		if (this.uartService != null) {
			byte[] data = CommandBuilder.getInstance().buildConfigCommand(frontPressMax, frontPressMin, rearPressMax,
					rearPressMin, tempMax);
			this.uartService.writeData(data, 3);
		}

	}

	/**
	 * Does nothing outside mode 1; the work runs on a new thread.
	 */
	public void startInflatRetry() {
		if (this.uiState == 1) {
			(new Thread(new SendExitCommandRunnable(this))).start();
		}

	}

	/**
	 * which is a sensor id that a panel must hold; findWheelById returning null would fail at
	 * getTag. uiState stays 1, so other wheels can still be chosen.
	 */
	public void onInflatSuccess(byte which) {
		Logger.logError("KEWW_MAIN, setInflatSuccess which = " + which);
		FrameLayout layout = this.findWheelById(which);
		TireInfo tireInfo = (TireInfo) layout.getTag(R.id.info_tag);
		this.resetWheelImage(tireInfo.getPosition());
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
		}

		Toast.makeText(this, R.string.inflatePair_success, Toast.LENGTH_SHORT).show();
		this.handler.removeCallbacks(this.inflatPairTimeoutTask);
	}

	/**
	 * Sets uiState to 0 directly, without resetState.
	 */
	public void onAllInflatSuccess() {
		Logger.logError("KEWW_MAIN, setAllInflatSuccess");
		this.resetWheelImage(-1);
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
		}

		Toast.makeText(this, R.string.inflatePair_success, Toast.LENGTH_SHORT).show();
		this.handler.removeCallbacks(this.inflatPairTimeoutTask);
		this.uiState = 0;
	}

	/**
	 * Clears the chosen wheel's readings and restarts the 90-second timeout; an id no panel holds
	 * is only logged.
	 */
	public void onBeginInflat() {
		Logger.logError("KEWW_MAIN, setBeginInflat mChooseInflatId = " + this.chooseInflatId);
		FrameLayout layout = this.findWheelById(this.chooseInflatId);
		if (layout == null) {
			Logger.logError("KEWW_MAIN, layout is null" + this.chooseInflatId);
		} else {
			MainActivity.WheelHolder holder = (MainActivity.WheelHolder) layout.getTag(R.id.view_tag);
			holder.pressText.setText("__");
			holder.tempText.setText("__");
			this.handler.removeCallbacks(this.inflatPairTimeoutTask);
			this.handler.postDelayed(this.inflatPairTimeoutTask, 90000L);
		}

	}

	/**
	 * which is not used; every reset returns to normal mode.
	 */
	public void onInflatReset(byte which) {
		this.resetState();
	}

	/**
	 * Only the chosen wheel's image is reset; uiState stays 1 unless it was 3.
	 */
	public void onInflatFail() {
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
		}

		this.resetWheelImage(this.chooseWheel);
		this.handler.removeCallbacks(this.inflatPairTimeoutTask);
		Toast.makeText(this, R.string.inflatePair_faild, Toast.LENGTH_SHORT).show();
		if (this.uiState == 3) {
			this.uiState = 0;
		}

	}

	/**
	 * Resets no image (position -1) but forces uiState to 0.
	 */
	public void onInflatNoData() {
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
		}

		this.resetWheelImage(-1);
		this.handler.removeCallbacks(this.inflatPairTimeoutTask);
		Toast.makeText(this, R.string.inflatePair_faild_no_data, Toast.LENGTH_SHORT).show();
		this.uiState = 0;
	}

	/**
	 * Schedules the debounced send and turns uiState 3 into 0; other states are kept.
	 */
	public void onExitSuccess() {
		Logger.logError("KEWW_MAIN ; exitSuccess");
		if (this.inflatDialog != null) {
			this.inflatDialog.dismiss();
		}

		this.sendDataLater("exitSuccess");
		if (this.uiState == 3) {
			this.uiState = 0;
		}

	}

	/**
	 * Sends the query command built by CommandBuilder with write mode 5, and nothing when unbound.
	 */
	final void sendExitCommand() {
		if (this.uartService != null) {
			byte[] data = CommandBuilder.getInstance().buildQueryCommand();
			this.uartService.writeData(data, 5);
		}

	}

	/**
	 * resetAll runs before uartService is nulled, because it calls stopMonitor. Removing all
	 * handler callbacks keeps timeouts and the debounced send from running after destroy. The
	 * overlay, the warning dialog, the USB receiver and the service binding go with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.resetAll();
		EventBus.getDefault().unregister(this);
		Logger.logError("KEWW_MAIN onDestroy " + this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uartReceiver);
		this.unregisterReceiver(this.usbReceiver);
		this.handler.removeCallbacksAndMessages(null);
		this.removeAlertWindow();
		this.dismissWarningDialog();
		if (this.uartService != null) {
			// close and stopSelf run before unbindService, so the service is stopped even though
			// it was started through binding.
			this.uartService.close();
			this.uartService.stopSelf();
			this.uartService = null;
		}
		this.unbindService(this.uartConnection);

		// Clears the once-per-lifetime low-battery flag.
		this.alertSent = false;
	}

	/**
	 * Sends the per-wheel frame for indices 0 to 3 and then the final frame for index 4, sleeping
	 * 500 ms before each, so one pass takes at least 2.5 seconds.
	 */
	class SendAllRunnable implements Runnable {
		private SendAllRunnable() {
		}

		@Override
		public void run() {
			// The flag check and set are two steps, and the flag is cleared only after the loop
			// ends.
			if (!MainActivity.this.sendingRunning) {
				MainActivity.this.sendingRunning = true;

				// a failed step is retried with the same index
				int i = 0;
				while (i < 5) {
					try {
						Thread.sleep(500L);
						MainActivity.this.sendInflatCommand(i);
						++i;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				MainActivity.this.sendingRunning = false;
			}

		}
	}

	/**
	 * View references for one wheel: redLayout, the texts and lowPowerImage come from the wheel
	 * frame, while tireImage and middleImage come from the car model.
	 */
	private static class WheelHolder {
		private LinearLayout redLayout;
		private TextView pressText;
		private TextView pressUnitText;
		private TextView tempText;
		private TextView tempUnitText;
		private ImageView tireImage;
		private ImageView middleImage;
		private ImageView lowPowerImage;
	}
}
