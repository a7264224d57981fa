/*
 * Opens a support app on the device, passing it the caller's text extended with device details
 * plus this app's package name, or sends the user to that package's store listing when it cannot
 * be opened. startApplication scans launcher activities for the target package and hands the first
 * match to launchComponent. The not-found case and any exception both fall back to showInMarket.
 * All three methods share the Context and PlatformWrapper taken in the constructor.
 */
package org.cocos2dx.plugin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.cocos2dx.plugin.PlatformWrapper;

public class CSTool {

	private final String packageHotro = "vng.cs.td.hotro";//package cujc xem tool
	private final String keyContent="HoTroInterContent"; // key cho chuoi truyen sang
	private final String keyMyPackage="PackageName"; // key cho package game truyen sang
	private Context mContext = null;
	private PlatformWrapper mPlatform=null;
	public CSTool(PlatformWrapper platform) {
		mContext = platform.mContext;
		mPlatform =platform;
		
	}
	
	/**
	 * Matching ignores case and stops at the first launcher activity of the package, so a package
	 * with several launcher entries opens only the one the package manager lists first.
	 */
	public void startApplication(String sValue){
		try{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			PackageManager manager = mContext.getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent, 0);

			for (ResolveInfo info : infos)
			{
				
				if (info.activityInfo.packageName.equalsIgnoreCase(packageHotro))
				{
					launchComponent(info.activityInfo.packageName, info.activityInfo.name, sValue);
					return;
				}
			}
			
			// Reached when no launcher activity belongs to the package; an exception from the
			// query or from starting the activity also ends up in the store fallback below.
			showInMarket(packageHotro);
		}catch (Exception e) {
			showInMarket(packageHotro);
		}
	}

	
	
	/**
	 * Appends four labelled lines to sValue, so a value that does not end in a newline runs into
	 * the first label: for example, "Hi" becomes "HiDeviceType: ...". The result and the caller's
	 * package name are sent as extras under keyContent and keyMyPackage.
	 */
	private void launchComponent(String packageName, String componentName, String sValue) {
		String DeviceType = mPlatform.getDeviceModel(); // Loai may
		String DeviceOS = "Android";
		String DeviceVersion= mPlatform.getOSVersion(); //Phan ban.
		String DeviceMemory = String.valueOf(mPlatform.getAvailableRAM());
		sValue = sValue+"DeviceType: "+DeviceType+"\n";
		sValue = sValue+"DeviceOS:  "+DeviceOS+"\n";
		sValue = sValue+"DeviceVersion: "+DeviceVersion+"\n";
		sValue = sValue+"DeviceMemory: "+DeviceMemory+"\n";
		
		
		
		String myPackagename= mContext.getApplicationContext().getPackageName();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName(packageName, componentName));
		// NEW_TASK lets startActivity succeed when mContext is not an Activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(keyContent, sValue);
		i.putExtra(keyMyPackage, myPackagename);
		mContext.startActivity(i);
	}
	private void showInMarket(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
