/*
 * Shows the stored images in a two-column vertical staggered grid, under a timeline image that
 * jumps to the first image of today, yesterday or older and highlights the zone currently at the
 * top. On create it copies DataManager's image list into the adapter and finds the first index of
 * each zone with setTimeIndexes. Scrolling calls clearNotVisibleItems, which swaps far-off bitmaps
 * for a 1x1 placeholder, updates the highlighted zone and records the top position in
 * DataManager.pathPosition. onResume restores that shared position, and startImagePreview sets it
 * before leaving; a Handler checks memory every second until onDestroy clears it.
 */
package com.obroto.proofy.gallerygrid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obroto.proofy.R;
import com.obroto.proofy.activity.CameraActivity;
import com.obroto.proofy.activity.PhotoPreviewActivity;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.storage.DataManager;
import com.obroto.proofy.storage.ImageData;
import com.obroto.proofy.utils.Boast;
import com.obroto.proofy.utils.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryGridActivity extends AppCompatActivity
{
	Context context;
	
	StaggeredGridLayoutManager layoutManager; 
	RecyclerView mRecyclerView;	
	GalleryGridAdapter adapter;
	SpacesItemDecoration decoration ;
	int decorationSpace = 10;
	ImageView imageCamera;
	private Tracker mTracker;
	
	ImageView imageTimeline;
	/**
	 * First adapter position of each date zone, or -1 when no image falls in it; set by
	 * setTimeIndexes and read by the timeline touch handler and imgTimeZone.
	 */
	int indexToday = -1;
	int indexYesterday = -1;
	int indexOlder = -1;
	/**
	 * Zone whose timeline drawable is shown; applyZone swaps the drawable only when the zone
	 * changes.
	 */
	ImageTimeZone currentTimeZone = ImageTimeZone.zoneToday;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_gallerygrid );		
		context = this;
		
        // Obtain the shared Tracker instance.
        ProofyApp application = (ProofyApp) getApplication();
        mTracker = application.getDefaultTracker();
        
        // 1x1 placeholder given to images scrolled far out of view, in place of their full
        // bitmaps.
        emptyBmp = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
		
        final RelativeLayout topBar = (RelativeLayout)findViewById(R.id.top_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
	        Window window = getWindow();		
	        window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
	        		WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );        
	        // The translucent status bar lets content draw under it, so the top bar is padded by
	        // the status bar height to keep its contents below it.
	        topBar.setPadding(0, getStatusBarHeight(), 0, 0);
	        topBar.setClipToPadding(false);
        }
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        albumDir = new File( this.getFilesDir().toString(), "Proofy" );

		mRecyclerView = (RecyclerView) findViewById( R.id.masonry_grid );
		layoutManager = new StaggeredGridLayoutManager( 2, StaggeredGridLayoutManager.VERTICAL );
		mRecyclerView.setLayoutManager( layoutManager );
		//adjust for status bar height and top bar height: the bar is not laid out yet, so it is
		//measured, and its height in pixels includes the status bar padding set above
		topBar.measure( 0, 0 );
		int topBarHeight = topBar.getMeasuredHeight(); 
		// Grid content starts below the overlaid top bar; setClipToPadding(false) lets items
		// scroll up underneath it.
		mRecyclerView.setPadding( 0, topBarHeight, 0, 0 );
		mRecyclerView.setClipToPadding(false);
		
		ProofyApp.dataManager.loadImages();
		List<ImageData> images = new ArrayList<ImageData>();
		// The adapter gets its own list object holding the same ImageData items as DataManager's
		// list.
		for( int i = 0; i < ProofyApp.dataManager.images.size(); i++ ) {
			images.add( ProofyApp.dataManager.images.get(i) );
		}
		adapter = new GalleryGridAdapter(this, R.layout.item_gallerygrid, images);
		mRecyclerView.setAdapter( adapter );
		
		decoration = new SpacesItemDecoration( decorationSpace );
		mRecyclerView.addItemDecoration(decoration);		
		
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Only the idle state runs the scrollEnd branch, which may refresh the whole
					// list after a timeline jump.
					clearNotVisibleItems( true );
				}
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				clearNotVisibleItems( false );
				// Every scroll event posts a decoration refresh half a second later, so the
				// spacing is recomputed after the items settle.
				new Handler().postDelayed( new Runnable() 
		        {
					@Override
					public void run() 
       	         	{
       	         		mRecyclerView.invalidateItemDecorations();
       	         	}
       	         }, 500 );
			}

		});
		

		imageCamera = (ImageView)findViewById( R.id.cameraButton );
		imageCamera.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				Log.i( "BBB", "Camera button click" );
				Boast.makeText( context, "Loading...", Toast.LENGTH_SHORT).show(); 
				Intent viewIntent = new Intent( GalleryGridActivity.this, CameraActivity.class );
				GalleryGridActivity.this.startActivity( viewIntent );
				GalleryGridActivity.this.finish();
			}
		});
		
		imageTimeline = (ImageView)findViewById( R.id.imageTimeline );
		imageTimeline.setOnTouchListener(new View.OnTouchListener() {
		     @Override
		     public boolean onTouch(View v, MotionEvent event) {
		    	 if( event.getAction() == MotionEvent.ACTION_UP ) {
		    		 int pos = -1;
		    		 Log.i( "BBB", "Touch coordinates : " 
		                    + String.valueOf(event.getX()) + "x" + String.valueOf(event.getY()) );
		    		 double x = event.getX();
		    		 // The timeline image is split into equal thirds: left for today, middle for
		    		 // yesterday, right for older. For example, at width 300 a touch at x 150
		    		 // selects yesterday. A zone with no images leaves pos at -1, so nothing
		    		 // scrolls.
		    		 if( x < imageTimeline.getWidth()/3 ) {
		    			 if( indexToday >= 0 && indexToday < adapter.datas.size() ) {
		    				 Log.w( "BBB", "Today selcted: " + indexToday );
		    				 pos = indexToday;
		    				 imageTimeline.setImageResource(R.drawable.timeline_today_active_);
		    			 }
		    		 } else if( x < imageTimeline.getWidth()*2/3 ) {
		    			 if( indexYesterday >= 0 && indexYesterday < adapter.datas.size() ) {
		    				 Log.w( "BBB", "Yesterday selcted: " + indexYesterday );
		    				 pos = indexYesterday;
		    				 imageTimeline.setImageResource(R.drawable.timeline_yesterday_active_);
		    			 }		    			 
		    		 } else {
		    			 if( indexOlder >= 0 && indexOlder < adapter.datas.size() ) {
		    				 Log.w( "BBB", "Older selcted: " + indexOlder );
		    				 pos = indexOlder;
		    				 imageTimeline.setImageResource(R.drawable.timeline_older_active_);
		    			 }
		    		 }
		    		 
		    		 if( pos != -1 ) {
		    			 Log.w( "BBB", "Timeline scrollTo: " + pos );
		    			 layoutManager.scrollToPosition( pos );

		    			 //refresh the decoration dividers after the jump
		    			 new Handler().postDelayed( new Runnable() 
		    	         {
		    					@Override
		    					public void run() 
                                {
		    						mRecyclerView.invalidateItemDecorations();
		    	         		}
		    	         }, 300 );
		    		 }
		    		 // Set on every release, even without a jump, so the next idle scroll state
		    		 // triggers one full notifyDataSetChanged in clearNotVisibleItems.
		    		 buttonScroll = true;
		    		 
		    	 }
		    	// Returning true consumes the touch, so the later events of the gesture, including
		    	// ACTION_UP, reach this listener.
		    	return true;
		    
		     }
		});
		
		setTimeIndexes();
		memoryHandler_ = new Handler();
		checkAppMemory();
	}
	
	@Override
	public void onBackPressed() {
		Boast.makeText( context, "Loading...", Toast.LENGTH_SHORT).show(); 
		super.onBackPressed();
		// Back opens the camera screen and finishes the gallery, rather than only closing it.
		Intent viewIntent = new Intent( GalleryGridActivity.this, CameraActivity.class );
		startActivity( viewIntent );
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.w( "BBB", "GalleryGridActivity onStart" );
		ProofyApp.galleryGridActivity = this;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w( "BBB", "GalleryGridActivity onResume" );
		
        mTracker.setScreenName( "Gallery" );
        mTracker.send( new HitBuilders.ScreenViewBuilder().build() );	
		
        //scroll to prev position if returned back from preview
		if( ProofyApp.dataManager.pathPosition >= 0 && ProofyApp.dataManager.pathPosition < adapter.datas.size() ) {
			applyZone( ProofyApp.dataManager.pathPosition );
			layoutManager.scrollToPosition( ProofyApp.dataManager.pathPosition );
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w( "BBB", "GalleryGridActivity onPause" );
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.w( "BBB", "GalleryGridActivity onStop" );
		// Cleared on stop, so the shared static points at this activity only while it is started.
		ProofyApp.galleryGridActivity = null;
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w( "BBB", "GalleryGridActivity onDestroy" );
		adapter.clearData();
		// Stops the self-rescheduling memory check, which would otherwise keep running and keep a
		// reference to this activity.
		memoryHandler_.removeCallbacksAndMessages(null);
	}	
	
	public void reloadData()
	{
		Log.i( "BBB", "reloadData" );
		ProofyApp.dataManager.loadImages();
		List<ImageData> images = new ArrayList<ImageData>();
		for( int i = 0; i < ProofyApp.dataManager.images.size(); i++ ) {
			images.add( ProofyApp.dataManager.images.get(i) );
		}	
		// Empties the adapter's current list in place before the new list is swapped in; removing
		// index 0 oldSize times removes every element.
		int oldSize = adapter.datas.size();
		if( oldSize > 0 ) {
			for( int i = 0; i < oldSize; i++ ) {
				adapter.datas.remove(0);
			}
		}
		
		Log.i( "BBB", "changing adapter data" );
		adapter.datas = images;
		Log.i( "BBB", "changed adapter data" );
		adapter.notifyDataSetChanged();
		Log.i( "BBB", "adapter notified" );
		// Zone indexes depend on list positions, so they are recomputed after every reload.
		setTimeIndexes();
	}
	
	void releaseData() {
		adapter.clearData();
	}
	
	void setTimeIndexes()
	{
		long timestampToday = 0;
		long timestampYesterday = 0;
		try {
			// Yesterday's midnight is found by subtracting one from the date written as a yyyyMMdd
			// number and parsing it back. On the first of a month, for example, 20240301 becomes
			// 20240300, which the lenient default parser reads as the last day of February.
			SimpleDateFormat sdfDate = new SimpleDateFormat( "yyyyMMdd" );
			String strDate = sdfDate.format( new Date() );
			int nDate = Integer.parseInt( strDate );
			nDate--;
			strDate = "" + nDate;
			Date dateYesterday = new SimpleDateFormat( "yyyyMMdd" ).parse( strDate );
			timestampYesterday = dateYesterday.getTime();
			
			strDate = sdfDate.format( new Date() );
			nDate = Integer.parseInt( strDate );
			strDate = "" + nDate;
			// Today's date is formatted and parsed back to drop the time of day, which gives local
			// midnight today.
			Date dateToday = new SimpleDateFormat( "yyyyMMdd" ).parse( strDate );
			timestampToday = dateToday.getTime(); 
		} catch ( ParseException e ) {
			Log.e( "BBB", "setTimeIndexes exception: " + e.toString() );
		}
		
		indexToday = indexYesterday = indexOlder = -1;
		for( int i = 0; i < adapter.datas.size(); i++ ) {
			final ImageData imgData = adapter.datas.get(i);
			if( imgData.stillTime >= timestampToday ) {
				// Only the first matching index per group is stored; the indexes are reset
				// above, so a repeated call recomputes them for the current data.
				if(indexToday == -1)
					indexToday = i; 
			}
			else if( imgData.stillTime >= timestampYesterday ) {
				if(indexYesterday == -1)
					indexYesterday = i; 
			}
			else 
				if(indexOlder == -1)
					indexOlder = i; 			
		}
	}
	
	ImageTimeZone imgTimeZone( int idx )
	{
		ImageTimeZone result = ImageTimeZone.zoneToday;
		
		// An index counts as today when it is at or after indexToday and before the next zone that
		// exists. For example, with indexToday 0, indexYesterday 5 and indexOlder 9, index 3 is
		// today, 7 is yesterday and 12 is older; anything unmatched falls to older.
		if( indexToday >= 0 && idx >= indexToday && ( 
			(indexYesterday >= 0 && idx < indexYesterday ) ||
			( indexYesterday == -1 && indexOlder >= 0 && idx < indexOlder ) ||
			( indexYesterday == -1 && indexOlder == -1 )	
			)
		) {
			result = ImageTimeZone.zoneToday;
		} else if( indexYesterday >= 0 && idx >= indexYesterday && (
			 (indexOlder >= 0 && idx < indexOlder ) ||
			 (indexOlder == -1) )
		) {
			result = ImageTimeZone.zoneYesterday;
		} else {
			result = ImageTimeZone.zoneOlder;
		}
		
		return result;
	}
	
	public void applyZone( int idx )
	{
		
		// Positions out of range leave the zone and the drawable unchanged.
		if( idx >= 0 && idx < adapter.datas.size() ) {
			ImageTimeZone zoneNew = imgTimeZone( idx );
			if( zoneNew != currentTimeZone ) {
				//apply new zone items
						
			    currentTimeZone = zoneNew;
	
				switch( currentTimeZone ) {
				case zoneToday:
					imageTimeline.setImageResource(R.drawable.timeline_today_active_);
					break;
				case zoneYesterday:
					imageTimeline.setImageResource(R.drawable.timeline_yesterday_active_);
					break;
				default:
					imageTimeline.setImageResource(R.drawable.timeline_older_active_);
					break;					
				}
			}
		}
	}
	
	public void clearNotVisibleItems( boolean scrollEnd )
	{
		int[] firstVisibleItems = new int[3];
		int[] lastVisibleItems  = new int[3];
		// The arrays have three slots but the layout has two spans, so the third slot keeps its
		// initial 0, which the loops below skip.
		firstVisibleItems = layoutManager.findFirstVisibleItemPositions( firstVisibleItems );
	    lastVisibleItems  = layoutManager.findLastVisibleItemPositions( lastVisibleItems );
	    
	    // The first and last visible positions of the spans are merged into one range; for
	    // example, firsts 20 and 21 with lasts 25 and 26 give minPos 20 and maxPos 26.
	    int minPos = 10000;
	    int maxPos = 0; 
	    
	    //find first pos and last pos exclude zeros
	    for( int i = 0; i < firstVisibleItems.length; i++ ) {
	    	if( i > 1 && firstVisibleItems[i] == 0 )
	    		continue;
	    	if( minPos > firstVisibleItems[i] )
	    		minPos = firstVisibleItems[i];
	    }	    
	    for( int i = 0; i < lastVisibleItems.length; i++ ) {
	    	if( i > 1 && lastVisibleItems[i] == 0 )
	    		continue;	    	
	    	if( maxPos < lastVisibleItems[i] )
	    		maxPos = lastVisibleItems[i];
	    }
	    
		for( int i = 0; i < adapter.datas.size(); i++ ) {
			// Items more than 10 positions outside the visible range get the placeholder and are
			// marked not loading, so they can load again when scrolled back. With minPos 20 and
			// maxPos 26, that means items below 10 and above 36.
			if( i < minPos-10 || i > maxPos + 10 ) {
				if( adapter.datas.get(i).image != null ) {
					adapter.datas.get(i).image = emptyBmp;
					adapter.datas.get(i).imageLoading = false;
				}
			}
		}

		if( scrollEnd ) {
			//refresh the whole list once a timeline jump has settled
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() 
		    {
                public void run() 
                {
                    // buttonScroll is set by the timeline touch handler, so this full refresh
                    // happens once after each use of the timeline.
                    if( buttonScroll ) {
    					buttonScroll = false;
    					adapter.notifyDataSetChanged();
                    }
                }
            }, 100);
		}
		
		applyZone(minPos);
		
		// The top visible position is stored so that onResume can return to it.
		ProofyApp.dataManager.pathPosition = minPos;
	}
	
	public int getStatusBarHeight() {
		int result = 0;
	    // Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
	    // found.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	private final float CHECK_MEMORY_FREQ_SECONDS = 1;
	private final float LOW_MEMORY_THRESHOLD_PERCENT = 5;
	private Handler memoryHandler_;
    public void checkAppMemory() {
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        // Compares the memory the heap has already taken with the most it may grow to. For
        // example, max 256 MB and total 245 MB give about 4.3 percent, which is at or below the 5
        // percent threshold.
        float percentFree = 100f * (1f - (float) total / (float) max);
        if (percentFree <= LOW_MEMORY_THRESHOLD_PERCENT) {
            handleLowMemory();
        }
        // Reschedules itself every CHECK_MEMORY_FREQ_SECONDS on memoryHandler_, so the single call
        // in onCreate keeps the check running until onDestroy removes the callbacks.
        memoryHandler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkAppMemory();
            }
        }, (long) (CHECK_MEMORY_FREQ_SECONDS * 1000));
    }
	
	public void handleLowMemory()
	{
		// Only logs a warning; no images are released here.
		Log.w( "BBB", "LOW MEMORY CLEANING IMAGES!!!" );
	}
	
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.menu_main, menu );
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		item.getItemId();
		
		return super.onOptionsItemSelected( item );
	}
	
	private File albumDir = null;
	private boolean buttonScroll = false;
	Bitmap emptyBmp;
	
    private File getAlbumDir() {
        File dir = null;
        
        // Returns albumDir only while external storage is mounted and the folder exists or can be
        // created; otherwise it returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = albumDir;

            if (dir != null) {
	            if (! dir.mkdirs()) {
	
	                if (!dir.exists()){
	                	Log.d("CameraSample", "failed to create directory");
	                    return null;
	                }
	            }
            }
            
        }
        
        return dir;
    }
    
    public void startImagePreview( int imagePosition )
    {
		Intent viewIntent = new Intent( GalleryGridActivity.this, PhotoPreviewActivity.class );
		startActivity( viewIntent );
		// Stores the chosen position so the gallery's onResume can restore it when the gallery is
		// created again after this activity finishes.
		ProofyApp.dataManager.pathPosition = imagePosition;
		finish();
    }
}
