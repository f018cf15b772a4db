/*
 * Static helpers that launch CaptureActivity, either by returning an Intent to the caller or
 * through startActivityForResult, and that pull the scanned text from the result.
 */
package com.github.pelvivan.zxingsimplify.zxing.easyuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;

public class EasyUse {
	public static Intent GetStartScanIntent(Context context) {
		Intent openCameraIntent = new Intent(context, CaptureActivity.class);
		return openCameraIntent;
	}
 
	public static void StartScanActivity(Activity activity,int requestCode) {
		Intent openCameraIntent = new Intent(activity, CaptureActivity.class);		
		activity.startActivityForResult(openCameraIntent, requestCode);		
	}
	
	/**
	 * Returns the "barCode" extra only for RESULT_OK with non-null data; any other result code, or
	 * a missing extra, yields an empty string rather than null.
	 */
	public static String GetScanActivityResult(int resultCode, Intent data) {
		String scanResult = null;
		if (resultCode == Activity.RESULT_OK) {
			if(data!=null)
				scanResult = data.getStringExtra("barCode");
		}
		if(scanResult==null) {
			scanResult = "";
		}		
		return scanResult;
	}
}
