/*
 * Plain holder for a user's account details, with fields that match the users table columns in
 * DatabaseHandler, plus two untyped lists that have no column there.
 */
package com.obroto.proofy.storage;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	  public String userId = "";
	  public String userName = "";
	  public String userProfileId = "";
	  public String userEmail = "";	
	  public boolean isBloggerUser = false;
	  public long signupTimeSec = 0;
	  public boolean isMultiLoginEnabled = false;
	  public String confirmed = "";
	  public String registeredOn = "";
	  public String confirmedOn = "";
	  public String timezone = "";
	  public String locale = "";
	  public String dateFormat ="";
	  public List connectedAccounts = new ArrayList(); 
	  public List connectedUsers = new ArrayList();
}
