/*
 * Probes a receipt printer's state before printing and turns the answer into a Status that is
 * always handed to a PrinterStatusListener on the Android main thread. getPrinterStatus picks a
 * probe by connection kind. Network, serial, USB and internal printers are queried on a background
 * thread: a status query is written to the printer, and only if it reports Ok is a paper query
 * sent, with each reply decoded by the protocol's driver. getPrinterStatusAndQuestion wraps this
 * with a shared busy indicator and question dialogs that can rerun the check, accept poor paper,
 * or fall through to a final "continue without printing?" prompt in shareResultInMainThread.
 * Results from the probes go through shareResultInMainThreadSecondStage, which skips that prompt.
 */
package com.zenvatix.siobase.components.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

//**************************************************************************************************
public class gsDevicePRTStatus
{
	//**************************************************************************************************
	public enum Status {
		/**
		 * The probe threads produce Ok, NoPaper, PoorPaper, Offline and NoDevice. Offline covers
		 * every transport failure: no reply within the wait, null streams, a port that will not
		 * open, and any exception.
		 */
		Ok,
		NoPaper,
        /**
         * Comes from a driver paper reply of -1. In getPrinterStatusAndQuestion the user may
         * accept it, and the listener then receives Ok with no recheck.
         */
        PoorPaper,
		Offline,
		NoDevice,
		ContinueNoPrint
	};
	
	/**
	 * One busy indicator is shared by all concurrent checks and is read and written only while
	 * holding IOBOBJECT. If a second check starts while one is showing, no new indicator is
	 * created, and whichever check finishes first destroys it and sets it back to null.
	 */
	static inoutBusy IOB = null;
	/**
	 * Lock object guarding IOB. It is a separate final-like object so the lock stays stable while
	 * IOB itself is swapped between null and a dialog.
	 */
	private static Object IOBOBJECT = new Object();
	
	//**************************************************************************************************
	public interface PrinterStatusListener {
		/**
		 * In this class every delivery goes through the shareResult helpers, which call this
		 * directly when already on the main looper or post it there otherwise. Implementations can
		 * therefore touch UI.
		 */
		void onResult(Status status);
	};
	
	private static void ShowToastMessage(final String mensaje) {
	};
	
