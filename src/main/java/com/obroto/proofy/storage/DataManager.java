/*
 * Rebuilds a shared static list of ImageData from the .upl files in the app's ProofyData folder,
 * newest first. loadImages clears the list and reads each file's fields through
 * ImageData.loadFile. It then fills in display date and time text and sorts the list by stillTime
 * in descending order.
 */
package com.obroto.proofy.storage;

import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DataManager {
	/**
	 * The same list object is cleared and refilled on each load, so any caller holding a reference
	 * sees the new contents.
	 */
	public static List<ImageData> images = new ArrayList<ImageData>();

	public static int pathPosition;

	 public static void loadImages() {
	        File dir = new File(ProofyApp.filesDir+"/ProofyData");
	        String filePath;
	        String fileName;

	        File[] files;
	        files=dir.listFiles();
	        images.clear ();
	        
	        
	        Log.d("Files", "Size: "+ files.length);
	        
	        for (int i = 0; i < files.length; i++)
	        {
	         filePath = files[i].getAbsolutePath(); 
	         fileName = files[i].getName();
	         // Only .upl files become entries; other files in the folder, such as the .jpg images,
	         // are passed over.
	         if (filePath.substring(filePath.lastIndexOf("."))
	             	 				.equals(".upl")) {
	        	 ImageData imgData = new ImageData();
	        	 	
	        	 // The extension is stripped because loadFile appends .upl again, so "12.upl"
	        	 // becomes "12".
	        	 int pos = fileName.lastIndexOf(".");
	        	 if (pos > 0) {
	        		 fileName = fileName.substring(0, pos); 
	        	 	}
	        	 imgData.imageFile = fileName;
	        	 // The return value is ignored: if the file can't be read, stillTime stays 0, so
	        	 // the entry shows the epoch date and sorts after any positive time.
	        	 imgData.loadFile();
	        		// Time 
	        	 	long timeMsec = (long)imgData.stillTime;
		    		Date d = new Date(timeMsec);

		    		Calendar c = GregorianCalendar.getInstance(); 
		    		c.setTime(d); 

		    		imgData.textDate = DateFormat.getDateInstance(DateFormat.DEFAULT).format(d);
		    		// Uses the default time zone and a 24-hour clock with zero padding, so 9:05 pm
		    		// becomes "21:05".
		    		imgData.textTime = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		    		
	        	 
	        	 images.add(imgData);
	         }
	        }
	        
	        // Larger stillTime sorts first, so the newest image leads the list; equal times
	        // compare as 0 and keep their order, because Collections.sort is stable.
	        Comparator<ImageData> comparator = new Comparator<ImageData>() {
		        public int compare(ImageData id1, ImageData id2) {
		        	return (id1.stillTime > id2.stillTime ? -1 : (id1.stillTime < id2.stillTime ? 1 : 0));
		        	}
		    };

		Collections.sort(images, comparator);

	        return; 
	 }

}
