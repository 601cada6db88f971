package com.dorvarex.nomad;

/**
 * Stand-in for the Nomad SDK's audio-link monitor (no registry serves it): while running it
 * watches the headset jack and reports once when the reader goes away.
 */
class OperativeValidator {
	private final NomadController controller;
	private volatile boolean running;
	private Thread thread;

	OperativeValidator(NomadController controller) {
		this.controller = controller;
	}

	void start() {
		if (running) return;
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean present = controller.isDevicePresent();
				while (running) {
					boolean now = controller.isDevicePresent();
					if (present && !now) controller.onNoDeviceDetected();
					present = now;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "nomad-audio-monitor");
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		running = false;
		if (thread != null) thread.interrupt();
	}
}
