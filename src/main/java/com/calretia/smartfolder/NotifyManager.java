/*
 * Builds a notification that opens the given intent when tapped, then posts it under one fixed id.
 * Because the id never changes, each new post replaces the previous notification instead of adding
 * another.
 */
package com.calretia.smartfolder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.zalnonex.smartfoler.R;

public class NotifyManager {
	/**
	 * A constant id makes notify() update the existing notification rather than stack new ones.
	 */
	private static final int NOTIFICATION_ID = 0;
	private void sendNotification(Context context,int resSmallIcon,Bitmap resBigIcon,String tickerText, String contentTitle, String contentText,
			Intent intent) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_stat_ic_launcher)
		.setLargeIcon(resBigIcon)
		.setContentTitle(contentTitle)
		.setContentText(contentText);

		// With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
		// extras are replaced by those of the new intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// the id allows you to update the notification later on.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
