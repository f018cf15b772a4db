/*
 * Wraps the Qt-bound activity, logging before and after the inherited onCreate and onNewIntent,
 * and replaces the stored intent whenever a new one arrives.
 */
package com.bratatix.editprint;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtActivity;

public class NZActivity  extends QtActivity  {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("NZActivity", "super.onCreate Begin");
		super.onCreate(savedInstanceState);
		Log.i("NZActivity", "super.onCreate End");
	}
		
	@Override
	public void onNewIntent(Intent intent) {
		Log.i("NZActivity", "super.onNewIntent Begin");
		super.onNewIntent(intent);
		Log.i("NZActivity", "super.onNewIntent End");
		
		//这句执行后，getIntent()将返回此intent
		setIntent(intent);	
	}
}
