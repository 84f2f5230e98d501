/*
 * Holds one captured image's metadata and stores it as a text file of key=value lines,
 * <imageFile>.upl, in the app's ProofyData folder. The picture bytes go to a sibling file,
 * <imageFile>.jpg. saveFile writes the fields in a fixed order, and loadFile reads back whichever
 * keys are present, leaving absent ones unchanged. imageFile must be set before any load or save,
 * because it names both files. firstFreeId hands out numbers by probing for the first missing
 * <n>.jpg, and it remembers its last answer in a static counter shared by all instances.
 */
package com.obroto.proofy.storage;

import android.graphics.Bitmap;

import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ImageData {
	
	// status codes
	public static int STATUS_NONE = 0;
	/**
	 * Values for the status field; saveFile and the database both store them as plain integers.
	 */
	public static int STATUS_WAIT_FOR_VERIFY = 1;
	public static int STATUS_VERIFYING = 2;
	public static int STATUS_VERIFIED = 3;
	public static int STATUS_UPLOADED = 4;
	public static int STATUS_VERIFICATION_FAILED = 100;
	
	/**
	 * The last number returned by firstFreeId, where the next search begins one above it. Because
	 * it is static, it is shared by all instances and resets only with the process; the starting
	 * value of -1 makes the first search begin at 0.
	 */
	static int lastFreeFileId = -1;

	// image bitmap
	public Bitmap image;
	// bitmap date/time info
	public Date date;	
	/**
	 * Display strings filled in by DataManager.loadImages; loadFile and saveFile do not touch
	 * them.
	 */
	public String textDate;
	public String textTime;
	
	// editable fields
	public int index = 0; 
	/**
	 * loadFile parses these with Integer.parseInt outside its try block, so a non-numeric stored
	 * value makes loadFile throw NumberFormatException.
	 */
	public int userId = 0; 
	public int dataType = 0;
	public int status = STATUS_NONE;
	/**
	 * DataManager reads this as milliseconds since the epoch, both for the shown date and for
	 * sorting.
	 */
	public double stillTime = 0;
	public double verifyTime = 0;
	public double uploadTime = 0;
	public double locationTime = 0;
	public double locationTimeDelta = 0;
	public double locationLatitude = 0;
	public double locationLongitude = 0;
	/**
	 * These three are written to the .upl file but have no database column.
	 */
	public double locationAccuracy = 0;
	public double width = 0;
	public double height = 0;
	public String tzName = "";
	public String imageFile = "";
	public String imageDescription = "";
	public String failedDescription = "";
	public String checkSum = "";
	public String imageHash = "";
	public String picUrl = "";
	public String pageUrl = "";
	public String assetUrl= "";
	
	// control fields
	public boolean imageLoading = false;
	/**
	 * imageLoading and imageSelected are never persisted; retryCount goes to the database but not
	 * to the .upl file.
	 */
	public boolean imageSelected = false;
	public int retryCount = 0;
	
	/**
	 * Returns false only when the file can't be opened or read, and then leaves every field
	 * unchanged. Malformed lines are skipped, but a bad number under a known key throws from the
	 * parsing further down.
	 */
	public boolean loadFile() {
		InputStreamReader isr;
		BufferedReader buffreader;
		String fileContent = "", readString;
		// The same platform separator that saveFile writes, so files written and read on one
		// platform match.
		String NL = System.getProperty("line.separator");
		try (FileInputStream fIn = new FileInputStream(ProofyApp.filesDir+"/ProofyData/"+imageFile+".upl")) {
			isr = new InputStreamReader(fIn);
			buffreader = new BufferedReader(isr);
			readString = buffreader.readLine();
			while (readString != null) {
				// Each line gets a separator appended, so the content ends with exactly one
				// trailing separator.
				fileContent = fileContent + readString + NL;
				readString = buffreader.readLine();
			}
			isr.close();
			fIn.close();
		} catch(Exception sae) {
     		String error = sae.toString();
     		Log.e("BBB", "loadFile exception: "+ error);
			return false;
		}

		HashMap<String, String> argHashMap = new HashMap<String, String>();

		// An empty file yields an empty map, so every field keeps its value and the method still
		// returns true.
		if (fileContent.length() > 0) {
			// Removes the last character, which is the trailing separator when the separator is
			// one character, such as "\n".
			String content = fileContent.substring(0, fileContent.length()-1);
			// Every character of NL acts as a delimiter, and empty tokens are dropped, so blank
			// lines are ignored.
			StringTokenizer st = new StringTokenizer(content, NL);
			while (st.hasMoreTokens()) {
				try {
					String thisToken = st.nextToken();
					// The key ends at the first '=' and the value is the rest of the line, so
					// "picUrl=a=b" stores "a=b". A line like "tzName=" throws at the second
					// nextToken and is skipped, which means a saved empty string is not read back.
					// If a key repeats, the last line wins.
					StringTokenizer st2 = new StringTokenizer(thisToken, "=");
					String key = st2.nextToken();
					st2.nextToken();
					argHashMap.put(key, thisToken.substring(thisToken.indexOf('=') + 1));
				} catch (Exception sae) {
					continue;
				}
			}
		}
		
		// A known key overwrites its field only when present, and unknown keys are ignored. On a
		// fresh object, missing keys therefore keep their declared defaults.
		if(argHashMap.get("index")!= null)
			index  = Integer.parseInt(argHashMap.get("index").toString());
		if(argHashMap.get("userId")!= null)
			userId  = Integer.parseInt(argHashMap.get("userId").toString());
		if(argHashMap.get("dataType")!= null)
			dataType  = Integer.parseInt(argHashMap.get("dataType").toString());
		if(argHashMap.get("status")!= null)
			status  = Integer.parseInt(argHashMap.get("status").toString());
		if(argHashMap.get("stillTime")!= null)
			stillTime  = Double.parseDouble(argHashMap.get("stillTime").toString());
		if(argHashMap.get("verifyTime")!= null)
			verifyTime  = Double.parseDouble(argHashMap.get("verifyTime").toString());
		if(argHashMap.get("uploadTime")!= null)
			uploadTime  = Double.parseDouble(argHashMap.get("uploadTime").toString());
		if(argHashMap.get("locationTime")!= null)
			locationTime  = Double.parseDouble(argHashMap.get("locationTime").toString());
		if(argHashMap.get("locationTimeDelta")!= null)
			locationTimeDelta  = Double.parseDouble(argHashMap.get("locationTimeDelta").toString());
		if(argHashMap.get("locationLatitude")!= null)
			locationLatitude  = Double.parseDouble(argHashMap.get("locationLatitude").toString());
		if(argHashMap.get("locationLongitude")!= null)
			locationLongitude  = Double.parseDouble(argHashMap.get("locationLongitude").toString());
		if(argHashMap.get("locationAccuracy")!= null)
			locationAccuracy  = Double.parseDouble(argHashMap.get("locationAccuracy").toString());
		if(argHashMap.get("width")!= null)
			width  = Double.parseDouble(argHashMap.get("width").toString());
		if(argHashMap.get("height")!= null)
			height  = Double.parseDouble(argHashMap.get("height").toString());
		if(argHashMap.get("tzName")!= null)
			tzName  = argHashMap.get("tzName").toString();
		// The imageFile line in the file replaces the name the caller set, so a .upl file whose
		// stored name differs from its file name loads under the stored name.
		if(argHashMap.get("imageFile")!= null)
			imageFile  = argHashMap.get("imageFile").toString();
		if(argHashMap.get("imageDescription")!= null)
			imageDescription  = argHashMap.get("imageDescription").toString();
		if(argHashMap.get("failedDescription")!= null)
			failedDescription  = argHashMap.get("failedDescription").toString();
		if(argHashMap.get("checkSum")!= null)
			checkSum  = argHashMap.get("checkSum").toString();
		if(argHashMap.get("imageHash")!= null)
			imageHash  = argHashMap.get("imageHash").toString();
		if(argHashMap.get("picUrl")!= null)
			picUrl  = argHashMap.get("picUrl").toString();
		if(argHashMap.get("pageUrl")!= null)
			pageUrl  = argHashMap.get("pageUrl").toString();
		if(argHashMap.get("assetUrl")!= null)
			assetUrl  = argHashMap.get("assetUrl").toString();
		argHashMap.clear();
		return true;
	}
	
	/**
	 * Overwrites <imageFile>.upl with one key=value line per field, because append is false. It
	 * returns true only when every write and the close succeed; an IOException, including a
	 * missing ProofyData folder, is logged and gives false.
	 */
	public boolean saveFile() {
		boolean file_saved = false;

		String NL = System.getProperty("line.separator");
		try (FileWriter fWriter = new FileWriter(ProofyApp.filesDir+"/ProofyData/"+imageFile+".upl", false)) {
	
			// Numbers go through toString, and loadFile reads them back with the matching parse.
			// For example, a stillTime of 1500000000000.0 is written as "1.5E12", and
			// Double.parseDouble turns that back into the same value.
			fWriter.write(new String("index="));
			fWriter.write(Integer.toString(index));
			fWriter.write(NL);

			fWriter.write(new String("userId="));
			fWriter.write(Integer.toString(userId));
			fWriter.write(NL);

			fWriter.write(new String("dataType="));
			fWriter.write(Integer.toString(dataType));
			fWriter.write(NL);
		
			fWriter.write(new String("status="));
			fWriter.write(Integer.toString(status));
			fWriter.write(NL);
	
			fWriter.write(new String("stillTime="));
			fWriter.write(Double.toString(stillTime));
			fWriter.write(NL);
		
			fWriter.write(new String("verifyTime="));
			fWriter.write(Double.toString(verifyTime));
			fWriter.write(NL);
			
			fWriter.write(new String("uploadTime="));
			fWriter.write(Double.toString(uploadTime));
			fWriter.write(NL);
			
			fWriter.write(new String("locationTime="));
			fWriter.write(Double.toString(locationTime));
			fWriter.write(NL);
			
			fWriter.write(new String("locationTimeDelta="));
			fWriter.write(Double.toString(locationTimeDelta));
			fWriter.write(NL);
			
			fWriter.write(new String("locationLatitude="));
			fWriter.write(Double.toString(locationLatitude));
			fWriter.write(NL);
			
			fWriter.write(new String("locationLongitude="));
			fWriter.write(Double.toString(locationLongitude));
			fWriter.write(NL);
			
			fWriter.write(new String("locationAccuracy="));
			fWriter.write(Double.toString(locationAccuracy));
			fWriter.write(NL);
			
			fWriter.write(new String("width="));
			fWriter.write(Double.toString(width));
			fWriter.write(NL);
			
			fWriter.write(new String("height="));
			fWriter.write(Double.toString(height));
			fWriter.write(NL);
			
			// A null field writes no line at all, so loading leaves that field as the target
			// object already has it.
			if (tzName != null) {
				fWriter.write(new String("tzName="));
				// Values must not contain line breaks: loadFile splits on them, so text after a
				// break would be parsed as its own key=value line.
				fWriter.write(tzName);
				fWriter.write(NL);
			}
			
			if (imageFile != null) {
				fWriter.write(new String("imageFile="));
				fWriter.write(imageFile);
				fWriter.write(NL);
			}
			if (imageDescription != null) {
				fWriter.write(new String("imageDescription="));
				fWriter.write(imageDescription);
				fWriter.write(NL);
			}
			if (failedDescription != null) {
				fWriter.write(new String("failedDescription="));
				fWriter.write(failedDescription);
				fWriter.write(NL);
			}
			if (checkSum != null) {
				fWriter.write(new String("checkSum="));
				fWriter.write(checkSum);
				fWriter.write(NL);
			}
			if (imageHash != null) {
				fWriter.write(new String("imageHash="));
				fWriter.write(imageHash);
				fWriter.write(NL);
			}
			if (picUrl != null) {
				fWriter.write(new String("picUrl="));
				fWriter.write(picUrl);
				fWriter.write(NL);
			}
			if (pageUrl != null) {
				fWriter.write(new String("pageUrl="));
				fWriter.write(pageUrl);
				fWriter.write(NL);
			}	
			if (assetUrl != null) {
				fWriter.write(new String("assetUrl="));
				fWriter.write(assetUrl);
				fWriter.write(NL);
			}
			fWriter.close();
			// Set only after the close succeeds, so buffered data that fails to flush still counts
			// as a failure.
			file_saved = true;
		} catch (IOException e) {
     		String error = e.toString();
     		Log.e("BBB", "saveFile exception: "+ error);
		}
		return file_saved;
	}

	/**
	 * Writes the bytes to <imageFile>.jpg, replacing any existing file. Open and write errors are
	 * logged here and thrown on to the caller.
	 */
	public void saveJPG(byte[] data) throws IOException {
        FileOutputStream outStream = null;
        
        // The ProofyData folder must already exist; otherwise opening the stream throws
        // FileNotFoundException.
        File file= new File(ProofyApp.filesDir+"/ProofyData/"+imageFile+".jpg");
		try {
			outStream = new FileOutputStream(file);
			outStream.write(data);
			Log.d("BBB", "saveJPG: File successfully written to jpg file");
		} catch (FileNotFoundException e) {
			Log.e("BBB", "saveJPG: FileNotFoundException: " + e);
			throw e;
		} catch (IOException e) {
			Log.e("BBB", "saveJPG: IOException: " + e);
			throw e;
		} finally {
			// A failed close is only logged, so a write that itself succeeded still returns
			// normally.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Log.e("BBB", "saveJPG: IOException: " + e);
				}
			}
		}
	}
	
	/**
	 * Scans upward from one above the last number it returned, looking for the first n with no
	 * ProofyData/<n>.jpg. Example: with 0.jpg and 1.jpg present and the counter at -1, it checks
	 * 0, 1 and 2 and returns 2; the next call starts at 3, even if 2.jpg was never written. Only
	 * .jpg files count, so a .upl file alone does not reserve a number, and numbers below the
	 * counter are not handed out again.
	 */
	public int firstFreeId() {
		// Stays 0 if the scan reaches Integer.MAX_VALUE without finding a free number, or never
		// runs because the counter is already at MAX_VALUE - 1.
		int ret = 0;
		
		for (int i=lastFreeFileId+1; i<Integer.MAX_VALUE; i++) {
			String filePath = ProofyApp.filesDir+"/ProofyData/"+i+".jpg";
			File file = new File(filePath);
			if (!file.exists()) {
            	ret = i;
            	break;
            }
        }
		lastFreeFileId = ret;
		return ret;
	}
}
