package com.zenvatix.siobase.components.devices;

import android.util.Log;

import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A configured device slot (printer, display, drawer, scanner, scale, card readers, ...): the model
 * picked from the device catalogue (its commands and connection kind), the port and its line
 * settings, and the printing options. It also owns the port: serial and USB ports go through
 * compliant.api.serialDevice on the device file named by the port setting, network ports are a
 * TCP socket to the "host:port" of the setting, and Bluetooth goes through BluetoothPort.
 * Internal devices (the terminal's own hardware) are driven by the subclasses.
 */
public abstract class gsBaseDevice {

	private static final String TAG = "gsBaseDevice";

	/** Text read by InitAsync, one call per reading (a line, or what came before a pause). */
	public interface OnSerialReceiverListener {
		void onSerialReceived(String CADENA);
	}

	/** Told after SendText has written its data (mustClose decides if the port is closed) and when the port closes. */
	public interface OnClosedEventListener {
		void onClosed();

		boolean mustClose();
	}

	/** A network connect may take this long (ms). */
	protected static final int NETWORK_TIMEOUT = 5000;
	/** ReceiveText waits this long for the first reply byte (ms). */
	protected static final int RECEIVE_TIMEOUT = 2000;
	/** A reply is complete after this long without a new byte (ms). */
	protected static final int RECEIVE_GAP = 150;

	private gsDeviceModel deviceModel;
	private String deviceName;
	private pEnum.DeviceKindEnum deviceKind;

	private String port = "";
	private pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
	private pEnum.SerialPortParityEnum portParity = pEnum.SerialPortParityEnum.prt_None;
	private pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
	private pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_1;
	private pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
	private boolean portStatus = false;
	private boolean portDrawer = false;

	private boolean printCabecera = true;
	private boolean printPie = true;
	private boolean graphicPrint = false;
	private int graphicWidth = 0;
	private boolean isBluetooth21AndUp = true;

	protected gsDeviceCommand COMMAND_INITIALIZE;
	protected gsDeviceCommand COMMAND_DEFAULTPORT;
	protected gsDeviceCommand COMMAND_DEFAULTSPEED;
	protected gsDeviceCommand COMMAND_DEFAULTBITS;
	protected gsDeviceCommand COMMAND_DEFAULTSTOPBITS;
	protected gsDeviceCommand COMMAND_DEFAULTPARITY;

	private serialDevice serialPort;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean portOpened = false;

	private OnSerialReceiverListener onSerialReceiverListener;
	private OnClosedEventListener onClosedEventListener;
	private Thread asyncReader;
	private volatile boolean asyncRunning = false;

	public gsBaseDevice() {
	}

	/** A copy of other's settings and model; the port itself is not shared. */
	public gsBaseDevice(gsBaseDevice other) {
		this();
		if (other != null) {
			this.deviceKind = other.deviceKind;
			this.deviceName = other.deviceName;
			this.port = other.port;
			this.portSpeed = other.portSpeed;
			this.portParity = other.portParity;
			this.portBits = other.portBits;
			this.portStopBits = other.portStopBits;
			this.portProtocol = other.portProtocol;
			this.portStatus = other.portStatus;
			this.portDrawer = other.portDrawer;
			this.printCabecera = other.printCabecera;
			this.printPie = other.printPie;
			this.graphicPrint = other.graphicPrint;
			this.graphicWidth = other.graphicWidth;
			this.isBluetooth21AndUp = other.isBluetooth21AndUp;
			setDeviceModel(other.deviceModel);
		}
	}

	/** The device card's test command; the kinds that have one override it. */
	public int Command_Test() {
		return 0;
	}

	/** Picks the model's commands that every kind shares; subclasses add their own. */
	protected void Cache_Commands() {
		COMMAND_INITIALIZE = null;
		COMMAND_DEFAULTPORT = null;
		COMMAND_DEFAULTSPEED = null;
		COMMAND_DEFAULTBITS = null;
		COMMAND_DEFAULTSTOPBITS = null;
		COMMAND_DEFAULTPARITY = null;
		for (gsDeviceCommand gsDC : getDeviceModel().getDeviceCommands().getCommands()) {
			if ("INITIALIZE".equals(gsDC.getCommand())) COMMAND_INITIALIZE = gsDC;
			if ("DEFAULTPORT".equals(gsDC.getCommand())) COMMAND_DEFAULTPORT = gsDC;
			if ("DEFAULTSPEED".equals(gsDC.getCommand())) COMMAND_DEFAULTSPEED = gsDC;
			if ("DEFAULTBITS".equals(gsDC.getCommand())) COMMAND_DEFAULTBITS = gsDC;
			if ("DEFAULTSTOPBITS".equals(gsDC.getCommand())) COMMAND_DEFAULTSTOPBITS = gsDC;
			if ("DEFAULTPARITY".equals(gsDC.getCommand())) COMMAND_DEFAULTPARITY = gsDC;
		}
	}

	// ------------------------------------------------------------------ model, kind and name

	public gsDeviceModel getDeviceModel() {
		return deviceModel;
	}

	/** Takes the model and caches its commands; null leaves the device without a model. */
	public void setDeviceModel(gsDeviceModel model) {
		this.deviceModel = model;
		if (model != null) {
			this.deviceName = model.getDeviceCode();
			if (model.getDeviceCommands() == null) {
				model.LoadCommands();
			}
			Cache_Commands();
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	/** The model code; the model is looked up in the catalogue of the device's kind. */
	public void setDeviceName(String name) {
		this.deviceName = name;
		gsDeviceModels models = ModelsOfKind(deviceKind);
		gsDeviceModel model = null;
		if (models != null && models.getModels() != null && name != null) {
			model = models.GetModelByCode(name);
		}
		this.deviceModel = null;
		setDeviceModel(model);
		this.deviceName = name;
	}

	public pEnum.DeviceKindEnum getDeviceKind() {
		return deviceKind;
	}

	public void setDeviceKind(pEnum.DeviceKindEnum kind) {
		this.deviceKind = kind;
	}

	private static gsDeviceModels ModelsOfKind(pEnum.DeviceKindEnum kind) {
		if (kind == null) return null;
		switch (kind) {
			case PRT: return gsCore.DeviceModels_PRINTER;
			case VFD: return gsCore.DeviceModels_VFD;
			case DRA: return gsCore.DeviceModels_CASHDRAWER;
			case SCN: return gsCore.DeviceModels_SCANNER;
			case TEF: return gsCore.DeviceModels_TEF;
			case SCA: return gsCore.DeviceModels_SCALE;
			case WAN: return gsCore.DeviceModels_WAND;
			case NNO: return gsCore.DeviceModels_NANO;
			case PRX: return gsCore.DeviceModels_PROXIMITY;
			case VMA: return gsCore.DeviceModels_VMACHINE;
			default: return null;
		}
	}

	/** How the model is connected; null without a model. */
	public pEnum.DeviceConnectionKindEnum getConnectionKind() {
		return deviceModel == null ? null : deviceModel.getDeviceModelConnectionKind();
	}

	// ------------------------------------------------------------------ port settings

	public String getPort() { return port; }
	public void setPort(String value) { port = value; }
	public pEnum.SerialPortSpeedEnum getPortSpeed() { return portSpeed; }
	public void setPortSpeed(pEnum.SerialPortSpeedEnum value) { portSpeed = value; }
	public pEnum.SerialPortParityEnum getPortParity() { return portParity; }
	public void setPortParity(pEnum.SerialPortParityEnum value) { portParity = value; }
	public pEnum.SerialPortBitsEnum getPortBits() { return portBits; }
	public void setPortBits(pEnum.SerialPortBitsEnum value) { portBits = value; }
	public pEnum.SerialPortStopBitsEnum getPortStopBits() { return portStopBits; }
	public void setPortStopBits(pEnum.SerialPortStopBitsEnum value) { portStopBits = value; }
	public pEnum.SerialPortProtocolEnum getPortProtocol() { return portProtocol; }
	public void setPortProtocol(pEnum.SerialPortProtocolEnum value) { portProtocol = value; }
	public boolean getPortStatus() { return portStatus; }
	public void setPortStatus(boolean value) { portStatus = value; }
	public boolean getPortDrawer() { return portDrawer; }
	public void setPortDrawer(boolean value) { portDrawer = value; }

	public boolean getPrintCabecera() { return printCabecera; }
	public void setPrintCabecera(boolean value) { printCabecera = value; }
	public boolean getPrintPie() { return printPie; }
	public void setPrintPie(boolean value) { printPie = value; }
	public boolean getGraphicPrint() { return graphicPrint; }
	public void setGraphicPrint(boolean value) { graphicPrint = value; }
	public int getGraphicWidth() { return graphicWidth; }
	public void setGraphicWidth(int value) { graphicWidth = value; }
	public boolean getIsBluetooth21AndUp() { return isBluetooth21AndUp; }
	public void setIsBluetooth21AndUp(boolean value) { isBluetooth21AndUp = value; }

	/** The model's suggested settings (null when the model has none). */
	public String GetDefaultPort() { return valueOf(COMMAND_DEFAULTPORT); }
	public String GetDefaultSpeed() { return valueOf(COMMAND_DEFAULTSPEED); }
	public String GetDefaultBits() { return valueOf(COMMAND_DEFAULTBITS); }
	public String GetDefaultStopBits() { return valueOf(COMMAND_DEFAULTSTOPBITS); }
	public String GetDefaultParity() { return valueOf(COMMAND_DEFAULTPARITY); }

	private static String valueOf(gsDeviceCommand command) {
		return command == null ? null : command.getValue();
	}

	/** Charset that text for the device is encoded in (displays choose theirs by region). */
	protected String getTranslationPage() {
		return "ISO8859-1";
	}

	/**
	 * The port as the print engine addresses it: "tcp://host:port" for network devices,
	 * "btp://address" for Bluetooth, "int://" for the built-in hardware, else the port as set
	 * (a serial or USB device path).
	 */
	public String getResolvedPort() {
		pEnum.DeviceConnectionKindEnum kind = getConnectionKind();
		String p = port == null ? "" : port;
		if (kind == null) return p;
		switch (kind) {
			case Network:
				return p.regionMatches(true, 0, "tcp://", 0, 6) || p.regionMatches(true, 0, "lpr://", 0, 6) ? p : "tcp://" + p;
			case Bluetooth:
				return p.regionMatches(true, 0, "btp://", 0, 6) ? p : "btp://" + p;
			case Internal:
				return "int://";
			default:
				return p;
		}
	}

	// ------------------------------------------------------------------ the port

	/** Builds the port object for serial and USB devices (nothing is sent yet): 0, or -1 when it fails. */
	public int CreatePort() {
		pEnum.DeviceConnectionKindEnum kind = getConnectionKind();
		if (kind == null) return -1;
		if (serialPort != null) return 0;
		switch (kind) {
			case Serial:
			case USB:
			case Paralel:
				try {
					serialPort = new serialDevice(pCompliant.getDeviceIdentifier(), new File(port),
							BaudRate(portSpeed), portBits, portParity, portStopBits, portProtocol);
				} catch (Exception e) {
					Log.e(TAG, "CreatePort " + port + ": " + e);
					serialPort = null;
					return -1;
				}
				break;
			default:
				break;
		}
		return 0;
	}

	/** Opens the port (creating it when needed): 0 when it is open, else -1; getPortOpened tells it too. */
	public int OpenPort() {
		if (portOpened) return 0;
		pEnum.DeviceConnectionKindEnum kind = getConnectionKind();
		if (kind == null) return -1;
		switch (kind) {
			case Serial:
			case USB:
			case Paralel:
				CreatePort();
				if (serialPort != null && serialPort.open()) {
					inputStream = serialPort.getInputStream();
					outputStream = serialPort.getOutputStream();
					portOpened = outputStream != null;
				}
				break;
			case Network:
				try {
					String[] hp = HostAndPort(port);
					socket = new Socket();
					socket.connect(new InetSocketAddress(hp[0], Integer.parseInt(hp[1])), NETWORK_TIMEOUT);
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					portOpened = true;
				} catch (Exception e) {
					Log.e(TAG, "OpenPort " + port + ": " + e);
					CloseSocket();
				}
				break;
			default:
				break;
		}
		return portOpened ? 0 : -1;
	}

	public boolean getPortOpened() {
		return portOpened;
	}

	public void ClosePort() {
		if (serialPort != null) {
			serialPort.close();
		}
		CloseSocket();
		inputStream = null;
		outputStream = null;
		portOpened = false;
		// a job the print queue left to its own sender (a fiscal box's transmission) ends here
		OnClosedEventListener listener = onClosedEventListener;
		if (listener != null) listener.onClosed();
	}

	/** Drops the port object, so the next OpenPort builds a new one. */
	public void DisposePort() {
		if (portOpened) ClosePort();
		serialPort = null;
	}

	private void CloseSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			socket = null;
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public boolean refreshOutputStream() {
		return serialPort != null && serialPort.refreshOutputStream();
	}

	/** Waits until the port may be written to (only some hardware waits). */
	public boolean waitForCTS() {
		return serialPort == null || serialPort.waitForCTS();
	}

	/** "host:port" (a "tcp://" prefix is allowed); a missing port is 9100, the raw print port. */
	private static String[] HostAndPort(String value) {
		String v = value == null ? "" : value.trim();
		if (v.regionMatches(true, 0, "tcp://", 0, 6)) v = v.substring(6);
		int i = v.lastIndexOf(':');
		if (i < 0) return new String[]{v, "9100"};
		return new String[]{v.substring(0, i), v.substring(i + 1)};
	}

	/** Bits per second of the speed setting. */
	protected static int BaudRate(pEnum.SerialPortSpeedEnum speed) {
		if (speed == null) return 9600;
		String lit = pEnum.SerialPortSpeedLit[speed.value()];
		return Integer.parseInt(lit.substring(0, lit.indexOf(' ')));
	}

	// ------------------------------------------------------------------ sending and receiving

	public int SendText(String text) {
		if (text == null) return -1;
		try {
			return SendText(text.getBytes(getTranslationPage()));
		} catch (UnsupportedEncodingException e) {
			return SendText(text.getBytes());
		}
	}

	/**
	 * Writes data to the port, opening it when needed; the port stays open unless the
	 * OnClosedEventListener says it must close. 0 when sent, -1 when the port could not be opened
	 * or the write failed. Bluetooth devices get the data through their Bluetooth link.
	 */
	public int SendText(byte[] data) {
		int xRet = 0;
		if (getConnectionKind() == pEnum.DeviceConnectionKindEnum.Bluetooth) {
			// The Bluetooth link connects, writes and closes on its own thread.
			BluetoothPort.Setup(port, data, BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {
				@Override
				public byte[] MustClose() {
					return null;
				}

				@Override
				public void ReceivedInfo(byte[] info, int size) {
				}

				@Override
				public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {
				}

				@Override
				public void SocketClosed() {
					OnClosedEventListener listener = onClosedEventListener;
					if (listener != null) listener.onClosed();
				}
			}, isBluetooth21AndUp, null);
			return xRet;
		}
		OpenPort();
		if (!portOpened || outputStream == null) {
			xRet = -1;
		} else {
			try {
				if (serialPort != null && serialPort.hasOwnSendPolicy()) {
					if (!serialPort.sendToOutputStream(outputStream, data, 0)) xRet = -1;
				} else {
					waitForCTS();
					outputStream.write(data);
					outputStream.flush();
				}
			} catch (Exception e) {
				Log.e(TAG, "SendText: " + e);
				xRet = -1;
			}
		}
		OnClosedEventListener listener = onClosedEventListener;
		if (listener != null) {
			if (listener.mustClose()) {
				ClosePort();
			} else {
				listener.onClosed();
			}
		}
		return xRet;
	}

	/** Two lines for displays that take plain text lines (CR LF after each). */
	public int SendTextVfdAlternative(String Line1, String Line2) {
		StringBuilder sb = new StringBuilder();
		sb.append(Line1 == null ? "" : Line1).append("\r\n");
		if (Line2 != null) sb.append(Line2).append("\r\n");
		return SendText(sb.toString());
	}

	/** Sends the model's INITIALIZE sequence, if it has one. */
	public int Command_SendInitialize() {
		if (COMMAND_INITIALIZE == null || COMMAND_INITIALIZE.getValueConverted() == null) return 0;
		return SendText(COMMAND_INITIALIZE.getValueConverted());
	}

	/** Drops whatever the port has received so far. */
	public void EmptyInputBuffer() {
		OpenPort();
		try {
			if (inputStream != null) {
				while (inputStream.available() > 0) {
					if (inputStream.skip(inputStream.available()) <= 0) break;
				}
			}
		} catch (IOException e) {
			// nothing to drop
		}
	}

	/**
	 * Sends question (when not null) and reads the reply until it pauses. 0 with the reply in
	 * result, -1 when sending failed or nothing came back.
	 */
	public int ReceiveText(String question, Holder<String> result) {
		if (question != null) {
			EmptyInputBuffer();
			if (SendText(question) != 0) return -1;
		}
		return ReceiveTextWait(RECEIVE_TIMEOUT, false, 0, result);
	}

	/**
	 * Reads for up to timeout ms. With untilLength the read goes on until length characters have
	 * come (or the time is up); else it ends at the first pause after some data (or at length,
	 * when length is above 0). 0 when something was read, -1 when nothing came.
	 */
	public int ReceiveTextWait(int timeout, boolean untilLength, int length, Holder<String> result) {
		OpenPort();
		if (!portOpened || inputStream == null) return -1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + timeout;
		long lastByte = 0;
		byte[] buf = new byte[256];
		try {
			while (System.currentTimeMillis() < end) {
				int available = inputStream.available();
				if (available > 0) {
					int max = buf.length;
					if (length > 0) max = Math.min(max, length - out.size());
					int n = inputStream.read(buf, 0, Math.min(max, available));
					if (n < 0) break;
					out.write(buf, 0, n);
					lastByte = System.currentTimeMillis();
					if (length > 0 && out.size() >= length) break;
				} else {
					if (!untilLength && out.size() > 0 && System.currentTimeMillis() - lastByte >= RECEIVE_GAP) break;
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ReceiveText: " + e);
		}
		if (out.size() == 0) return -1;
		try {
			if (result != null) result.value = out.toString(getTranslationPage());
		} catch (UnsupportedEncodingException e) {
			if (result != null) result.value = out.toString();
		}
		return 0;
	}

	// ------------------------------------------------------------------ listening

	public void setOnSerialReceiverListener(OnSerialReceiverListener listener) {
		onSerialReceiverListener = listener;
	}

	public void setOnClosedEventListener(OnClosedEventListener listener) {
		onClosedEventListener = listener;
	}

	/** Starts listening: every reading goes to the OnSerialReceiverListener. */
	public void InitAsync() {
		pEnum.DeviceConnectionKindEnum kind = getConnectionKind();
		if (kind == null || asyncRunning) return;
		if (kind == pEnum.DeviceConnectionKindEnum.Bluetooth) {
			asyncRunning = true;
			BluetoothPort.Setup(port, null, BluetoothPort.BlueMode.read, new BluetoothConnection.OnBluetoothReceiveInfo() {
				@Override
				public byte[] MustClose() {
					return null;
				}

				@Override
				public void ReceivedInfo(byte[] info, int size) {
					Deliver(new String(info, 0, size));
				}

				@Override
				public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {
				}

				@Override
				public void SocketClosed() {
					asyncRunning = false;
				}
			}, isBluetooth21AndUp, null);
			return;
		}
		OpenPort();
		if (!portOpened || inputStream == null) return;
		asyncRunning = true;
		final InputStream in = inputStream;
		asyncReader = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder reading = new StringBuilder();
				long lastByte = 0;
				byte[] buf = new byte[256];
				while (asyncRunning) {
					try {
						int available = in.available();
						if (available > 0) {
							int n = in.read(buf, 0, Math.min(buf.length, available));
							if (n < 0) break;
							for (int i = 0; i < n; i++) {
								char c = (char) (buf[i] & 0xff);
								if (c == '\r' || c == '\n') {
									if (reading.length() > 0) Deliver(reading.toString());
									reading.setLength(0);
								} else {
									reading.append(c);
								}
							}
							lastByte = System.currentTimeMillis();
						} else {
							if (reading.length() > 0 && System.currentTimeMillis() - lastByte >= RECEIVE_GAP) {
								Deliver(reading.toString());
								reading.setLength(0);
							}
							Thread.sleep(20);
						}
					} catch (InterruptedException e) {
						break;
					} catch (IOException e) {
						break;
					}
				}
				asyncRunning = false;
			}
		}, "gsBaseDevice.InitAsync");
		asyncReader.setDaemon(true);
		asyncReader.start();
	}

	/** Stops listening and closes the port. */
	public void CloseAsync() {
		boolean bluetooth = getConnectionKind() == pEnum.DeviceConnectionKindEnum.Bluetooth;
		asyncRunning = false;
		if (asyncReader != null) {
			asyncReader.interrupt();
			try {
				asyncReader.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			asyncReader = null;
		}
		if (bluetooth) {
			BluetoothPort.Stop(port);
		} else {
			ClosePort();
		}
	}

	private void Deliver(String reading) {
		OnSerialReceiverListener listener = onSerialReceiverListener;
		if (listener != null) listener.onSerialReceived(Reading(reading));
	}

	/** The reading as it is handed on; readers that frame their data (card and badge readers) strip the frame. */
	protected String Reading(String raw) {
		return raw;
	}

	/** The text between the begin and end characters of a framed reading; a missing frame character is not stripped. */
	protected static String Unframe(String raw, gsDeviceCommand begin, gsDeviceCommand end) {
		String b = begin == null ? null : begin.getValueConverted();
		String e = end == null ? null : end.getValueConverted();
		if (b != null && b.length() > 0 && raw.indexOf(b) >= 0) raw = raw.substring(raw.indexOf(b) + b.length());
		if (e != null && e.length() > 0 && raw.indexOf(e) >= 0) raw = raw.substring(0, raw.indexOf(e));
		return raw;
	}
}
