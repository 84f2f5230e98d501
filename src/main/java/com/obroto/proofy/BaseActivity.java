/*
 * Base activity giving subclasses typed access to the ProofyApp application object.
 */
package com.obroto.proofy;

import android.app.Activity;

import com.obroto.proofy.application.ProofyApp;

public class BaseActivity extends Activity {

	//getting application info
	public ProofyApp getApp() {
		return (ProofyApp) getApplication();
	}

}
