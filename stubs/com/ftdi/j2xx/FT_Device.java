/*
 * Stand-in for FTDI's D2XX device handle (see D2xxManager). It answers nothing by itself: it keeps
 * what the app writes and serves, through getQueueStatus and read, only the bytes queued on it as
 * received from the receiver. Closed, it reads and writes nothing.
 */
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class FT_Device {
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private byte[] received = new byte[0];
	private boolean open = true;

	FT_Device() {
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void close() {
		open = false;
		received = new byte[0];
	}

	/**
	 * setBitMode, setBaudRate, setDataCharacteristics and setFlowControl do nothing in this stub,
	 * while in FTDI's D2XX they configure the chip's line settings.
	 */
	public void setBitMode(byte mask, byte mode) {
	}

	public void setBaudRate(int baudRate) {
	}

	public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
	}

	public void setFlowControl(short flowControl, byte xon, byte xoff) {
	}

	public synchronized int write(byte[] data, int length) {
		if (!open) {
			return 0;
		}
		written.write(data, 0, length);
		return length;
	}

	/** How many received bytes wait to be read. */
	public synchronized int getQueueStatus() {
		return open ? received.length : 0;
	}

	public synchronized int read(byte[] data, int length) {
		int count = Math.min(length, getQueueStatus());
		System.arraycopy(received, 0, data, 0, count);
		received = Arrays.copyOfRange(received, count, received.length);
		return count;
	}

	/** The way in: bytes the receiver sends to the app. */
	public synchronized void queueReceived(byte[] data) {
		if (open) {
			int start = received.length;
			received = Arrays.copyOf(received, start + data.length);
			System.arraycopy(data, 0, received, start, data.length);
		}
	}

	/** The way out: every byte the app has written, in order. */
	public synchronized byte[] getWritten() {
		return written.toByteArray();
	}
}
