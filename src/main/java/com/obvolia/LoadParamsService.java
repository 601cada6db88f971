/*
 * Drives a parameter download as a polled state machine on its own thread. getMessages turns a
 * cLoadParams into an ordered list of cCM001 messages. run() publishes one message at a time for
 * pinpad_message, waits for the reply passed in through pinpad_reply, and then sends whichever
 * index the reply asks for. The outcome is posted once as a cLoadParamsReply for
 * application_reply. Every exchange goes through fields guarded by this object's monitor, so the
 * caller must poll both getters and feed replies back.
 */
package com.obvolia;

import com.obvolia.api.config.host.cEmvContactApp;
import com.obvolia.api.config.host.cEmvContactlessApp;
import com.obvolia.api.config.host.cEmvParams;
import com.obvolia.api.config.host.cLoadParams;
import com.obvolia.api.config.host.cPublicKeys;
import com.obvolia.api.config.pos.cLoadParamsReply;
import com.obvolia.protocolo.cCM001;
import com.obvolia.protocolo.cCM101Reply;

import java.util.ArrayList;
import java.util.List;

public class LoadParamsService extends Thread {
	List<cCM001> messages;
	int totalmessages = 0;
	int msgidx = 1;
	cCM001 nextmessage = null;
	cCM101Reply lastreply = null;	
	cLoadParamsReply appReply = null;

	public LoadParamsService( cLoadParams parameters) {
		super();
		getMessages(parameters);
	}
	public LoadParamsService( cLoadParams parameters, String threadName) {
		super(threadName);
		getMessages(parameters);
	}
	public void getMessages(cLoadParams pm) {
		messages = new ArrayList<cCM001>();
		int index = 1;
		int block = 0;
		// The total counts one message per entry in each list plus one for BinNoCipher. With 2
		// params, 3 contact apps, 1 contactless app and 4 keys it is 2+3+1+1+4 = 11.
		totalmessages = pm.EmvParams.size();
		totalmessages += pm.EmvApp.size();
		totalmessages += pm.EmvClessApp.size();
		totalmessages ++;
		totalmessages += pm.PublicKeys.size();
		for ( cEmvParams t : pm.EmvParams) {
			// index runs from 1 across all groups, while block restarts at 0 within each group.
			messages.add(new cCM001(pm.Version, totalmessages, index++, block++, t));
		}
		block = 0;
		for ( cEmvContactApp t : pm.EmvApp) {
			messages.add(new cCM001(pm.Version, totalmessages, index++, block++, t));
		}
		block = 0;
		for ( cEmvContactlessApp t : pm.EmvClessApp) {
			messages.add(new cCM001(pm.Version, totalmessages, index++, block++, t));
		}
		
		messages.add(new cCM001(pm.Version, totalmessages, index++, 0, pm.BinNoCipher));

		block = 0;
		for ( cPublicKeys t : pm.PublicKeys) {
			messages.add(new cCM001(pm.Version, totalmessages, index++, block++, t));
		}
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	@Override
	public void run() {
		int msgfase = 0;
		int attempts = 0, result=0;
		long elapsed = System.currentTimeMillis();
		msgidx = 1;

		// msgfase 0 publishes, 1 waits for a reply, 2 checks the reply, 3 posts the result and 4
		// ends the loop.
		while(!isInterrupted() && msgfase < 4) 
		{
			try {
				synchronized (this) {
				switch (msgfase) {
					case 0: 
						// msgidx is 1-based, hence the -1 into the list.
						nextmessage = messages.get(msgidx - 1);
						elapsed = System.currentTimeMillis();
						msgfase ++;
						break;
					case 1:  
						if (lastreply != null) {
							msgfase ++;
							break;
						}
						// After 3 seconds without a reply the same message is published again. The
						// fifth timeout ends the load with result 901.
						if (System.currentTimeMillis() - elapsed > 3000) {
							msgfase = 0; // repite envío de mensaje
							if (++attempts > 4) { // Máximo 4 reintentos
								msgfase = 3; result = 901;
							}
						}
						break;
					case 2: 
						result = lastreply.ResultCode; 
						// The load ends with the reply's code when that code is nonzero, or when
						// NextMessage is 1, behind msgidx, or beyond NumberLoadMessages. At msgidx
						// 5, NextMessage 5 resends message 5 and NextMessage 6 moves on to message
						// 6.
						if (lastreply.ResultCode != 0) {
							msgfase ++;
						} 
						else if (lastreply.NextMessage == 1)// Este valor no se considera valido
							msgfase ++;

						else if (lastreply.NextMessage < msgidx) // Los mensajes ya enviados no podrían volver a solicitarse
							msgfase ++;
						else if (lastreply.NextMessage > lastreply.NumberLoadMessages) // Fuera del rango de mensajes
							msgfase ++;
						else
						{
							attempts = 0;
							msgfase = 0;
							// ajusta al nuevo mensaje a enviar
							msgidx = lastreply.NextMessage;
						}
						lastreply = null;
						break;
					case 3:
						cLoadParamsReply rsp = new cLoadParamsReply();
						rsp.ResultCode = result;						
						appReply = rsp;
						msgfase ++;
						break;
				}
				}
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Re-raises the interrupt flag so the while condition ends the loop.
				interrupt();
			}
		}
	}

	public synchronized void pinpad_reply(cCM101Reply rsp) {
		lastreply = rsp;
	}
	public synchronized cLoadParamsReply application_reply() {
		cLoadParamsReply rsp = appReply;
		appReply = null;
		return rsp;
	}
	/**
	 * Hands out each published message once; returns null until the next one is published.
	 */
	public synchronized cCM001 pinpad_message() {
		cCM001 rsp = nextmessage;
		nextmessage = null;
		return rsp;
	}
	public synchronized int get_progress() {
		// For example, msgidx 6 of 11 gives 100*5/11 = 45.
		return totalmessages > 0 ? (100 * (this.msgidx - 1)) / totalmessages : 100;
	}	
}
