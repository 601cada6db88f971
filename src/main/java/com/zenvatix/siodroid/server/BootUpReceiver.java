package com.zenvatix.siodroid.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.components.cAlarmForSendingEmail;
import com.zenvatix.siodroid.pMenu;

public class BootUpReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("OnBootReceiver", "BootUpReceived, and staring the application.");
		if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			return;
		
		if (!cMain.getPragma(cMain.getAssemblyEdition(), cMain.fillPragmas()).ISLAUNCHER)
		{
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
			// AutoLaunch SERVER ?
			if (SP.getBoolean("ed_autostart", false))
			{
				Core.SERVICEINTENT = new Intent(context, Core.class);
				context.startService(Core.SERVICEINTENT);
			}
			// AutoLaunch App ?
			if (SP.getBoolean("ed_autostartapp", false))
			{
				Intent i = new Intent(context, pMenu.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
		
		cAlarmForSendingEmail.SetProgramm(context);
	}
}
