/*
 * Bridges a USB serial device, driven through the FTDI D2xx library, to the app. connect opens the
 * device, configures it at 9600 baud and starts a ReadThread that polls the receive queue every 50
 * ms and forwards each chunk as a local broadcast. connectionState and the matching connected or
 * disconnected broadcasts report link status. The shared running flag links close() and
 * ReadThread: close clears it, waits one poll period, then closes and drops the device. Clients
 * bind through LocalBinder, and unbinding closes the port; the service also writes bytes and plays
 * warnings.
 */
package com.tl.tpms.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Trace;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;
import com.tl.tpms.protocol.WarningPlayer;

public class UartService extends Service {
	// Log
	private final static String simpleName = UartService.class.getSimpleName();

	// Member fields
	private static long startTime = 0;

	/**
	 * Static, and assigned only by initialize; connect uses it to open devices, and the mode 1
	 * path calls initialize itself first.
	 */
	public static D2xxManager ftdiManager = null;

	/**
	 * Read by ReadThread on every pass; close() closes it and sets it to null.
	 */
	FT_Device ftDevice;

	private ReadThread readThread;
	private WarningPlayer monitor;
	/**
	 * Set true by ReadThread.run and false by close() and by connect before it opens a device;
	 * ReadThread loops while it is true.
	 */
	boolean running = false;// 判断串口线程是否启动
	private final IBinder binder = new LocalBinder();

	/**
	 * Set to 0 on disconnect and 2 on open, always next to the matching broadcast.
	 */
	public int connectionState = 0;

