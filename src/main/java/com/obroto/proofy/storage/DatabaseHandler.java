/*
 * SQLite helper for a database with a users table and an images table, whose columns mirror the
 * fields of UserInfo and ImageData. Android's SQLiteOpenHelper calls onCreate when the database is
 * first created. When the version constant rises, onUpgrade drops both tables and recreates them,
 * which discards all rows. addPhoto writes one ImageData row, deleteItem removes rows by image
 * index, and EmptyTables clears both tables. Each of these three methods opens the writable
 * database itself and logs an exception instead of throwing it.
 */
package com.obroto.proofy.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obroto.proofy.utils.Log;

public class DatabaseHandler extends SQLiteOpenHelper {
	
    // inoReader Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "inoReader.db";
 
    // Table Names
    private static final String TABLE_users = "users";
    /**
     * Table names are concatenated straight into the SQL text, so they must stay valid bare
     * identifiers.
     */
    private static final String TABLE_images = "images";
 
    // users columns (should be the same as in UserInfo object)
    private static final String KEY_UI_userId = "userId";
    private static final String KEY_UI_userName = "userName";
    private static final String KEY_UI_userProfileId = "userProfileId";
    private static final String KEY_UI_userEmail = "userEmail";	
    private static final String KEY_UI_isBloggerUser = "isBloggerUser";
    private static final String KEY_UI_signupTimeSec = "signupTimeSec";
    private static final String KEY_UI_isMultiLoginEnabled = "isMultiLoginEnabled";
    private static final String KEY_UI_confirmed = "confirmed";
    private static final String KEY_UI_registeredOn = "registeredOn";
    private static final String KEY_UI_confirmedOn = "confirmedOn";
    private static final String KEY_UI_timezone = "timezone";
    private static final String KEY_UI_locale = "locale";
    private static final String KEY_UI_dateFormat ="dateFormat";  

   // images columns  (should be the same as in ImageData object)
    private static final String KEY_IMG_imageFile = "imageFile";
    /**
     * Image column names; addPhoto uses these same constants as ContentValues keys, so a rename
     * here carries over to both the schema and the inserts.
     */
    private static final String KEY_IMG_dataType = "dataType";
    private static final String KEY_IMG_status = "status";
    private static final String KEY_IMG_stillTime = "stillTime";
    private static final String KEY_IMG_verifyTime = "verifyTime";
    private static final String KEY_IMG_uploadTime = "uploadTime";
    private static final String KEY_IMG_locationTime = "locationTime";
    private static final String KEY_IMG_locationTimeDelta = "locationTimeDelta";
    private static final String KEY_IMG_locationLatitude = "locationLatitude";
    private static final String KEY_IMG_locationLongitude = "locationLongitude";
    private static final String KEY_IMG_tzName = "tzName";
    private static final String KEY_IMG_imageDescription = "imageDescription";
    private static final String KEY_IMG_failedDescription = "failedDescription";
    private static final String KEY_IMG_checkSum = "checkSum";	
    private static final String KEY_IMG_imageHash = "imageHash";
    private static final String KEY_IMG_picUrl = "picUrl";
    /**
     * The value keeps a trailing space; in CreateTables it is followed by " TEXT", so the column
     * is still created as pageUrl.
     */
    private static final String KEY_IMG_pageUrl = "pageUrl ";
    /**
     * Stored as INTEGER to match the int field in ImageData, while the users table keeps its
     * userId as TEXT.
     */
    private static final String KEY_IMG_userId = "userId";
    /**
     * Brackets quote the name because INDEX is an SQL keyword; SQLite accepts bracket quoting, and
     * deleteItem uses the same bracketed text in its where clause.
     */
    private static final String KEY_IMG_index = "[index]";
    private static final String KEY_IMG_retryCount = "retryCount";
    
