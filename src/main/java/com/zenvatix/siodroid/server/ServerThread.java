/*
 * Runs the server's listen loop on a background thread, showing its status through posts to the
 * shared Common.handler. It waits for a local IP address, binds port 8080 and starts a
 * ClientThread for each accepted socket. Before each client starts, the licence check may stop the
 * service. After an error in that step, the socket is closed, SERVERIP is cleared and the outer
 * loop binds again.
 */
package com.zenvatix.siodroid.server;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread implements Runnable {

    /**
     * Static, so these counts are shared by every ServerThread instance and survive restarts of
     * the thread.
     */
    public static int NTIMES=0;
    public static int NTIMES2=0;

    public void run() {
        try {
            // If no address is known at start, the thread only posts a failure status and quits;
            // it never waits for one.
            if (Common.SERVERIP != null) {
                Common.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.UpdateNotification(
                        		cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + Common.SERVERIP, 
                        		cCommon.getLanguageString("SERVICIOESPERASOLICITUDES"));
                        Common.ShowStatus("Listening on IP: " + Common.SERVERIP);
                    }
                });
                // Thread.interrupted() clears the interrupt flag as it reads it, so each check
                // consumes a pending interrupt.
                while (!Thread.interrupted()) {
                	// Polls every 3000 ms until an address is found; this also runs again after a
                	// failed pass sets SERVERIP to null.
                	while (!pBasics.isNotNullAndEmpty(Common.SERVERIP)) {
                		Common.SERVERIP = Common.getLocalIpAddress();
                		if (!pBasics.isNotNullAndEmpty(Common.SERVERIP)) {
                			// An interrupt during this sleep throws, lands in the outer catch and
                			// ends the thread.
                			Thread.sleep(3000);
                		}
                	}
                	
                	Common.serverSocket = new ServerSocket(8080);
                	
                	boolean INNER_BLOCK = true;                	
                	while(INNER_BLOCK) {
                        // accept() blocks and sits outside the inner try, so a failure here goes
                        // to the outer catch and ends run.
                        final Socket client = Common.serverSocket.accept();                        
                        Common.handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	String DI = client.getRemoteSocketAddress().toString();
                            	// Cuts the address at the last colon to drop the ":port" suffix.
                            	if (pBasics.isNotNullAndEmpty(DI) && DI.contains(":")) DI = DI.substring(0, DI.lastIndexOf(":"));
                            	
                                Common.UpdateNotification(
                                		cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + Common.SERVERIP, 
                                		cCommon.getLanguageString("NUEVOCLIENTECONECTADO") + " " + DI);
                                Common.ShowStatus("Connected.");
                            }
                        });
                        try {
                        	// Periodically re-check the server licence, counted in accepted connections
                        	NTIMES++;
                        	// With both counters at zero, as at first start, this branch runs,
                        	// checks with true and resets both counters.
                        	if (NTIMES2 % 2000 == 0) {
                        		NTIMES2 = 0;
                        		NTIMES = 0;
	                        	if (!cCommon.CheckExpireLicenseServer(true)) {
	                    			// A failed check stops the service and returns at once, so the
	                    			// socket stays open and "QUITTING ..." is never posted.
	                    			cMain.context.stopService(Core.SERVICEINTENT);
	                    			return;
	                    		}
                        	} else {
	                        	if (NTIMES % 40 == 0) {
	                        		NTIMES = 0;
	                        		NTIMES2++;
	                        		if (!cCommon.CheckExpireLicenseServer(false)) {
	                        			cMain.context.stopService(Core.SERVICEINTENT);
	                        			return;
	                        		}
	                        	}
                        	}
                            
                            // Each client gets its own thread, so this loop can go back to
                            // accept() right away.
                            ClientThread TT = new ClientThread(client);
                            TT.start();
                        } catch (Exception e) {
                        	Crashlytics.logException(e);
                            Common.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                	Common.ShowStatus("Oops. Connection interrupted. Please reconnect your phones.");
                                }
                            });

                            e.printStackTrace();
                            // Leaving the inner loop closes this socket and clears SERVERIP, so
                            // the outer loop looks up the address and binds again.
                            INNER_BLOCK = false;
                        }
                    }
                	
                	Common.serverSocket.close();
                	Common.SERVERIP = null;
                }
            } else {
                Common.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	Common.ShowStatus("Couldn't detect internet connection.");
                    }
                });
            }
        } catch (Exception e) {
            Common.handler.post(new Runnable() {
                @Override
                public void run() {
                	Common.ShowStatus("Error");
                }
            });
            e.printStackTrace();
        }
        // Posted after an error or after an interrupt, but not after the licence-failure returns.
        Common.handler.post(new Runnable() {
            @Override
            public void run() {
            	Common.ShowStatus("QUITTING ...");
            }
        });
    }
}
