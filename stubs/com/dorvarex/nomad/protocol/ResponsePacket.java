package com.dorvarex.nomad.protocol;

/**
 * Stand-in part of the Nomad reader SDK (no registry serves it): the answer to a command; its
 * first data byte is the status (0x00 done, 0xF0 check error, 0xF1 not available, 0xF2 wrong
 * length).
 */
public class ResponsePacket extends Packet {

	public ResponsePacket(byte command, byte status) {
		super(command, new byte[]{status});
	}

	public ResponsePacket(byte command, byte[] data) {
		super(command, data);
	}

	public byte getStatus() {
		return data.length > 0 ? data[0] : 0;
	}

	@Override
	protected byte kind() {
		return 'R';
	}
}
