/*
 * Sends a file to the pinpad in 980-byte cCM017 blocks, using a polled state machine on its own
 * thread. getMessages reads the whole file into memory and computes the block count. run()
 * publishes one block at a time for pinpad_message, waits for a cCM117Reply from pinpad_reply, and
 * then sends whichever block the reply names. The outcome is posted once for application_reply.
 * The result is 999 when the file cannot be read and 901 after repeated timeouts.
 */
package com.obvolia;

import com.obvolia.api.config.pos.cLoadSoftwareReply;
import com.obvolia.protocolo.cCM017;
import com.obvolia.protocolo.cCM117Reply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LoadSoftwareService extends Thread{
	private final int BLOCK_LENGTH=980;
	
	int totalmessages=0;
	int msgidx=1;
	byte[] filedata=null;
	cCM017 nextmessage = null;
	cCM117Reply lastreply = null;	
	cLoadSoftwareReply appReply = null;
	
	String filename = null;
	
	public LoadSoftwareService(String filename) {
		super();
		this.filename=filename;
	}
	public LoadSoftwareService(String filename, String threadName) {
		super(threadName);
		this.filename=filename;
	}
	public Boolean getMessages(String filename) {
		
		try {
			File update = new File(filename);
			
			// A missing path, a directory or an unreadable file returns false, which makes run()
			// post result 999.
			if (!update.isFile())
				 return Boolean.valueOf(false);
			
			if(!update.canRead())
				 return Boolean.valueOf(false);
			
			// E.g. 2000 bytes: (2000 - 1) / 980 + 1 = 3 blocks, the last holding 2000 - 2 * 980 = 40
			// bytes.
			totalmessages = (int) ((update.length() - 1) / BLOCK_LENGTH + 1);
			 
			FileInputStream is = new FileInputStream(update);
			filedata = new byte[(int)update.length()];
			is.read(filedata,0,(int) update.length());
			is.close();
		} catch (IOException e) {
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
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
		long extratime = 0;
		msgidx = 1;
		// A failed load jumps straight to posting the result, so no block is ever published.
		if (!getMessages(filename)) {
			msgfase = 3; result = 999;
		}

		while(!isInterrupted() && msgfase < 4) {
			try {
				synchronized (this) { switch (msgfase) {
					case 0:
						byte[] block = new byte[BLOCK_LENGTH];
						// Every block but the last is a full 980 bytes. The last copies only the
						// remainder and leaves the rest of the array zero. For a 2000-byte file,
						// block 3 copies 40 bytes from offset 1960.
						if (msgidx < totalmessages) {
							System.arraycopy(filedata, (msgidx - 1) * BLOCK_LENGTH, block, 0, BLOCK_LENGTH);
							extratime = 0;
						}
						else {
							 System.arraycopy(filedata, (msgidx - 1) * BLOCK_LENGTH, block, 0, filedata.length - ((totalmessages - 1) * BLOCK_LENGTH));
							 // The last block waits 3 + 20 = 23 seconds for a reply instead of 3.
							 extratime = 20000;
						}
						nextmessage = new cCM017(block, totalmessages, msgidx);
						elapsed = System.currentTimeMillis();
						msgfase ++;
						break;
					case 1: if (lastreply != null) {
						msgfase ++;
						break;
						}
						// Each timeout republishes the same block. The fifth ends the load with
						// result 901.
						if (System.currentTimeMillis() - elapsed > 3000 + extratime) {
							msgfase = 0; // repite envio de mensaje
							if (++attempts > 4) { // Max 4 reintentos
								msgfase = 3; result = 901;
							}
						}
						break;
					// Only ResultCode 1 with a NextMessage between msgidx and TotalMessages
					// continues. Code 0 or anything above 1 ends the load with that code.
					case 2: result = lastreply.ResultCode; if (lastreply.ResultCode > 1) {
						msgfase ++;
					}
					else if (lastreply.ResultCode == 0) {
						msgfase ++;
					}
					else if (lastreply.NextMessage < msgidx) // Los mensajes ya enviados no podrian volver a solicitarse
						msgfase ++;
					else if (lastreply.NextMessage > lastreply.TotalMessages) // Fuera del rango de mensajes
						msgfase ++;
					else {
						attempts = 0;
						msgfase = 0;
					
						msgidx = lastreply.NextMessage;
					}
					lastreply = null;
					break;
					case 3:
						cLoadSoftwareReply rsp = new cLoadSoftwareReply();
						rsp.ResultCode = result;						
						appReply = rsp;
						msgfase ++;
						break;
				} }
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the while condition ends the loop.
				Thread.currentThread().interrupt();
			}
		}
	}
	public synchronized void pinpad_reply(cCM117Reply rsp) {
		lastreply = rsp;
	}
	public synchronized cLoadSoftwareReply application_reply() {
		cLoadSoftwareReply rsp = appReply;
		appReply = null;
		return rsp;
	}
	/**
	 * Hands out each published block once; returns null until the next one is published.
	 */
	public synchronized cCM017 pinpad_message() {
		cCM017 rsp = nextmessage;
		nextmessage = null;
		return rsp;
	}
	public synchronized int get_progress() {
		// For example, at msgidx 3 of 3 blocks this gives 100*2/3 = 66.
		return totalmessages > 0 ? (100 * (this.msgidx - 1)) / totalmessages : 100;
	}
}