	//**************************************************************************************************
	public static void getPrinterStatusAndQuestion(final gsDevicePRT _device, final PrinterStatusListener _printerstatuslistener, final Context context) {

		// A null device, or a device whose getPortStatus() is false, is reported through
		// shareResultInMainThread as Ok with no probe and no busy indicator. The same path is used
		// for the null case at the end.
		if (_device != null) {
			if (_device.getPortStatus() == false) {
				shareResultInMainThread(Status.Ok, _printerstatuslistener, psCommon.context);
			} else {
				
				// The indicator is created before the probe starts so it is visible for the whole
				// background wait, which can be several seconds.
				synchronized (IOBOBJECT) {
					if (IOB == null) { IOB = inoutBusy.show(psCommon.context, true); }
				}
				
				// The anonymous listener receives the raw probe result on the main thread. It
				// decides whether to ask the user, retry, or pass the result on.
				getPrinterStatus(_device, new PrinterStatusListener(){
	
					@Override
					public void onResult(final Status _status) {
						
						// The busy indicator is removed before any question dialog is shown. A
						// retry through getPrinterStatusAndQuestion then creates a fresh one,
						// because IOB is null again.
						synchronized (IOBOBJECT) {
							inoutBusy.destroy(IOB);
							IOB = null;
						}

						// Example: a network printer without paper yields NoPaper. The user
						// answers no, so shareResultInMainThread(NoPaper) runs. Outside region
						// "18" the continue-without-printing dialog follows, and a yes there
						// delivers Ok to the caller's listener.
						switch (_status) {
							// A yes answer restarts the whole check, including a new busy
							// indicator and probe, so the user can load paper and try again. A no
							// answer passes NoPaper on to shareResultInMainThread.
							case NoPaper:
								// Preguntar al usuario y relanzar
								inoutMessageBox MB1 = new inoutMessageBox(
										cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"),
										cComponentsCommon.getMasterLanguageString("PRINTER_NOPAPER"), 
										psCommon.context);

								MB1.setKind(pEnum.MensajeKind.Question);
								MB1.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
									public void onResult(Object sender, final Boolean resultado) {

										// The dialog callback may arrive off the main thread. Both
										// branches do the same thing, but the retry or delivery is
										// posted to the main looper when needed, so the dialogs
										// and listener always run there.
										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (resultado) {
												getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
											} else {
												shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
											}
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (resultado) {
														getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
													} else {
														shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
													}
												}
											});
										}
									}});

								// Execution continues immediately after showing the dialog. The
								// user's answer is handled only in the callback registered above.
								MB1.RunNoModal();
								break;
                            // Unlike the other failures there is no retry here. Yes turns the
                            // result into Ok, and no passes PoorPaper on, which can still trigger
                            // the continue-without-printing prompt.
                            case PoorPaper:
                                // Preguntar al usuario
                                inoutMessageBox MB = new inoutMessageBox(
                                        cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"),
                                        cComponentsCommon.getMasterLanguageString("PRINTER_POORPAPER"),
                                        psCommon.context);

                                MB.setKind(pEnum.MensajeKind.Question);
                                MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                    public void onResult(Object sender, final Boolean resultado) {

                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            if (resultado) {
                                                shareResultInMainThread(Status.Ok, _printerstatuslistener, psCommon.context);
                                            } else {
                                                shareResultInMainThread(_status, _printerstatuslistener, psCommon.context);
                                            }
                                        } else {
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (resultado) {
                                                        shareResultInMainThread(Status.Ok, _printerstatuslistener, psCommon.context);
                                                    } else {
                                                        shareResultInMainThread(_status, _printerstatuslistener, psCommon.context);
                                                    }
                                                }
                                            });
                                        }
                                    }});

                                MB.RunNoModal();
                                break;
							// Same retry-or-pass-on handling as NoPaper, with the PRINTER_OFFLINE
							// message.
							case Offline:
								// Preguntar al usuario y relanzar
								inoutMessageBox MB3 = new inoutMessageBox(
										cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"),
										cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), 
										psCommon.context);

								MB3.setKind(pEnum.MensajeKind.Question);
								MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
									public void onResult(Object sender, final Boolean resultado) {

										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (resultado) { 
												//Relanzar la validacion
												getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
											} else {
												shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
											}
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (resultado) { 
														//Relanzar la validacion
														getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
													} else {
														shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
													}
												}
											});
										}
									}});

								MB3.RunNoModal();
								break;
							// Same retry-or-pass-on handling, with the PRINTER_NOT_FOUND message.
							// With a non-null device this status can still come from a probe
							// thread whose device reference is null.
							case NoDevice:
								// Preguntar al usuario y relanzar
								inoutMessageBox MB2 = new inoutMessageBox(
										cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"),
										cComponentsCommon.getMasterLanguageString("PRINTER_NOT_FOUND"), 
										psCommon.context);

								MB2.setKind(pEnum.MensajeKind.Question);
								MB2.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
									public void onResult(Object sender, final Boolean resultado) {

										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (resultado) { 
												//Relanzar la validacion
												getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
											} else {
												shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
											}
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (resultado) { 
														//Relanzar la validacion
														getPrinterStatusAndQuestion(_device, _printerstatuslistener, psCommon.context);
													} else {
														shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
													}
												}
											});
										}
									}});

								MB2.RunNoModal();
								break;
							// Ok is delivered without a dialog. After the main-thread handling,
							// control falls into default, which only breaks.
							case Ok:
								if (Looper.myLooper() == Looper.getMainLooper()) {
									shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
								} else {
									Handler mainHandler = new Handler(Looper.getMainLooper());
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											shareResultInMainThread(_status,_printerstatuslistener, psCommon.context);
										}
									});
								}
							// Any status not handled above, such as ContinueNoPrint, ends here
							// without calling the caller's listener.
							default:
								break;
						} 
							
					}}, psCommon.context);
			}} else {
			// Taken when _device is null.
			shareResultInMainThread(Status.Ok, _printerstatuslistener, psCommon.context);
		}
	}
		
	//**************************************************************************************************
	public static void getPrinterStatus(gsDevicePRT device, final PrinterStatusListener printerstatuslistener, Context context) {
		// Null reports NoDevice through the second-stage helper, so no continue-without-printing
		// prompt is shown on this path.
		if (device == null) { 
			shareResultInMainThreadSecondStage(Status.NoDevice, printerstatuslistener);
		} else {
			switch (device.getConnectionKind()) {
			// Bluetooth printers are not probed at all and always report Ok.
			case Bluetooth: 
				shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
				break;
			case Network: 
				getNetworkPrintStatus(device, printerstatuslistener);
				break;
			case Serial: 
				getSerialPrintStatus(device, printerstatuslistener);
				break;
			case Internal:
				getInternalPrintStatus(device, printerstatuslistener);
				break;
			case USB: 
				getUSBPrintStatus(device, printerstatuslistener);
				break;
			// An unlisted connection kind neither starts a probe nor calls the listener.
			default:
				break;
			}
		}
	}
	
	//**************************************************************************************************
	private static void getNetworkPrintStatus(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
		
		// The resolved port string is parsed into a PrinterDefinition just to read printerKind.
		// NetworkPrintThread parses it again for address and port.
		CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
		pDef.compoundStruct(device.getResolvedPort());
		
		// The socket probe runs only when the port parses as a network printer. Any other parsed
		// kind is reported as Ok without contacting the device.
		if (pDef.printerKind == CustomPrinterEngine.PrinterKind.Network) {
			Thread cThread = new Thread(new NetworkPrintThread(device, printerstatuslistener));
			cThread.start();	
		} else {
			
			// Posted through the second-stage helper, so when this method is called off the main
			// thread the listener still runs on the main looper.
			shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
		}

	}

	//**************************************************************************************************
	private static void getSerialPrintStatus(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {

		CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
		pDef.compoundStruct(device.getResolvedPort());

		// Only a port that parses as Serial is probed. Otherwise the result is Ok.
		if (pDef.printerKind == CustomPrinterEngine.PrinterKind.Serial) {
			// Se ejecuta en un hilo nuevo, sin bloquear el hilo actual
			final SerialPrintThread task = new SerialPrintThread(device, printerstatuslistener);
			// The probe runs on its own thread for up to about two 3-second waits, and the result
			// is posted back to the main thread.
			Thread cThread = new Thread(new Runnable() {
				@Override
				public void run() {
					task.run();
				}
			});
			cThread.start();
		} else {

			shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
		}

	}
	
	//**************************************************************************************************
	private static void getUSBPrintStatus(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
		
		CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
		pDef.compoundStruct(device.getResolvedPort());

		// The USB probe is started when the resolved port parses as PrinterKind.Serial. Any other
		// kind is reported as Ok.
		if (pDef.printerKind == CustomPrinterEngine.PrinterKind.Serial) {
			Thread cThread = new Thread(new USBPrintThread(device, printerstatuslistener));
			cThread.start();	
		} else {
			
			shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
		}

	}
	
	//**************************************************************************************************
	private static void getInternalPrintStatus(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {

		CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
		pDef.compoundStruct(device.getResolvedPort());

		// Only a port that parses as Internal starts the built-in printer probe. Anything else
		// reports Ok.
		if (pDef.printerKind == CustomPrinterEngine.PrinterKind.Internal) {
			Thread cThread = new Thread(new InternalPrintThread(device, printerstatuslistener));
			cThread.start();
		} else {

			shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
		}

	}
	
	//**************************************************************************************************
	private static void shareResultInMainThread(final Status status, final PrinterStatusListener printerstatuslistener, final Context context) {
		
		// When the current region equals "18", every status, failures included, goes straight to
		// the listener with no continue-without-printing question.
		Boolean isBelgium = false;
		
		if (pBasics.isEquals("18", psCommon.getCurrentRegion())) { isBelgium = true; }
		
		if (isBelgium) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (printerstatuslistener != null) 
					printerstatuslistener.onResult(status);
			} else {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					 @Override
					 public void run() {
						 if (printerstatuslistener != null) printerstatuslistener.onResult(status);
					 }
				});
			} 
		} else {
			// Outside that region only Ok is delivered directly. Any failure first goes through
			// askForContinueWithoutPrinting on the main thread, because it shows a dialog.
			if (status == Status.Ok) { 
				if (Looper.myLooper() == Looper.getMainLooper()) {
					if (printerstatuslistener != null) printerstatuslistener.onResult(status);
				} else {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						 @Override
						 public void run() {
							 if (printerstatuslistener != null) printerstatuslistener.onResult(status);
						 }
					});
				}	
			} else { 
				// The question dialog must be created on the main thread, so off-main callers post
				// it to the main looper instead of calling it here.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					askForContinueWithoutPrinting(status, printerstatuslistener, context);
				} else {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						 @Override
						 public void run() {
							 askForContinueWithoutPrinting(status, printerstatuslistener, context);
						 }
					});
				}	
			}
		}
	}
	
	//**************************************************************************************************
	private static void askForContinueWithoutPrinting(final Status status, final PrinterStatusListener printerstatuslistener, final Context context) {
		
		// Last prompt in the chain. Its answer goes through the second-stage helper, so this
		// question is never asked twice for one check.
		inoutMessageBox MB = new inoutMessageBox(
				cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"),
				cComponentsCommon.getMasterLanguageString("PRINTER_CONTINUEWITHOUTPRINTING"), context);

		MB.setKind(pEnum.MensajeKind.Question);
		MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
			public void onResult(Object sender, Boolean resultado) {

				// Yes overrides the failure with Ok so the caller proceeds as if the printer were
				// fine. No passes the original failure status through unchanged.
				if (resultado) 
					shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
				else
					shareResultInMainThreadSecondStage(status, printerstatuslistener);
			}
		});

		MB.RunNoModal();
		
	}
	
	//**************************************************************************************************
	private static void shareResultInMainThreadSecondStage(final Status status, final PrinterStatusListener printerstatuslistener) {

		// Delivers on the main thread: a direct call when already on the main looper, otherwise
		// posted. A null listener is ignored in both cases.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (printerstatuslistener != null) printerstatuslistener.onResult(status);
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				 @Override
				 public void run() {
					 if (printerstatuslistener != null) printerstatuslistener.onResult(status);
				 }
			});
		}
	}
	
	//**************************************************************************************************
	private static byte[] getStatusByteSequence(gsDevicePRT device) {
		// The driver is looked up from the device's protocol on every call. The status and paper
		// query bytes therefore come from whichever driver matches that protocol.
		return cDriverGeneric.getDriver(device.getProtocol()).getStatusByteSequence();
	}
	
	//**************************************************************************************************
	private static byte[] getPaperByteSequence(gsDevicePRT device) {
		return cDriverGeneric.getDriver(device.getProtocol()).getPaperByteSequence();
	}
	
	//**************************************************************************************************
	private static Status processStatusResponse(gsDevicePRT device, byte[] response) {
		
		// Reads response[0], so response must hold at least one byte. The probe threads only call
		// this with arrays sized from a non-zero available() count.
		ShowToastMessage("StatusResponse: " + String.format("%02X ", response[0]));
		// The driver only answers true or false. Every false, whatever the printer actually
		// reported, becomes Offline.
		return cDriverGeneric.getDriver(device.getProtocol()).processStatusResponse(response) ? Status.Ok : Status.Offline;  
	}
	
	//**************************************************************************************************
	private static Status processPaperResponse(gsDevicePRT device, byte[] response) {

		ShowToastMessage("PaperResponse: " + String.format("%02X ", response[0]));
		// The driver's integer result is mapped as follows: -1 becomes PoorPaper, -2 becomes
		// NoPaper, and any other value, for example 0 or 5, becomes Ok.
		int returnValue = cDriverGeneric.getDriver(device.getProtocol()).processPaperResponse(response);
		
		if (returnValue == -1) { return Status.PoorPaper;}
		else if (returnValue == -2) { return Status.NoPaper; }
        else return Status.Ok;
	}

	//**************************************************************************************************
	public static class NetworkPrintThread implements Runnable {
		
		/**
		 * Used both as the connect timeout and as the socket read timeout, in milliseconds.
		 */
		private int mSocketTimeout = 3000;
		/**
		 * Length of each polling window, in milliseconds, used while waiting for a reply after a
		 * query is written.
		 */
		private long mElapsedTimeWaitingResponse = 3000;
		/**
		 * Holds the status decode first and then the paper decode, so the value finally delivered
		 * reflects the last query that was answered.
		 */
		private Status mLastStatus = Status.Ok;
		
		PrinterStatusListener mPrinterStatusListener;
		String mPrinterAddress;
		int mPrinterPort;
		
		private gsDevicePRT mDevice;
		
		//**************************************************************************************************
		public NetworkPrintThread(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
			mDevice = device;
			mPrinterStatusListener = printerstatuslistener;
			if (mDevice != null) {
				// Address and port are taken once from the resolved port when the thread object is
				// built, so later changes to the device's port do not affect this probe.
				CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
				pDef.compoundStruct(mDevice.getResolvedPort());
				mPrinterPort = pDef.port;
				mPrinterAddress = pDef.printerAddress;
			}
		}
		
		//**************************************************************************************************
		@Override
		public void run() {
			
			// With a null device the constructor skipped parsing, so NoDevice is reported before
			// any network access.
			if (mDevice == null) {
				shareResultInMainThreadSecondStage(Status.NoDevice, mPrinterStatusListener);
			} else {
				Socket	socket = null;
				
				try {
					SocketAddress socket_address = new InetSocketAddress(mPrinterAddress, mPrinterPort);
					socket = new Socket();
					// Connecting to an unreachable or silent host fails after about 3000 ms with
					// an exception, which the catch below reports as Offline.
					socket.connect(socket_address, mSocketTimeout);
					// Bounds any blocking read to the same 3000 ms.
					socket.setSoTimeout(mSocketTimeout);
	
					if (socket != null) {
						if (socket.getOutputStream() != null) {
							if (socket.getInputStream() != null) {
								// Creamos el byte[] con los bytes de chequeo de status.
								byte[] bStatus = getStatusByteSequence(mDevice);
								// The status query is always sent first. The paper query below is
								// sent only after the status reply decodes as Ok.
								socket.getOutputStream().write(bStatus, 0, bStatus.length);
								socket.getOutputStream().flush();					
								
								// Timestamp for this wait window. The paper query starts its own
								// window later.
								Date NOW = new Date();
								
								// Polls in 50 ms sleeps while nothing is buffered. It stops as
								// soon as a byte arrives, or once more than 3000 ms have passed,
								// which is roughly 60 polls.
								while ((socket.getInputStream().available() == 0)) {
									if (((new Date().getTime()) - NOW.getTime()) <= mElapsedTimeWaitingResponse) {
										Thread.sleep(50);
									} else {
										break;
									}
								}
									
								// Still nothing buffered after the window means the printer did
								// not answer, which is reported as Offline.
								if (socket.getInputStream().available() == 0) {
									shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
								} else {
									// The buffer is sized to exactly the byte count reported
									// available at this moment, and that is what gets decoded.
									int iCount = socket.getInputStream().available();
									byte[] mReadedStatus = new byte[iCount];
									socket.getInputStream().read(mReadedStatus);
									// Any non-Ok decode here is Offline, and that is delivered
									// without the paper query.
									mLastStatus = processStatusResponse(mDevice, mReadedStatus); 
									
									// Paper state is only asked of a printer that answered the
									// status query with Ok.
									if (mLastStatus == Status.Ok) {
										byte[] bPaperOut = getPaperByteSequence(mDevice);
										socket.getOutputStream().write(bPaperOut, 0, bPaperOut.length);
										socket.getOutputStream().flush();					
										
										Date NOW1 = new Date();
										
										while ((socket.getInputStream().available() == 0)) {
											if (((new Date().getTime()) - NOW1.getTime()) <= mElapsedTimeWaitingResponse) {
												Thread.sleep(50);
											} else {
												break;
											}
										}
											
										// A missing reply to the paper query is also treated as
										// Offline, not as a paper problem.
										if (socket.getInputStream().available() == 0) {
											shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
										} else {
											iCount = socket.getInputStream().available();
											byte[] mReadedPaper = new byte[iCount];
											socket.getInputStream().read(mReadedPaper);
											mLastStatus = processPaperResponse(mDevice, mReadedPaper);
											shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);										
										}
									} else {
										shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);
									}
								}
							} else {
								shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
							}
						} else {
							shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
						}
					} else {
						shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
					}
					if (socket == null) {
						return;
					}
						
				} catch (Exception ex) {
					// Any failure in connect, write, read, decode or sleep ends in Offline.
					// Results already delivered before the failure are not withdrawn.
					shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
				}
				try { 
					// The socket is closed after a reply, a timeout or an exception, and errors
					// while closing are only printed.
					if (socket != null) socket.close(); 
				} catch (Exception eclose) { 
					eclose.printStackTrace(); 
				} 
			}
			
		} //**************************************************************************************************
	}

	//**************************************************************************************************
	public static class SerialPrintThread {

		/**
		 * The probe uses the same 3000 ms polling window as the network probe.
		 */
		private int mSocketTimeout = 5000;
		private long mElapsedTimeWaitingResponse = 3000;
		private Status mLastStatus = Status.Ok;

		PrinterStatusListener mPrinterStatusListener;
		String mPrinterAddress;

		private gsDevicePRT mDevice;

		//**************************************************************************************************
		public SerialPrintThread(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
			// The device's own port, not a socket, is used for the exchange, so the device must be
			// able to create and open its port on this thread.
			mDevice = device;
			mPrinterStatusListener = printerstatuslistener;
			if (mDevice != null) {
				CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
				pDef.compoundStruct(mDevice.getResolvedPort());
				mPrinterAddress = pDef.printerAddress;
			}
		}

		//**************************************************************************************************
		public void run() {

			if (mDevice == null) {
				shareResultInMainThreadSecondStage(Status.NoDevice, mPrinterStatusListener);
			} else {

				try {
					// The port is created and opened for this probe only. The finally block below
					// closes and disposes it whatever the outcome.
					mDevice.CreatePort();
					mDevice.OpenPort();

					// The port must report itself open, and both streams must be non-null, before
					// anything is written. Each missing piece yields Offline.
					if (mDevice.getPortOpened()) {
						if (mDevice.getOutputStream() != null) {
							if (mDevice.getInputStream() != null) {
								// Creamos el byte[] con los bytes de chequeo de status.
								byte[] bStatus = getStatusByteSequence(mDevice);
								mDevice.getOutputStream().write(bStatus, 0, bStatus.length);
								mDevice.getOutputStream().flush();

								Date NOW = new Date();

								while ((mDevice.getInputStream().available() == 0)) {
									if (((new Date().getTime()) - NOW.getTime()) <= mElapsedTimeWaitingResponse) {
										Thread.sleep(50);
									} else {
										break;
									}
								}

								// A silent port after the status window gives Offline.
								if (mDevice.getInputStream().available() == 0) {
									ShowToastMessage("AVAILABLE = 0 for STATUS");
									shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
								} else {
									int iCount = mDevice.getInputStream().available();
									byte[] mReadedStatus = new byte[iCount];
									mDevice.getInputStream().read(mReadedStatus);

									// Status is decoded before paper, and a non-Ok status ends the
									// probe without sending the paper query.
									mLastStatus = processStatusResponse(mDevice, mReadedStatus);

									if (mLastStatus == Status.Ok) {
										// Creamos el byte[] con los bytes de chequeo de papel.
										byte[] bPaperOut = getPaperByteSequence(mDevice);
										mDevice.getOutputStream().write(bPaperOut, 0, bPaperOut.length);
										mDevice.getOutputStream().flush();

										Date NOW1 = new Date();

										while ((mDevice.getInputStream().available() == 0)) {
											if (((new Date().getTime()) - NOW1.getTime()) <= mElapsedTimeWaitingResponse) {
												Thread.sleep(50);
											} else {
												break;
											}
										}

										if (mDevice.getInputStream().available() == 0) {
											ShowToastMessage("AVAILABLE = 0 for PAPER");
											shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
										} else {
											iCount = mDevice.getInputStream().available();
											byte[] mReadedPaper = new byte[iCount];
											mDevice.getInputStream().read(mReadedPaper);

											// PoorPaper and NoPaper come only from this paper
											// decode.
											mLastStatus = processPaperResponse(mDevice, mReadedPaper);

											if (mLastStatus != Status.Ok) ShowToastMessage("PAPER returns ERROR");
											shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);
										}
									} else {
										ShowToastMessage("STATUS returns ERROR");
										shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);
									}
								}
							} else {
								ShowToastMessage("INPUTSTREAM = NULL");
								shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
							}
						} else {
							ShowToastMessage("OUTPUTSTREAM = NULL");
							shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
						}
					} else {
						ShowToastMessage("PORT OPENED = FALSE");
						shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
					}
				} catch (Exception ex) {
					// Exceptions from port creation, opening, stream access or the driver all end
					// in Offline.
					ex.printStackTrace();
					ShowToastMessage("EXCEPTION: " + ex.getMessage());
					shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
				} finally {
					// Runs after every outcome, so the port is not left open once the probe ends.
					// Errors during close or dispose are only printed.
					try {
						if (mDevice != null) {
							mDevice.ClosePort();
							mDevice.DisposePort();
						}
					} catch (Exception eclose) {
						eclose.printStackTrace();
					}
				}
			}

		} //**************************************************************************************************
	}

	//**************************************************************************************************
	public static class USBPrintThread implements Runnable {

		/**
		 * Same status-then-paper exchange as SerialPrintThread over the device's own port, but
		 * this class is itself a Runnable and is passed straight to a Thread.
		 */
		private int mSocketTimeout = 5000;
		private long mElapsedTimeWaitingResponse = 3000;
		private Status mLastStatus = Status.Ok;
		
		PrinterStatusListener mPrinterStatusListener;
		String mPrinterAddress;

		private gsDevicePRT mDevice;
		
		//**************************************************************************************************
		public USBPrintThread(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
			mDevice = device;
			mPrinterStatusListener = printerstatuslistener;
			if (mDevice != null) {
				CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
				pDef.compoundStruct(mDevice.getResolvedPort());
				mPrinterAddress = pDef.printerAddress;
			}
		}
		
		//**************************************************************************************************
		@Override
		public void run() {
			
			if (mDevice == null) {
				shareResultInMainThreadSecondStage(Status.NoDevice, mPrinterStatusListener);
			} else {
				
				try {		
					// The port is created and opened here and always closed and disposed in the
					// finally block below.
					mDevice.CreatePort();
					mDevice.OpenPort();

					if (mDevice.getPortOpened()) {
						if (mDevice.getOutputStream() != null) {
							if (mDevice.getInputStream() != null) {	
								// Creamos el byte[] con los bytes de chequeo de status.
								byte[] bStatus = getStatusByteSequence(mDevice);
								mDevice.getOutputStream().write(bStatus, 0, bStatus.length);
								mDevice.getOutputStream().flush();					
								
								Date NOW = new Date();
								
								while ((mDevice.getInputStream().available() == 0)) {
									if (((new Date().getTime()) - NOW.getTime()) <= mElapsedTimeWaitingResponse) {
										Thread.sleep(50);
									} else {
										break;
									}
								}
									
								if (mDevice.getInputStream().available() == 0) {
									ShowToastMessage("AVAILABLE = 0 for STATUS");
									shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
								} else {
									int iCount = mDevice.getInputStream().available();
									byte[] mReadedStatus = new byte[iCount];
									mDevice.getInputStream().read(mReadedStatus);
									
									mLastStatus = processStatusResponse(mDevice, mReadedStatus); 
									
									if (mLastStatus == Status.Ok) {
										// Creamos el byte[] con los bytes de chequeo de papel.
										byte[] bPaperOut = getPaperByteSequence(mDevice);
										mDevice.getOutputStream().write(bPaperOut, 0, bPaperOut.length);
										mDevice.getOutputStream().flush();					
										
										Date NOW1 = new Date();
										
										while ((mDevice.getInputStream().available() == 0)) {
											if (((new Date().getTime()) - NOW1.getTime()) <= mElapsedTimeWaitingResponse) {
												Thread.sleep(50);
											} else {
												break;
											}
										}
											
										if (mDevice.getInputStream().available() == 0) {
											ShowToastMessage("AVAILABLE = 0 for PAPER");
											shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
										} else {
											iCount = mDevice.getInputStream().available();
											byte[] mReadedPaper = new byte[iCount];
											mDevice.getInputStream().read(mReadedPaper);
											
											mLastStatus = processPaperResponse(mDevice, mReadedPaper);
																					
											if (mLastStatus != Status.Ok) ShowToastMessage("PAPER returns ERROR");
											shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);										
										}
									} else {
										ShowToastMessage("STATUS returns ERROR");
										shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);										
									}
								}
							} else {
								ShowToastMessage("INPUTSTREAM = NULL");
								shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
							}
						} else {
							ShowToastMessage("OUTPUTSTREAM = NULL");
							shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
						}
					} else {
						ShowToastMessage("PORT OPENED = FALSE");
						shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ShowToastMessage("EXCEPTION: " + ex.getMessage());
					shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
				} finally { 
					try { 
						if (mDevice != null) {
							mDevice.ClosePort();
							mDevice.DisposePort();
						}
					} catch (Exception eclose) { 
						eclose.printStackTrace(); 
					} 
				}
			}
			
		} //**************************************************************************************************
	}
	
	/**
	 * Probes the built-in printer through printerDevice, keyed by
	 * pCompliant.getDeviceIdentifier(), instead of the gsDevicePRT port. The device is used only
	 * to pick the driver's query bytes and decoders.
	 */
	public static class InternalPrintThread implements Runnable {

		private int mSocketTimeout = 5000;
		private long mElapsedTimeWaitingResponse = 3000;
		private Status mLastStatus = Status.Ok;
		
		PrinterStatusListener mPrinterStatusListener;
		String mPrinterAddress;

		Object DEV;
		InputStream socket_input = null;
		OutputStream socket_output = null;
		
		private gsDevicePRT mDevice;
		
		//**************************************************************************************************
		public InternalPrintThread(gsDevicePRT device, PrinterStatusListener printerstatuslistener) {
			mDevice = device;
			mPrinterStatusListener = printerstatuslistener;
		}
		
		//**************************************************************************************************
		@Override
		public void run() {
			
			if (mDevice == null) {
				shareResultInMainThreadSecondStage(Status.NoDevice, mPrinterStatusListener);
			} else {
				
				try {		
					
					// A fresh printerDevice is built for each call, and the handle returned by
					// create is passed to every later call. A null handle is reported as Offline.
					DEV = new printerDevice().create(pCompliant.getDeviceIdentifier());

					if (DEV != null) {
						// Input and output streams are fetched only after the handle has been
						// opened.
						new printerDevice().open(pCompliant.getDeviceIdentifier(), DEV);

						socket_input = new printerDevice().getInputStream(pCompliant.getDeviceIdentifier(), DEV);
						socket_output = new printerDevice().getOutputStream(pCompliant.getDeviceIdentifier(), DEV);
						
						if (socket_input != null) {
							if (socket_output != null) {	
								
								// Creamos el byte[] con los bytes de chequeo de status.
								byte[] bStatus = getStatusByteSequence(mDevice);
								socket_output.write(bStatus, 0, bStatus.length);
								socket_output.flush();

								Date NOW = new Date();
								
								// Same 50 ms polling for at most about 3000 ms as the other
								// probes.
								while ((socket_input.available() == 0)) {
									if (((new Date().getTime()) - NOW.getTime()) <= mElapsedTimeWaitingResponse) {
										Thread.sleep(50);
									} else {
										break;
									}
								}
									
								if (socket_input.available() == 0) {
									shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
								} else {
									int iCount = socket_input.available();
									byte[] mReadedStatus = new byte[iCount];
									socket_input.read(mReadedStatus);
									
									mLastStatus = processStatusResponse(mDevice, mReadedStatus); 
									
									if (mLastStatus == Status.Ok) {
										// Creamos el byte[] con los bytes de chequeo de papel.
										byte[] bPaperOut = getPaperByteSequence(mDevice);
										socket_output.write(bPaperOut, 0, bPaperOut.length);
										socket_output.flush();					
										
										Date NOW1 = new Date();
										
										while ((socket_input.available() == 0)) {
											if (((new Date().getTime()) - NOW1.getTime()) <= mElapsedTimeWaitingResponse) {
												Thread.sleep(50);
											} else {
												break;
											}
										}
											
										if (socket_input.available() == 0) {
											shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
										} else {
											iCount = socket_input.available();
											byte[] mReadedPaper = new byte[iCount];
											socket_input.read(mReadedPaper);
											
											mLastStatus = processPaperResponse(mDevice, mReadedPaper);
											shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);										
										}
									} else {
										shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);										
									}
								}
							} else {
								shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
							}
						} else {
							shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
						}
					} else {
						shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
					}
						
				} catch (Exception ex) {
					// Every exception, from opening the handle to decoding, yields Offline.
					shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
				}
				// The handle is closed on both the normal path and after an exception.
				try { 
					if (DEV != null) {
						new printerDevice().close(pCompliant.getDeviceIdentifier(), DEV);
					}
				} catch (Exception eclose) { 
					eclose.printStackTrace(); 
				} 
			}
			
		} //**************************************************************************************************
	}
}
