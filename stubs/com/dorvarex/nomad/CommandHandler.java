package com.dorvarex.nomad;

import com.dorvarex.nomad.protocol.CommandPacket;

/**
 * Stand-in for the Nomad SDK's handler of the commands the reader sends (no registry serves it).
 * The reader's command set is the vendor's and is not rebuilt: each command is acknowledged and
 * reported to the controller as not available.
 */
class CommandHandler {
	private final NomadController controller;

	CommandHandler(NomadController controller) {
		this.controller = controller;
	}

	void handle(CommandPacket cmd) {
		controller.sendSuccessResponse(cmd.getCommand());
		controller.onError(NomadController.ERROR_CMD_NOT_AVAILABLE);
	}
}
