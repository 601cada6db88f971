package com.dorvarex.nomad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dorvarex.nomad.protocol.CommandPacket;
import com.dorvarex.nomad.protocol.Packet;
import com.dorvarex.nomad.protocol.ResponsePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Nomad SDK's Bluetooth link (no registry serves it): connects over the serial
 * port profile to the first paired device whose name is one of the given names, writes frames to
 * it and hands the frames it reads to the controller (responses to onResponse, commands to
 * handleCommand). Without a matching paired reader it reports a Bluetooth start failure.
 */
class BluetoothController {
	private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context context;
	private final NomadController controller;
	private BluetoothSocket socket;
	private OutputStream out;
	private Thread reader;
	private volatile boolean running;
	private Packet pending;

	BluetoothController(Context context, NomadController controller) {
		this.context = context;
		this.controller = controller;
	}

	void start(final String[] names) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice found = null;
		try {
			if (adapter != null && adapter.isEnabled() && names != null) {
				Set<BluetoothDevice> bonded = adapter.getBondedDevices();
				for (BluetoothDevice d : bonded) {
					for (String n : names) {
						if (n != null && n.equals(d.getName())) found = d;
					}
					if (found != null) break;
				}
			}
		} catch (SecurityException e) {
			found = null;
		}
		if (found == null) {
			controller.onError(NomadController.ERROR_BLUETOOTH_FAIL_TO_START);
			controller.setMode(NomadController.MODE_NONE);
			return;
		}
		controller.onBluetoothDetected();
		final BluetoothDevice device = found;
		running = true;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP);
					socket.connect();
					out = socket.getOutputStream();
					controller.onBluetoothConnected();
					read(socket.getInputStream());
				} catch (IOException | SecurityException e) {
					if (running) controller.onError(NomadController.ERROR_BLUETOOTH_FAIL_TO_START);
				} finally {
					close();
					if (running) controller.onBluetoothDisconnected();
					running = false;
				}
			}
		}, "nomad-bluetooth");
		reader.start();
	}

	private void read(InputStream in) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		int expected = -1;
		while (running && (b = in.read()) >= 0) {
			if (frame.size() == 0 && b != Packet.STX) continue;
			frame.write(b);
			byte[] f = frame.toByteArray();
			if (f.length == 5) expected = (((f[3] & 0xFF) << 8) | (f[4] & 0xFF)) + 7;
			if (expected > 0 && f.length == expected) {
				Packet p = Packet.parse(f);
				if (p instanceof ResponsePacket) controller.onResponse((ResponsePacket) p);
				else if (p instanceof CommandPacket) controller.handleCommand((CommandPacket) p);
				else controller.sendCRCErrorResponse(f[2]);
				frame.reset();
				expected = -1;
			}
		}
	}

	void send(Packet packet) {
		pending = packet;
		try {
			if (out != null) {
				out.write(packet.toBytes());
				out.flush();
			} else {
				controller.onError(NomadController.ERROR_COMM_LINK_UNINITIALIZED);
			}
		} catch (IOException e) {
			controller.onCommunicationError();
		}
	}

	/** The reader got a damaged frame: the last one is sent again. */
	void handleErrorResponse() {
		if (pending != null) send(pending);
	}

	void handleResponse(ResponsePacket response) {
		if (pending != null && pending.getCommand() == response.getCommand()) pending = null;
	}

	void prepareReceive() {
		pending = null;
	}

	void stop() {
		running = false;
		close();
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// closed anyway
		}
		socket = null;
		out = null;
	}
}
