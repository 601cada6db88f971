package jp.co.dradania.vx.framework.device;

/**
 * This object is registered with DeviceCommon as the event receiver only while setCallback has
 * been given a non-null callback.
 */
public class IButton implements DeviceCommon.DeviceCommonCallback {
	private DeviceCommon DevCom;
	/**
	 * 0 means not open; 1 is set only after a successful open and cleared only by a successful
	 * close.
	 */
	private int DevComFlag;
	private StatCallback mStCB;
	
	/** communication command definition */
	private final static int DEVICE_CMD_OPEN			= 1;
	private final static int DEVICE_CMD_CLOSE			= 2;
	private final static int DEVICE_CMD_READ			= 3;
	
	/** read data size */
	public final static int IBUTTON_LEN_DATA			= 9;
	
	/** switch data: off */
	public final static int IBUTTON_DATA_OFF             = 0;
	/** switch data: on */
	public final static int IBUTTON_DATA_ON              = 1;
	
	/** Open mode: Shared open */
	public static final int OPENMODE_COMMON		= 1;
	/** Open mode : Exclusive open */
	public static final int OPENMODE_EXCLUSIVE	= 2;
	
	/** Host name: local device (Default) */
	public static final String DEVICE_HOST_LOCALHOST	= "localhost";
	
	/** Response result */
	public class Response {
		/** success */
		public static final int SUCCESS				  = 0;
		/** parameter error */
		public static final int ERR_PARAMETER         = -1;
		/** Device not opened */
		public static final int ERR_NOTOPEN           = -2;
		/** Device already open */
		public static final int ERR_OPENCONFLICT      = -3;
		/** service not running */
		public static final int ERR_SERVICE_NOTRUNNING	    = -4;
		/** error in communication with service */
		public static final int ERR_SERVICE_CONNECTION      = -5;
		/** board not running */
		public static final int ERR_BOARD_NOTRUNNING	    = -6;
		/** error in communication with board */
		public static final int ERR_BOARD_CONNECTION        = -7;
		/** Power Failure Status */
		public static final int ERR_POWER_FAILURE           = -8;
		/** timeout */
		public static final int ERR_TIMEOUT                 = -9;
	}
	
	/** Interface passing status events and data received from iButton */
	public interface StatCallback {
		/** switch status and data are passed from iButton */
		/**
		 * @param sw switch status
		 * <ul>
		 * <li>true:on(ON)</li>
		 * <li>false:off(OFF)</li>
		 * </ul>
		 * @param data received data
		 */
		public void onChangeIbutton(boolean sw, byte[] data);
	}
	
	/** Receives status events from the device and forwards them to the callback */
	/**
	 * @param sender event source
	 * @param data received data
	 */
	@Override
	public void onDeviceCommonEvent(DeviceCommon sender, byte[] data) {
		if (null != mStCB) {
			boolean sw = false;
			if (null != data)
			{
				// Bit 0 of the first byte is the switch state, e.g. data[0] = 0x03 reports on and
				// 0x02 reports off. With null data the switch is reported off and null is passed
				// on.
				if (0x00000001 == (0x00000001 & data[0])) sw = true;
			}
			// notify application of data received in iButton
			mStCB.onChangeIbutton(sw, data);
		}
	}
	
	/**
	 * Constructor
	 */
	public IButton() {
		ibinit();
		DevCom = new DeviceCommon();
	}
	
	private int ibinit() {
		DevComFlag = 0;
		mStCB = null;
		return Response.SUCCESS;
	}
	
	/**
	 * Closed
	 */
	/*
	 * @see jp.co.dradania.vx.framework.device.DeviceCommon#close
	 * @return Response result
	 * <ul>
	 * <li>-2 : device is not opened.</li>
	 * </ul>
	 */
	public int close() {
		if (0 == DevComFlag)	return Response.ERR_NOTOPEN;
		int rsp = DevCom.close(DEVICE_CMD_CLOSE);
		// The open flag and the callback are cleared only when the close succeeds; after a failure
		// the device still counts as open.
		if (Response.SUCCESS == rsp)	ibinit();
		return rsp;
	}
	/*
	 * Reads data sent from iButton
	 */
	/**
	 * @param data receives IBUTTON_LEN_DATA bytes; bit 0 of byte 0 is the switch state
	 * @param sw receives the switch state
	 * <ul>
	 * <li>false:off(OFF)</li>
	 * <li>true:on(ON)</li>
	 * </ul>
	 * @return Response result
	 */
	public int readData(byte[] data, boolean[] sw) {
		int rsp;

		if (0 == DevComFlag)	return Response.ERR_NOTOPEN;

		byte[] sdata = new byte[64];
		byte[] rdata = new byte[64];

		// The send buffer carries no payload; its length is given as 0.
		rsp = DevCom.ioctl(DEVICE_CMD_READ, sdata, 0 , rdata);

		if(Response.SUCCESS != rsp){
			// sw[0] is written even on failure, so sw needs at least one element whatever the
			// result.
			sw[0] = false;
			return rsp;
		}
		if (0 == (0x00000001 & rdata[0])) {
			sw[0] = false;
		} else {
			sw[0] = true;
		}
		// Only the first IBUTTON_LEN_DATA (9) bytes are copied, byte 0 included, so data needs at
		// least 9 elements.
		for (int i = 0; i < IBUTTON_LEN_DATA; i++) {
			data[i] = rdata[i];
		}
		
		return Response.SUCCESS;
	}
	
	/**
	 * Open
	 */
	/*
	 * @see jp.co.dradania.vx.framework.device.DeviceCommon#open
	 * @return Response result
	 * <ul>
	 * <li>-3 : device is already open.</li>
	 * </ul>
	 */
	public int open(int openMode, String hostName) {
		
		// hostName is not passed on; the device is opened with a null host whatever the caller
		// gives.
		int rsp = DevCom.open (1, 4, 4, 1, openMode, null);
		if (Response.SUCCESS == rsp) DevComFlag = 1;
		
		return rsp;
	}
	
	/**
	 * Sets the status event notification destination (callback object) for the iButton device.
	 */
	/*
	 * @see jp.co.dradania.vx.framework.device.DeviceCommon#setEventCallback
	 * To stop event notification, specify null for the callback object argument.
	 */
	/**
	 * @param callback StatCallback
	 * @return Response result
	 */
	public int setCallback(StatCallback callback) {
		// The callback is stored before registering, so it stays set even if the registration
		// fails.
		mStCB = callback;
		int rsp = Response.SUCCESS;
		if (null != DevCom) {
			if (null != callback) {
				rsp = DevCom.setEventCallback(this);
				
			} else {
				rsp = DevCom.setEventCallback(null);
			}
		}
		return rsp;
	}

}
