/*
 * Reacts to a package broadcast by starting a reload of the shared apps model. It does this only
 * when automatic classification is on, the Wi-Fi condition is met, and no load is already running.
 */
package com.calretia.smartfolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangedReceiver extends BroadcastReceiver{
  private static boolean DEBUG = false;
  private static final String TAG = "PackageChangedReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
	  // The package name comes from the scheme-specific part of the intent's data URI. A null or
	  // empty name returns before any app state is touched.
	  String packageName = intent.getData().getSchemeSpecificPart();
	  Log.d(TAG,"packageName : " + packageName);
	  String action = intent.getAction();
	  Log.d(TAG,"action : " + action);
	  if(packageName == null || packageName.length() == 0){
	        // they sent us a bad intent
	        return;
	    }
	  
	  // Stores the application context rather than the receiver's short-lived one.
	  MainAppState.setApplicationContext(context.getApplicationContext());
	  MainAppState app = MainAppState.getInstance();
	  if(DEBUG)Log.d(TAG,"Auto class="+PrefProvider.getAutoClassification(context));
	  if(DEBUG)Log.d(TAG,"PrefProvider.getClassifyUnderWifi="+PrefProvider.getClassifyUnderWifi(context));

	  // The condition holds when auto classification is on and either Wi-Fi-only is off, or
	  // Wi-Fi-only is on and Wi-Fi is connected. For example, auto on, Wi-Fi-only on and no Wi-Fi
	  // means no reload.
	  if(PrefProvider.getAutoClassification(context) && 
			  (PrefProvider.getClassifyUnderWifi(context) && Utils.System.isWifiConnected(context) || !PrefProvider.getClassifyUnderWifi(context))){
	    
	      //reload underlying data
		  Log.d(TAG,"isloading="+app.getAppsModel().isLoading());
		  
	      // This check keeps repeated package broadcasts from starting overlapping loads.
	      if(!app.getAppsModel().isLoading()){
	        Log.d(TAG,"startAppInfoLoading");
	    	  app.getAppsModel().startAppInfoLoading(true);
	      }
	  }
	  
  }
}
