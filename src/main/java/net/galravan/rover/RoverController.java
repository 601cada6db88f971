/*
 * A thin front for a RoverDriver: the constructor builds the driver from the Android context and
 * the listener, and every public method passes straight through to it. No state is checked here
 * before start, stop or delete, so any ordering rules are left to the driver. Results and device
 * events come back through the RoverStateChangedListener callbacks rather than through return
 * values.
 */
package net.galravan.rover;

import android.content.Context;

public class RoverController {
	public enum RoverControllerState{
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDINGCARD,
		STATE_RECORDINGPIN,
		STATE_RECORDINGEPB,
		STATE_DECODINGCARD,
		STATE_DECODINGPIN,
		STATE_DECODINGEPB
	}
	public enum TransactionType{
		SWIPED_TRANSACTION,
		PINNED_TRANSACTION
	}
	private RoverDriver driver;
	/**
	 * The listener is handed to the driver here and cannot be replaced later, so a new controller
	 * is needed to send events to a different listener.
	 */
	public RoverController (Context cx, RoverStateChangedListener listener) {
		driver = new RoverDriver (cx, listener);
	}
	/**
	 * Start reading a card.
	 */
	public void startRover (TransactionType transType) {
		// The transaction type only decides how the driver runs; whether a swipe or a PIN entry
		// follows is reported through the listener.
		driver.start (transType);
	}
	/**
	 * Stop the rover.
	 */
	public void stopRover () {
		driver.stop ();
	}
	public void deleteRover () {
		driver.delete ();
	}
	public RoverControllerState getRoverState () {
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
	/**
	 * Callbacks fired by the driver for device, button, card and PIN events.
	 */
	public interface RoverStateChangedListener {
		// Called when the plugin cannot detect a present device
		public void onNoDeviceDetected ();
		public void onDeviceUnplugged ();
		public void onDevicePlugged ();

		public void onInterrupted ();
		public void onError (String message);
		
		public void onWaitingForDevice ();
		public void onWaitingForCardSwipe ();
		
		public void onDecodingCardData ();
		public void onDecodingEPBData ();

		public void onCancelButtonPressed ();
		public void onEnterButtonPressed ();
		public void onBackButtonPressed ();
		public void onPinButtonPressed ();

		/**
		 * Carries every decoded field in a single call.
		 */
		public void onCardDecodeCompleted (
				TransactionType transactionType,
				String track1, 
				String track2, 
				String track3,
				String rover,
				String cardholderFirstName,
				String cardholderLastName,
				String cardholderType,
				String passengerId,
				String HCELString);
		public void onEPBDecodeCompleted (String ksn,
				 String epb);
		
		public void onTimeout ();
	}
}
