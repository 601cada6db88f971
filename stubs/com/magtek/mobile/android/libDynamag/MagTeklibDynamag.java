package com.magtek.mobile.android.libDynamag;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;

/**
 * Stand-in for the MagTek Dynamag USB reader library (no registry serves it). It has no USB
 * driver: openDevice reports a failed connection (message 4, value 1) to the handler when no
 * reader is attached. It does parse card data handed to setCardData as raw ISO track text
 * (%track1? ;track2? ;track3?) and gives the tracks, masked copies and a decode status
 * ("000000": each of the three tracks read, "01" for a missing one).
 */
public class MagTeklibDynamag {
	private static final int STATUS_CONNECTED = 4;
	private static final int CONNECTED_FAIL = 1;

	private final Context context;
	private final Handler handler;
	private boolean connected;
	private String track1 = "";
	private String track2 = "";
	private String track3 = "";

	public MagTeklibDynamag(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void openDevice() {
		UsbManager usb = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
		boolean attached = usb != null && usb.getDeviceList() != null && !usb.getDeviceList().isEmpty();
		// without the vendor's driver no attached reader can be opened either
		connected = false;
		if (handler != null) {
			handler.obtainMessage(STATUS_CONNECTED, Integer.valueOf(CONNECTED_FAIL)).sendToTarget();
		}
		if (attached) {
			android.util.Log.w("MagTeklibDynamag", "USB device attached but no Dynamag driver");
		}
	}

	public void closeDevice() {
		connected = false;
	}

	public boolean isDeviceConnected() {
		return connected;
	}

	public void clearCardData() {
		track1 = "";
		track2 = "";
		track3 = "";
	}

	public void setCardData(String data) {
		clearCardData();
		if (data == null) return;
		int i1 = data.indexOf('%');
		if (i1 >= 0) {
			int e = data.indexOf('?', i1);
			track1 = e > i1 ? data.substring(i1 + 1, e) : "";
		}
		int i2 = data.indexOf(';');
		if (i2 >= 0) {
			int e = data.indexOf('?', i2);
			track2 = e > i2 ? data.substring(i2 + 1, e) : "";
			int i3 = e > 0 ? data.indexOf(';', e) : -1;
			if (i3 >= 0) {
				int e3 = data.indexOf('?', i3);
				track3 = e3 > i3 ? data.substring(i3 + 1, e3) : "";
			}
		}
	}

	public String getTrack1() {
		return track1;
	}

	public String getTrack2() {
		return track2;
	}

	public String getTrack3() {
		return track3;
	}

	/** The PAN shows its first 4 and last 4 digits; the rest of the track is kept. */
	private static String mask(String track) {
		StringBuilder sb = new StringBuilder(track);
		int start = track.startsWith("B") ? 1 : 0;
		int end = start;
		while (end < sb.length() && Character.isDigit(sb.charAt(end))) end++;
		for (int i = start + 4; i < end - 4; i++) sb.setCharAt(i, '0');
		return sb.toString();
	}

	public String getTrack1Masked() {
		return mask(track1);
	}

	public String getTrack2Masked() {
		return mask(track2);
	}

	public String getTrack3Masked() {
		return mask(track3);
	}

	public String getTrackDecodeStatus() {
		return (track1.isEmpty() ? "01" : "00") + (track2.isEmpty() ? "01" : "00") + (track3.isEmpty() ? "01" : "00");
	}

	public String getSDKVersion() {
		return "stand-in";
	}

	/** Track data handed in here is clear text, so nothing is encrypted. */
	public String getEncryptionStatus() {
		return "0000";
	}

	public String getDeviceSerial() {
		return "";
	}

	public String getKSN() {
		return "";
	}

	public String getMagnePrintStatus() {
		return "";
	}

	public String getMagnePrint() {
		return "";
	}
}
