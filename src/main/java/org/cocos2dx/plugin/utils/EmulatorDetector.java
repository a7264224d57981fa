package org.cocos2dx.plugin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Runs one or two asynchronous checks and reports once, after all have answered. If any check
 * finds an emulator, the result is true.
 */
public class EmulatorDetector {
	public static boolean isEmulator = false;
	private boolean isDebug = false;
	private boolean isEmu = false;
	private OnEmulatorDetectorListener listener =null;
	private int nCheck =0;
	public interface OnEmulatorDetectorListener {
		void onResultEmulator(boolean isEmulator);
	}
	/**
	 * 
	 * @param useTelNumber co su dung telpphony
	 * @param useBatery tren 1 so may gap loi batery
	 * @param mDebug true: dang bug
	 */
	 public EmulatorDetector(Context pContext,boolean useTelNumber,boolean useBatery,boolean mDebug, OnEmulatorDetectorListener listenerEmu){
		 listener=listenerEmu;
		 isDebug = mDebug;
		 	//co 2 cach check trong nay.
		 	nCheck =1;
		 	if(useBatery){
		 		nCheck++;
		 	}
		    if (useBatery) {
		        try {
		        	// The battery intent is sticky, so the receiver fires right after registering.
		        	pContext.registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				} catch (Exception e) {
					log("Check Battery Info error "+e.getMessage());
				}
			}
		 	
			try {
				EmulatorCheck.with(pContext).setCheckTelephony(useTelNumber).setDebug(mDebug).detect(new EmulatorCheck.OnEmulatorCheckListener() {
		        	@Override
		            public void onResult(boolean isEm) {
		        		log("Emulator Detector Info "+isEm);
		        		if(!isEmu){
		        			isEmu = isEm;
		        		}
		        		
		        		nCheck --;
		        		if(nCheck<=0){
		        			onFinishEmulatorDetect();
		        		}	
		        		
		            }
		        });
			} catch (Exception e) {
				log("Check Emulator Info error "+e.getMessage());
			}	 
	 }
	 /**
	  * onFinishEmulatorDetect
	  */
	 private void onFinishEmulatorDetect(){
		// ket qua cua emulator detect
		isEmulator =isEmu;
		if(listener!=null){
			listener.onResultEmulator(isEmu);
		}		
		
		log("######EmulatorDetector : "+isEmulator);
	 }
	 private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String technology = intent.getExtras().getString(
							BatteryManager.EXTRA_TECHNOLOGY);
					
					log("Batery Info : "+technology);
							
					// An empty technology string means emulator. A null one throws, is logged and
					// counts as not an emulator.
					boolean isEm = technology.trim().equals("");
					
					log("Emulator Detector Battery "+isEm);
					
					if(!isEm){
						
					}else{
						if (!isEmu)
							isEmu = isEm;
					}
					
					
				} catch (Exception ex) {
					log("Emulator check battery "+ex.getMessage());
				}
				// Unregistering after the first broadcast, even one that could not be read, stops
				// later battery updates from decrementing nCheck again.
				context.unregisterReceiver(this);
			
				nCheck --;
				if(nCheck<=0){
	        		onFinishEmulatorDetect();
	        	}	
				
			}
		};
		/**
		 * in ra log neu debug = true
		 */
		private void log(String str) {
			if (isDebug){
				Log.d(getClass().getName(), str);	
			}
				
		}
}