	private void sendActionBroadcast(String action) {

		final Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	/**
	 * Receivers read the bytes from the extra stored under the fixed key below.
	 */
	private void sendBroadcastWithData(String action, byte[] rxValue) {

		final Intent intent = new Intent(action);
		intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", rxValue);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	/***
	 * 停止串口线程，关闭串口
	 */
	public void close() {
		Logger.logError(simpleName + " close");
		running = false;

		try {
			// Waits one ReadThread poll period so the loop sees running == false and stops. A pass
			// still under way keeps its own reference to the device closed and nulled here.
			Thread.sleep(50);
			// A device that is present but not open stays assigned, and no disconnected broadcast
			// is sent.
			if (ftDevice != null) {
				if (ftDevice.isOpen()) {
					connectionState = 0;
					sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
					ftDevice.close();
					ftDevice = null;
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();

		}

	}
	/***
	 * 开启串口
	 */
	public boolean connect(UsbDevice device,int mode) {
		// Mode 0 with an open device only reports connected again and returns false, so no second
		// ReadThread starts. Mode 1 with an open device closes it, reinitializes the manager,
		// reopens and starts a fresh thread. Otherwise a device is opened only if the field is
		// null; a held but closed device is left alone.
		Logger.logError(simpleName + "connect mFtDev = " + ftDevice);
		boolean readThreadGoing = true;
		if (ftDevice != null && ftDevice.isOpen() && mode == 0) {
			connectionState = 2;
			sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
			readThreadGoing = false;
		} else if (ftDevice != null && ftDevice.isOpen() && mode == 1) {
			close();
			initialize();
			ftDevice = ftdiManager.openByUsbDevice(this.getBaseContext(), device);
			// configure sets no flow control whatever its last argument is.
			configure(9600,(byte) 8, (byte) 1, (byte) 0, (byte) 1);
			connectionState = 2;
			sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
			readThread = new ReadThread();
			readThread.start();
		} else {
			// Stops any running ReadThread, so the later !running check lets a new thread start.
			running = false;
			try {
				Thread.sleep(50);
				if (ftDevice == null) {
					Logger.logError(simpleName + " mFtDev is null ");
					int devCount = ftdiManager
							.createDeviceInfoList(this.getBaseContext());
					Log.d(simpleName, "i =  " + devCount);
					// The count is the number of attached devices the library lists; with zero,
					// nothing opens and no broadcast is sent.
					if (devCount > 0) {
						ftDevice = ftdiManager.openByUsbDevice(
								this.getBaseContext(), device);
						connectionState = 2;
						sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
						configure(9600,(byte) 8, (byte) 1, (byte) 0, (byte) 1);
						if (!running) {
							readThread = new ReadThread();
							readThread.start();
						}
					}
				}
			} catch (InterruptedException e) {

				do {
					ftDevice = ftdiManager.openByUsbDevice(
							this.getBaseContext(), device);
				} while (!ftDevice.isOpen());
				connectionState = 2;
				sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
				configure(9600,(byte) 8, (byte) 1, (byte) 0, (byte) 1);

				if (!running) {
					readThread = new ReadThread();
					readThread.start();
					connectionState = 0;
					sendActionBroadcast("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
					Toast.makeText(this.getBaseContext(), "Open device NG!",
							Toast.LENGTH_LONG).show();
					readThreadGoing = false;

				}
			}
		}
		return readThreadGoing;
	}

	/**
	 * Returns false when the manager can't be obtained, leaving ftdiManager as it was.
	 */
	public boolean initialize() {

		try {
			ftdiManager = D2xxManager.getInstance(this.getBaseContext());

		} catch (D2xxManager.D2xxException ex) {
			Trace.beginSection("initialize");
			Logger.logError("localD2xxException");
			return false;
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logError(simpleName + " onUnbind");
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.logError(simpleName + " onRebind");
		super.onRebind(intent);
	}

	void configure(int baudRate, byte dataBits, byte stopBits, byte parity,
			byte flowControl) {
		if (ftDevice == null)
			return;

		// Mask 0 and mode 0 reset the chip to plain serial mode before the baud rate is set.
		ftDevice.setBitMode((byte) 0, (byte) 0);
		ftDevice.setBaudRate(baudRate);

		// Data characteristics are only set when data bits, stop bits and parity are all out of range
		switch (dataBits) {
		case 7:
		case 8:
			break;
		default:
			switch (stopBits) {
			case 1:
			case 2:
				break;
			default:
				switch (parity) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					break;
				default:
					ftDevice.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);
					break;
				}
				break;
			}
			break;
		}

		// Flow control 0 turns it off; 0x11 and 0x13 are the XON and XOFF characters, which are
		// unused while it is off.
		ftDevice.setFlowControl((short) 0,
				(byte) 0x11, (byte) 0x13);
	}
	
	/**
	 * The player is created on the first warning and reused after that.
	 */
	public void startMonitor(int position, int reason) {
		if (monitor == null) {
			monitor = new WarningPlayer(this);
		}
		monitor.playWarning(position, reason);
	}
	
	public void stopMonitor() {
		if (monitor != null) {
			monitor.stop();
		}
	}
	
	/**
	 * Hands in-process clients the running service instance.
	 */
	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	/**
	 * Returns true only when the device is open and value is non-empty; an empty array writes
	 * nothing. The count returned by write is not checked.
	 */
	public boolean writeData(byte[] value, int process) {
		boolean mark = false;
		PreferenceUtil.logBytes("writeRXCharacteristic : process is " + process, value);
		if (ftDevice == null){
			Logger.logError(simpleName + " mFtDev is null");
		}
		else if (!ftDevice.isOpen()){
			Logger.logError(simpleName + " mFtDev is ont open");
		}
		else if(value.length>0) {
			if (process == 1) {
				// 记录开始充气时间
				PreferenceUtil.putPref(this, "inflat_time",
						System.currentTimeMillis());
			}
			ftDevice.write(value, value.length);
			mark = true;
		}
		return mark;
	}

	
	class ReadThread extends Thread {

		/**
		 * The cap per pass; bytes beyond it wait for the next pass. For example, 700 queued bytes
		 * give 512 now and 188 about 50 ms later.
		 */
		private final int bufferSize = 512;

		public void run() {
			int readCount;

			// running becomes true only once the thread is actually executing.
			running = true;
			while (running) {
				try {
					Thread.sleep(50);
					// close() may null the field meanwhile, so each pass keeps its own reference.
					FT_Device device = ftDevice;
					readCount = device != null ? device.getQueueStatus() : 0;

					if (readCount > 0) {
						if (readCount > bufferSize) {
							readCount = bufferSize;
						}
						byte[] readBytes = new byte[readCount];
						device.read(readBytes, readCount);
						PreferenceUtil.logBytes("ReadThread", readBytes);
						// Each chunk is one broadcast, and chunk edges follow poll timing, so
						// receivers get raw slices of the stream rather than whole messages.
						sendBroadcastWithData("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE",
								readBytes);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
