/*
 * Opens a cash drawer by one of two paths, chosen on each call by pBasics.isECOPLUS(): on those
 * devices it writes to a sysfs GPIO file directly, and on other devices it hands the job to the
 * platform CashDrawer class.
 */
package com.zenvatix.compliant.ecoplus;

import android.cashdrawer.CashDrawer;
import android.os.SystemClock;

import com.zenvatix.siobase.common.pBasics;

import java.io.File;
import java.io.FileOutputStream;

public class drawerDevice {

	public void openDrawer() {

		if (pBasics.isECOPLUS()) {
			// Pulse the drawer GPIO line low, then back high
			FileOutputStream fos;
			try {
				File qc_io1_out = new File("/sys/class/gpio/gpio13/direction");
				fos = new FileOutputStream(qc_io1_out);
			} catch (Exception ee) {
				// If the GPIO file cannot be opened, the method returns silently and the caller
				// gets no sign that the drawer stayed shut.
				return;
			}
			try {
				fos.write("low".getBytes());
				fos.flush();
			} catch (Exception e) {
			}
			try {
				// The 100 ms sleep sets how long the line stays low. Write errors above are
				// caught, so this step and the close still run.
				SystemClock.sleep(100);
				try {
					fos.write("high".getBytes());
					fos.flush();
				} catch (Exception e) {
				}
				fos.close();
			} catch (Exception e) {
			}
		} else {

			CashDrawer mCashDrawer = new CashDrawer();
			mCashDrawer.openCashDrawer();
		}
	}

}