    /**
     * No cursor factory is passed, and the helper opens or creates the database file only on the
     * first getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The helper supplies an open database here, so the null branch in CreateTables is not
    	// taken on this path.
    	CreateTables(db);
    }
 
    // Recreate Database Table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_images);
        // Images are dropped before users, and every stored row is lost; onCreate then rebuilds
        // both tables from the current column list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_users);
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * Both statements use IF NOT EXISTS, so a second call leaves existing tables and their rows
     * untouched. Every column is NOT NULL, so an insert that omits a column or passes null is
     * rejected. If db is null, the method opens the writable database itself.
     */
    void CreateTables(SQLiteDatabase db) {
    	if (db == null) {
    		db = this.getWritableDatabase();
    		// With synchronous off, SQLite does not wait for writes to reach storage: this is
    		// faster, but recent writes can be lost if the device loses power.
    		db.execSQL("PRAGMA synchronous=OFF");
    	}

    	// Create Users table
    	String CREATE_USERS_TABLE ="CREATE TABLE IF NOT EXISTS "
    			+ TABLE_users + "("
    			+ KEY_UI_userId + " TEXT" + " NOT NULL," 
    			+ KEY_UI_userName + " TEXT" + " NOT NULL," 
    			+ KEY_UI_userProfileId + " TEXT" + " NOT NULL," 
    			+ KEY_UI_userEmail + " TEXT" + " NOT NULL," 	
    			+ KEY_UI_isBloggerUser + " INTEGER" + " NOT NULL," 
    			+ KEY_UI_signupTimeSec + " INTEGER" + " NOT NULL," 
    			+ KEY_UI_isMultiLoginEnabled + " INTEGER" + " NOT NULL," 
    			+ KEY_UI_confirmed + " TEXT" + " NOT NULL," 
    			+ KEY_UI_registeredOn + " TEXT" + " NOT NULL," 
    			+ KEY_UI_confirmedOn + " TEXT" + " NOT NULL," 
    			+ KEY_UI_timezone + " TEXT" + " NOT NULL,"
    			+ KEY_UI_locale + " TEXT" + " NOT NULL,"
    			+ KEY_UI_dateFormat + " TEXT" + " NOT NULL"
    			+ ")";
    			
        // No primary key or unique constraint is declared, so inserting the same user twice leaves
        // two rows.
        db.execSQL(CREATE_USERS_TABLE);

    	// Create Images table
        String CTEATE_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS "
        			+ TABLE_images + "("
                	+ KEY_IMG_imageFile 		+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_dataType 			+ " INTEGER"	+ " NOT NULL,"
                	+ KEY_IMG_status 			+ " INTEGER"	+ " NOT NULL,"
                	+ KEY_IMG_stillTime 		+ " REAL"		+ " NOT NULL,"
                	+ KEY_IMG_verifyTime 		+ " REAL" 		+ " NOT NULL,"
                	+ KEY_IMG_uploadTime 		+ " REAL" 		+ " NOT NULL,"
                	+ KEY_IMG_locationTime 		+ " REAL" 		+ " NOT NULL,"
                	+ KEY_IMG_locationTimeDelta + " REAL" 		+ " NOT NULL,"
                	+ KEY_IMG_locationLatitude 	+ " REAL" 		+ " NOT NULL,"
        			+ KEY_IMG_locationLongitude + " REAL" 		+ " NOT NULL," 
                	+ KEY_IMG_tzName 			+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_imageDescription 	+ " TEXT" 		+ " NOT NULL,"
        			+ KEY_IMG_failedDescription + " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_checkSum 			+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_imageHash 		+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_picUrl 			+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_pageUrl  			+ " TEXT" 		+ " NOT NULL,"
                	+ KEY_IMG_userId 			+ " INTEGER" 	+ " NOT NULL,"
                	+ KEY_IMG_index 			+ " INTEGER" 	+ " NOT NULL,"
                	+ KEY_IMG_retryCount 		+ " INTEGER" 	+ " NOT NULL"
                	+ ")";

        // locationAccuracy, width, height and assetUrl from ImageData have no column here, so they
        // exist only in the .upl files.
        db.execSQL(CTEATE_IMAGES_TABLE);
    }
    
    /**
     * Deletes every row but keeps both tables. Both deletes share one try, so a failure on the
     * images table also skips the users table.
     */
    void EmptyTables() {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        try {
        	db.delete(TABLE_images, null, null);
        	db.delete(TABLE_users, null, null);
        } catch (Exception sae) {
        	String error = sae.toString();
        	Log.e("INOREADER_DB", "DB delete table exception: "+ error);
        }

        }
 
	/**
	 * Inserts one row without checking for an existing one, so adding the same image twice gives
	 * two rows with the same index.
	 */
	void addPhoto(ImageData image) {
	    // Create and/or open a database that will be used for reading and writing.
        try {
        	SQLiteDatabase db = this.getWritableDatabase();
        	db.execSQL("PRAGMA synchronous=OFF");
	    	ContentValues values = new ContentValues();
	    	// ImageData's String fields default to "", but a field set to null would break the NOT
	    	// NULL constraint on its column.
	    	values.put(KEY_IMG_imageFile, 			image.imageFile); 
	    	values.put(KEY_IMG_dataType, 			image.dataType); 
	    	values.put(KEY_IMG_status, 				image.status);
	    	values.put(KEY_IMG_stillTime, 			image.stillTime);	
	    	values.put(KEY_IMG_verifyTime, 			image.verifyTime);
	    	values.put(KEY_IMG_uploadTime, 			image.uploadTime);
	    	values.put(KEY_IMG_locationTime, 		image.locationTime);	
	    	values.put(KEY_IMG_locationTimeDelta, 	image.locationTimeDelta);
	    	values.put(KEY_IMG_locationLatitude, 	image.locationLatitude);
	    	values.put(KEY_IMG_locationLongitude, 	image.locationLongitude);
	    	values.put(KEY_IMG_tzName, 				image.tzName); 
	    	values.put(KEY_IMG_imageDescription,	image.imageDescription);
	    	values.put(KEY_IMG_failedDescription,	image.failedDescription);
	    	values.put(KEY_IMG_checkSum, 			image.checkSum); 
	    	values.put(KEY_IMG_imageHash, 			image.imageHash);
	    	values.put(KEY_IMG_picUrl, 				image.picUrl); 
	    	values.put(KEY_IMG_pageUrl, 			image.pageUrl);
	    	values.put(KEY_IMG_userId, 				image.userId);	
	    	// This index is the key that deleteItem matches on.
	    	values.put(KEY_IMG_index, 				image.index);
	    	values.put(KEY_IMG_retryCount, 			image.retryCount);
	    	
	        db.insert(TABLE_images, null, values);
	     } catch (Exception sae) {
	     		String error = sae.toString();
	     		Log.e("INOREADER_DB", "DB addItem exception: "+ error);
	        }
	    }
	
	
	/**
	 * Removes every row whose index equals item.index, so several rows that share an index all go;
	 * if nothing matches, no row is deleted and no error is raised.
	 */
	public void deleteItem(ImageData item) {
        try {
        	SQLiteDatabase db = this.getWritableDatabase();
        	db.execSQL("PRAGMA synchronous=OFF");
            // The index is bound as text; SQLite applies the INTEGER affinity of the column before
            // comparing, so "5" matches 5.
            db.delete(TABLE_images, KEY_IMG_index+" = ?", new String[] { String.valueOf(item.index) });
	    } catch (Exception sae) {
	 		String error = sae.toString();
	 		Log.e("INOREADER_DB", "DB deleteItem exception: "+ error);
	    }
	}
}
