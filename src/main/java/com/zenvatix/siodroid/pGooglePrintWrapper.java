/*
 * Sends an existing file to the Android print framework and closes once the print job moves on.
 * onCreate reads a PrintParseData from the "data" extra and calls LaunchAndroidPrint. That method
 * builds a PrintDocumentAdapter that streams the file's bytes unchanged and starts a job with
 * landscape media and no margins. A Timer then polls the job every second. When a poll finds the
 * job cancelled, failed, started or completed, it sets a result and finishes the activity.
 * onDestroy cancels the timer.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

// helper activity that sends a file to the Android print framework
public class pGooglePrintWrapper extends Activity {

	Timer timer;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		// The caller must put a PrintParseData with a non-null filename under "data", because its
		// fields are read with no check.
		PrintParseData data = (PrintParseData) intent.getSerializableExtra("data");

		LaunchAndroidPrint(data.filename, data.title);
	}

	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.isprinting);
	}

	@Override
	protected void onDestroy() {
		// Stops the polling so the timer cannot call finish again after the activity is gone.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void LaunchAndroidPrint(final File filename, final String title) {
		PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);

		// For example, the title "Stock" gives the job name "Stock Document".
		String jobName = title + " Document";

		PrintDocumentAdapter pda = new PrintDocumentAdapter() {

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
					android.os.CancellationSignal cancellationSignal, WriteResultCallback callback) {

				InputStream input = null;
				OutputStream output = null;

				try {
					// The file is copied byte for byte with nothing rendered here, so the
					// requested page ranges are ignored and ALL_PAGES is reported.
					input = new FileInputStream(filename);
					output = new FileOutputStream(destination.getFileDescriptor());

					byte[] buf = new byte[1024];
					int bytesRead;

					// Copies in 1024-byte chunks until read returns -1 at end of file.
					while ((bytesRead = input.read(buf)) > 0) {
						output.write(buf, 0, bytesRead);
					}

					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });

				} catch (FileNotFoundException fnfe) {
					callback.onWriteFailed(fnfe.getMessage());
					try {
						//Cleanup 
						if (input != null) input.close();
						if (output != null) output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					callback.onWriteFailed(e.getMessage());
					try {
						//Cleanup 
						if (input != null) input.close();
						if (output != null) output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} finally {
					try {
						if (input != null) input.close();
						if (output != null) output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, android.os.CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle extras) {

				// Reports the document without a page count, so the framework treats the count as
				// unknown. The true flag marks the layout as changed, so the framework goes on to
				// ask for onWrite.
				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
				} else {
					PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(title).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
							.build();

					callback.onLayoutFinished(pdi, true);
				}
			}
		};

		//Parcheamos margenes de Google Print			
		PrintAttributes attrib = new PrintAttributes.Builder()
			.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
			.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
			.build();

		// Landscape media of unknown size and no margins are passed as the job's starting
		// attributes.
		final PrintJob printJob = printManager.print(jobName, pda, attrib);

		final pGooglePrintWrapper activity = this;
		
		timer = new Timer();
		 
		// Comprueba cada segundo el estado del trabajo y cierra la actividad
		timer.schedule( new TimerTask()
		{
			
			@Override
			public void run() {
				// Runs on the timer's own thread. Cancelled or failed sets result -1, while
				// started or completed sets 1, so a job that has only started is treated like a
				// finished one.
				if (printJob.isCancelled()) {
					activity.setResult(-1, new Intent());
					activity.finish();
					timer.cancel();
					timer.purge();
				}
				if (printJob.isCompleted()) {
					activity.setResult(1, new Intent());
					activity.finish();
					timer.cancel();
					timer.purge();
				}
				if (printJob.isStarted()) {
					activity.setResult(1, new Intent());
					activity.finish();
					timer.cancel();
					timer.purge();
				}
				if (printJob.isFailed()) {
					activity.setResult(-1, new Intent());
					activity.finish();
					timer.cancel();
					timer.purge();
				}
			}
		}, 1000, 1000 );		
		

	}

	// lightweight class to convey parameters via wrapper intent
	public static class PrintParseData implements Serializable {

		public File filename;
		public String title;
	}
}
