package net.galravan.reader;

import android.content.Context;

import java.util.HashMap;

public class ReaderController {
	public enum ReaderControllerState{
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING
	}
	public enum DecodeResult{
		DECODE_SUCCESS,
		DECODE_SWIPE_FAIL,
		DECODE_CRC_ERROR,
		DECODE_COMM_ERROR,
		DECODE_UNKNOWN_ERROR
	}
	private ReaderDriver driver;
	public ReaderController (Context cx, ReaderStateChangedListener listener) {
		driver = new ReaderDriver (cx, listener);
	}
	/**
	 * Get the KSN of the reader. A reader must be in IDLE state
	 * to perform this task.
	 */
	public void getReaderKsn () {
		if (driver.getState() !=
            ReaderControllerState.STATE_IDLE) {
			throw new IllegalStateException ("readerController is not in IDLE state");
		}
		driver.getKsn();
	}
	/**
	 * Start reading a card. A reader must be in IDLE state to perform
	 * this task.  
	 */
	public void startReader () {
		if (driver.getState() !=
            ReaderControllerState.STATE_IDLE) {
			throw new IllegalStateException ("ReaderController is not in IDLE state");
		}
		driver.start ();
	}
	/**
	 * Stop the reader. A reader must not be in IDLE state to perform
	 * this task.  
	 */
	public void stopReader () {
		if (driver.getState() ==
            ReaderControllerState.STATE_IDLE) {
			throw new IllegalStateException ("ReaderController is not running, still in IDLE state");
		}
		driver.stop ();
	}
	public void deleteReader () {
		driver.delete ();
	}
	public ReaderControllerState getReaderState () {
		return driver.getState();
	}
	public boolean isDevicePresent () {
		return driver.isDevicePresent();
	}
	public boolean detectDeviceChange () {
		return driver.isDetectDeviceChange();
	}
	public void setDetectDeviceChange (boolean detectDeviceChange) {
		driver.setDetectDeviceChange(detectDeviceChange);
	}
	public String getReaderAPIVersion () {
		return "2.1.0";
	}
	public void setMaxVolume (int maxVolume) {
		driver.setMaxVolume(maxVolume);
	}
	public void setNeedLowVolume (boolean needLowVolume) {
		driver.setNeedLowVolume(needLowVolume);
	}
	public void setIsTaxiPass (boolean isTaxiPass) {
	    driver.setIsTaxiPass(isTaxiPass);
	}
	public interface ReaderStateChangedListener {
		// Called when the plugin cannot detect a present device
		public void onNoDeviceDetected ();		
		public void onWaitingForCardSwipe ();
		public void onDecodingStart ();
		public void onDecodeError (DecodeResult error);
		public void onDecodeCompleted (
                HashMap <String,String>
                decodedData);
		/**
		 * Report current operation has been interrupted.
		 */
		public void onInterrupted ();
		/**
		 * Report that an error happened.
		 * @param message
		 * 			a description of the error condition
		 */
		public void onError (String message);
		public void onWaitingForDevice ();
		public void onDevicePlugged ();
		public void onDeviceUnplugged ();
		public void onTimeout ();
		public void onCardSwipeDetected ();
		public void onGetKsnCompleted (String ksn);
	}
}
