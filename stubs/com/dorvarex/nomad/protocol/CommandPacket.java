package com.dorvarex.nomad.protocol;

/**
 * Stand-in part of the Nomad reader SDK (no registry serves it): a command with its data.
 */
public class CommandPacket extends Packet {

	public CommandPacket(byte command, byte[] data) {
		super(command, data);
	}

	@Override
	protected byte kind() {
		return 'C';
	}
}
