/*
 * Opens store detail pages for two app ids through data-only intents, and shows a short toast
 * instead when no installed app can handle the link. isPackageExisted scans the installed
 * applications for the paid id held in key. The two dialog builders wire their buttons to the same
 * page openers.
 */
package com.calretia.smartfolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.zalnonex.smartfoler.R;

import java.util.List;

public class MarketUtils {
	/**
	 * key is used twice: it is appended to the paid link and compared against installed package
	 * names in isPackageExisted. Changing it changes both.
	 */
	final static private String key = "com.calretia.smartdrawerkey";
	private final static String MARKET_LINK_PAY = "market://details?id="+key;
	private final static String MARKET_LINK_FREE = "market://details?id=com.calretia.smartdrawer";
	
	public  final static void gotToMarketPay(Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(MARKET_LINK_PAY));
		// startActivity throws ActivityNotFoundException when nothing resolves the URI. The catch
		// turns that into a toast, so callers never see the exception.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_SHORT).show();
		}
		return;
	}
	public  final static void gotToMarketFree(Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(MARKET_LINK_FREE));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_SHORT).show();
		}
		return;
	}

	/**
	 * Lists every installed application (flags 0) and stops at the first one whose package name
	 * equals key. It returns false when nothing matches or the list is empty.
	 */
	public static boolean isPackageExisted(Context context) {
		final PackageManager pm = context.getPackageManager();
		boolean isExisted = false;
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(key)) {
				isExisted = true;
				break;
			}
		}
		return isExisted;
	}

	/**
	 * The positive button opens the paid page. Cancel has no listener, so it only dismisses the
	 * dialog.
	 */
	public static AlertDialog.Builder  createThankyouDialog(final Activity act){

		AlertDialog.Builder setAlert = new AlertDialog.Builder(act);
		setAlert
		.setTitle(R.string.pref_buy_prime_version)
				.setMessage(R.string.pref_but_prime_unlock_msg)
				.setPositiveButton(R.string.btn_rate,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotToMarketPay(act);
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.create(); // new AlertDialog
		return setAlert;
	}
	
	/**
	 * The neutral button opens the free page and the positive button opens the paid page. Cancel
	 * only dismisses.
	 */
	public static AlertDialog.Builder  createBuyDialog(final Activity act){

		AlertDialog.Builder setAlert = new AlertDialog.Builder(act);
		setAlert
		.setTitle(R.string.app_name)
				.setMessage(R.string.pref_buy_prime_version_summary)
				.setNeutralButton(R.string.btn_rate,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotToMarketFree(act);
							}
						}).setPositiveButton(R.string.btn_pay_store,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotToMarketPay(act);
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.create(); // new AlertDialog
		return setAlert;
	}
}
