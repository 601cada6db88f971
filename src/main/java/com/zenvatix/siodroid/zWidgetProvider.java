package com.zenvatix.siodroid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.widget.RemoteViews;

import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siobase.common.pBasics;

public class zWidgetProvider extends AppWidgetProvider {
 
 private static final String ACTION_CLICK = "ACTION_CLICK";
 

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
     
	  ComponentName thisWidget = new ComponentName(context, zWidgetProvider.class);
	  // Updates every instance the manager knows for this provider, not only the ids passed in.
	  int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

	  for (int widgetId : allWidgetIds) 
	  {

		// Aquí recuperamos el imagen del nuevo SVG		  
		Picture logotipoImage = null;

		// Hello kinds share one logo, posx kinds another, and every other kind uses the default.
		switch (cMain.currentPragma.PRAGMAKIND) {
		    case posx_beta:
		    case posx_market:
		        logotipoImage = SVGParser.getSVGFromResource(context.getResources(), R.raw.myntpossvg).getPicture();
		        break;
		    case hello_beta:
		    case hello_market:
		    case hello_cashr_beta:
		    case hello_cashr_market:
		    case hello_cli_beta:
		    case hello_cli_market:
		        logotipoImage = SVGParser.getSVGFromResource(context.getResources(), R.raw.logohellosvg).getPicture();
		        break;
			default:
		        logotipoImage = SVGParser.getSVGFromResource(context.getResources(), R.raw.logovectsiodroid).getPicture();
		    }
		  
		  Intent intent = new Intent(Intent.ACTION_MAIN, null);
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);		
		  // The package defaults to the main app and changes only for the three client kind pairs;
		  // the activity class name is the same for every package.
		  String ensambl = "com.zenvatix.siodroid";
		  switch ( cMain.currentPragma.PRAGMAKIND )
		  {
		  case hello_cli_beta:
		  case hello_cli_market:
			  ensambl = "com.zenvatix.siodroid.hello.cli";
			  break;
		  case cli_beta:
		  case cli_market:
			  ensambl = "com.zenvatix.siodroid.cli";
			  break;
		  case royal_cli_beta:
		  case royal_cli_market:
			  ensambl = "com.zenvatix.siodroid.royal.cli";
			  break;
		  }

		  
		  ComponentName	cn = new ComponentName(ensambl, "com.zenvatix.siodroid.pMenu");
		  intent.setComponent(cn);
		  // NEW_TASK is needed because the activity is launched from outside an activity context.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  PendingIntent myPI = PendingIntent.getActivity(context,0,intent,0);
		   
		  RemoteViews views = null;
			
			// Hello kinds get the white layout and all other kinds the standard one.
			switch (cMain.currentPragma.PRAGMAKIND) {
				case hello_beta:
				case hello_market:	
				case hello_cashr_beta:
				case hello_cashr_market:	
				case hello_cli_beta:
				case hello_cli_market:	
		  			views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_white);
		  			break;
		  		default:
		  			views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		  }
		  
		  // The bitmap is applied by calling setImageBitmap on the update view through
		  // RemoteViews.
		  views.setBitmap(R.id.update, "setImageBitmap", pBasics.getBitmapFromPicture(logotipoImage));
		  views.setOnClickPendingIntent(R.id.update, myPI);
			
		  appWidgetManager.updateAppWidget(widgetId, views);		  
		  
	  }     
   }
 }
