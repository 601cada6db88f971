package com.dorvarex.nomad;

import com.dorvarex.nomad.protocol.Packet;
import com.dorvarex.nomad.protocol.ResponsePacket;

/**
 * Stand-in for the Nomad SDK's audio-jack link (no registry serves it). The audio modem that
 * turns frames into sound is the vendor's and is not rebuilt: nothing can be sent while no reader
 * answers, so send reports false. It keeps the last frame for a resend and the power and
 * player state the controller asks for.
 */
class AudioController {
	private final NomadController controller;
	private Packet pending;
	private boolean playing;
	private boolean powered;

	AudioController(NomadController controller) {
		this.controller = controller;
	}

	/** Frames go out only to a powered, playing reader; this stand-in has no modem to play them. */
	boolean send(Packet packet) {
		pending = packet;
		return false;
	}

	/** A check or length error from the reader: the last frame is sent again. */
	void handleData(byte[] data) {
		if (pending != null) send(pending);
	}

	void handleResponse(ResponsePacket response) {
		if (pending != null && pending.getCommand() == response.getCommand()) pending = null;
	}

	void prepareReceive() {
		pending = null;
	}

	void pause() {
		playing = false;
	}

	void resume() {
		playing = true;
	}

	void powerUp() {
		powered = true;
	}

	void powerDown() {
		powered = false;
	}
}
