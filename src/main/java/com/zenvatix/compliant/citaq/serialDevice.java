/*
 * Wraps a SerialPortCitaq opened in the constructor and exposes its input and output streams.
 * sendToOutputStream writes a message in 64-byte blocks on a worker thread and waits with a
 * timeout, interrupting the worker when it overruns. The data bit, parity and stop bit arguments
 * are accepted but not used when opening the port. The stream getters and close accept a port that
 * was never created.
 */
package com.zenvatix.compliant.citaq;

import android_serialport_api.SerialPortCitaq;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;

public class serialDevice
{
	/**
	 * Variables locales
	 */
	private android_serialport_api.SerialPortCitaq sPort = null;

	/**
	 * Constructor
	 * @param device
	 * @param baudrate
	 * @param databit
	 * @param parity
	 * @param stopbit
	 * @throws SecurityException
	 * @throws IOException
	 */
	public serialDevice(File device,int baudrate,pEnum.SerialPortBitsEnum databit,pEnum.SerialPortParityEnum parity,pEnum.SerialPortStopBitsEnum stopbit)
			throws SecurityException, IOException
	{
		if (device.getAbsolutePath().contains(""))
			sPort = new android_serialport_api.SerialPortCitaq(device, baudrate, 0, true);
		else
			sPort = new android_serialport_api.SerialPortCitaq(device, baudrate, 0, false);
	}

	/**
	 * Constructor
	 * @param device
	 * @param baudrate
	 * @param databit
	 * @param parity
	 * @param stopbit
	 * @param protocol
	 * @throws SecurityException
	 * @throws IOException
	 */
	public serialDevice(File device,int baudrate,pEnum.SerialPortBitsEnum databit,pEnum.SerialPortParityEnum parity,pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol)
			throws SecurityException, IOException
	{
		// Only Hardware selects true for the last port argument; any other value, null included,
		// gives false.
		if (protocol == pEnum.SerialPortProtocolEnum.Hardware)
			sPort = new android_serialport_api.SerialPortCitaq(device, baudrate, 0,true);
		else
			sPort = new android_serialport_api.SerialPortCitaq(device, baudrate, 0,false);
	}

	public InputStream getInputStream()
	{
		return sPort != null ? sPort.getInputStream() : null;
	}

	public OutputStream getOutputStream()
	{
		return sPort != null ? sPort.getOutputStream() : null;
	}

	/**
	 * Returns true even when no port exists.
	 */
	public boolean close()
	{
		if (sPort != null) sPort.close();
		
		return true;
	}

	/**
	 * Returns true when the writer thread has finished and false when it is still alive after all
	 * waits. An IOException captured by the writer is rethrown, and a timeout of 0 means 3000 ms.
	 */
	public boolean sendToOutputStream(final OutputStream out, final byte[] msg, long timeout) throws IOException, InterruptedException {

		if (timeout == 0) timeout = 3000;
		// One-element arrays let the anonymous threads share and set values, since captured locals
		// must be final.
		final int[] BLOQ_MAX = {64};
		final boolean[] cancelExec = {false};
		final IOException[] maybeException = {null};

		final Thread writer = new Thread() {
			public void run() {
				try {
					// Runs msg.length/64 + 1 iterations. 130 bytes give blocks of 64, 64 and 2;
					// 128 bytes give 64, 64 and a final empty write.
					for (int bloq = 0; bloq <= ((msg.length)/ BLOQ_MAX[0]); bloq++) {
						int ss = ((msg.length) - (bloq * BLOQ_MAX[0]));
						if (ss > BLOQ_MAX[0]) ss = BLOQ_MAX[0];
						byte BTdes[] = new byte[ss];
						for (int i = 0; i < ss; i++) {
							BTdes[i] = msg[bloq* BLOQ_MAX[0] + i];
						}

						// Each block gets up to three write attempts 10 ms apart, and the third
						// failure propagates out of the loop.
						int nVeces = 3;
						while(nVeces > 0)
						{
							try
							{
								out.write(BTdes);
								nVeces = 0;
							}
							catch(Exception e)
							{
								if (--nVeces == 0) throw e;
								Thread.sleep(10);
							}
						}
						out.flush();
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (ClosedByInterruptException e) {
				} catch (final IOException e) {
					maybeException[0] = e;
				} catch (final Exception e) {
				}
			}
		};

		final Thread interruptor = new Thread() {
			public void run() {
				writer.interrupt();
				cancelExec[0] = true;
			}
		};

		//Lanzamos el writer
		int MAX_TIMEOUT = 20000; if (msg.length > 20000) MAX_TIMEOUT = 90000;
		writer.start();
		// Waits up to timeout ms, 3000 by default; only if the writer is still alive does the
		// interruptor run, followed by up to two more MAX_TIMEOUT waits.
		writer.join(timeout);
		//Si no se ha terminado el hilo da por sentado que no tenemos conexión
		if (writer.isAlive()) {
			interruptor.start();
			interruptor.join(MAX_TIMEOUT);
			writer.join(MAX_TIMEOUT);
			if (!writer.isAlive()) {
			}
		}

		// A captured exception takes precedence over the liveness result, even if the writer has
		// already stopped.
		if (maybeException[0] != null) throw maybeException[0];
		return !writer.isAlive();
	}
}
