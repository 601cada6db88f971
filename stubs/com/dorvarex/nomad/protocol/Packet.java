package com.dorvarex.nomad.protocol;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in part of the Nomad reader SDK (no registry serves it): one frame on the reader link,
 * STX, kind ('C' command or 'R' response), command, length (2 bytes), data, XOR check byte, ETX.
 */
public abstract class Packet {
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;

	protected final byte command;
	protected final byte[] data;

	protected Packet(byte command, byte[] data) {
		this.command = command;
		this.data = data == null ? new byte[0] : data;
	}

	public byte getCommand() {
		return command;
	}

	public byte[] getData() {
		return data;
	}

	protected abstract byte kind();

	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		out.write(kind());
		out.write(command);
		out.write((data.length >> 8) & 0xFF);
		out.write(data.length & 0xFF);
		out.write(data, 0, data.length);
		byte check = 0;
		byte[] body = out.toByteArray();
		for (int i = 1; i < body.length; i++) check ^= body[i];
		out.write(check);
		out.write(ETX);
		return out.toByteArray();
	}

	/**
	 * Reads one frame from bytes (as toBytes writes it); null when the bytes are no whole frame or
	 * the check byte is wrong.
	 */
	public static Packet parse(byte[] frame) {
		if (frame == null || frame.length < 7 || frame[0] != STX || frame[frame.length - 1] != ETX) return null;
		int len = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
		if (frame.length != len + 7) return null;
		byte check = 0;
		for (int i = 1; i < 5 + len; i++) check ^= frame[i];
		if (check != frame[5 + len]) return null;
		byte[] data = new byte[len];
		System.arraycopy(frame, 5, data, 0, len);
		if (frame[1] == 'R') return new ResponsePacket(frame[2], data);
		if (frame[1] == 'C') return new CommandPacket(frame[2], data);
		return null;
	}
}
