/*
 * Broadcast receiver tied to one ReaderController. On the "net.galravan.reader.INCOMING_CALL"
 * action it stops the reader unless the reader is idle. destroy() drops the controller reference.
 */
package net.velvezo.cardreader.rambler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galravan.reader.ReaderController;

public class IncomingCallServiceReceiver extends BroadcastReceiver
{
	private ReaderController readerController;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action.equals("net.galravan.reader.INCOMING_CALL"))
		{
			try
			{
				// An IllegalStateException from querying or stopping the reader is swallowed,
				// leaving the reader as it was.
				if (readerController.getReaderState() != ReaderController.ReaderControllerState.STATE_IDLE)
					readerController.stopReader();
			} catch (IllegalStateException e) {}
		}
	}

	public IncomingCallServiceReceiver(ReaderController controller)
	{
		readerController = controller;
	}

	public void destroy()
	{
		readerController = null;
	}
}
