/*
 * Stores 1 under FIRST_START through the preferences helper, then opens Main and finishes, so this
 * screen leaves the back stack.
 */
package com.seltadex.scannerretinien;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltadex.util.SharedPreferences;

public class Splash extends Activity 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		SharedPreferences.GetInstance().SaveInt(Splash.this, SharedPreferences.PREFS_NAME, SharedPreferences.FIRST_START, 1);
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
