/*
 * Holds process-wide state in static fields, prepares storage at startup, and lazily builds a
 * Volley request queue and an analytics tracker. onCreate must run first: it sets the context, the
 * files path and the single instance, creates the data folder, and builds the DataManager and
 * DatabaseHandler. It then loads the saved images, marks any still in the verifying state as
 * failed, and starts a GPSTracker. Other code reaches the request queue through getInstance, which
 * returns null until onCreate has run.
 */
package com.obroto.proofy.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obroto.proofy.storage.DataManager;
import com.obroto.proofy.storage.DatabaseHandler;
import com.obroto.proofy.storage.ImageData;
import com.obroto.proofy.utils.GPSTracker;
import com.obroto.proofy.utils.Log;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ProofyApp extends Application {
	/**
	 * Default tag for queued requests when no tag, or an empty one, is passed, so
	 * cancelPendingRequests(TAG) cancels all of them together.
	 */
	public static final String TAG = "VolleyPatterns";

	public static final boolean debug = true;
	
	public static String LOCATION_LATIDUDE = "loaction_latidude";
	public static String LOCATION_LONGTITUDE = "loaction_longtitude";
	public static String LOCATION_ACCURACY = "loaction_accuracy";
	public static String LOCATION_TITLE = "loaction_title";

    public static Context context;	
    public static String filesDir;
    public static DataManager dataManager;
    public static DatabaseHandler db = null;
    public static final int DB_VERSION = 1;

    public static String submitURL_Production = "https://app.example/api";
    public static String submitURL_Test = "http://staging.example/api";
    public static String submitURL = submitURL_Production;
    
    public static Activity galleryGridActivity = null;
    public static Activity photoPreviewActivity = null;
    
    public static String flashMode = ""; 
    
    public static boolean locationDisabled = false;
    public static boolean backCamera = false;
    
    public static ArrayList<String> photosWithoutGps = new ArrayList<String>();
    public static boolean camerIsActive = false;
    
    public static GPSTracker gps;
    
    /**
     * Created on the first call to getRequestQueue and null until then, so cancelPendingRequests
     * does nothing before any request has been queued.
     */
    private RequestQueue mRequestQueue;

	@Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ProofyApp.filesDir = context.getFilesDir().toString();
        Log.i("BBB", "filesDir = "+ProofyApp.filesDir);
        sInstance = this;
        
        this.createDataDir();
        
        dataManager = new DataManager();
        
        db = new DatabaseHandler(this);
        
        // Any image whose status is still verifying at startup is switched to verification failed
        // and written back with saveFile, so no image starts a session in that state.
        ProofyApp.dataManager.loadImages();
        for( int i = 0; i < ProofyApp.dataManager.images.size(); i++ ) {
        	ImageData imgData = ProofyApp.dataManager.images.get(i);
        	if( imgData.status ==  ImageData.STATUS_VERIFYING ) {
        		imgData.status = ImageData.STATUS_VERIFICATION_FAILED;
        		imgData.saveFile();
        	}
        }
        
        gps = new GPSTracker(this);
    }
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so MultiDex is installed before onCreate touches
		// classes that may sit in secondary dex files.
		MultiDex.install(this);
	}

    private static ProofyApp sInstance;

    /**
     * Returns the instance stored in onCreate, or null if called before the application has been
     * created.
     */
    public static synchronized ProofyApp getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    
    private Tracker mTracker;
    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Built once on first use; the method is synchronized so two threads cannot each create a
        // tracker.
        if (mTracker == null) {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
    
    public boolean createDataDir() {
    	boolean result = true;
        File dataDir = new File(getFilesDir().toString(), "ProofyData");
        
        // mkdirs returns false when the folder already exists, so the exists check keeps that case
        // a success; false is returned only when the folder is still absent.
        if (!dataDir.mkdirs() &&
            !dataDir.exists()) {

            // failed to create data directory, return false
        	Log.d("CameraSample", "failed to create data directory");
        	result = false;
        }
        
        return result;
    }
    
    public static boolean isKindleFire(){
        // True only when the manufacturer is Amazon and the model either contains Kindle Fire or
        // starts with KF.
        return (Build.MANUFACTURER.equals("Amazon") && 
                (Build.MODEL.contains("Kindle Fire") || Build.MODEL.startsWith("KF")));
    }
}
