/*
 * Wraps a string-keyed map and a name so both can travel as one Parcelable, e.g. as an Intent
 * extra. writeToParcel and CREATOR.createFromParcel must keep the same field order: map first,
 * then name.
 */
package com.zentaria.foxappstoreHelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SendMapByIntent implements Parcelable{
	public HashMap<String,Object> map=new HashMap<String,Object>();
	public String name;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(map);
		dest.writeString(name);
	}
	
	 public static final Parcelable.Creator<SendMapByIntent> CREATOR = new  Parcelable.Creator<SendMapByIntent>(){

		 @Override
		 public SendMapByIntent createFromParcel(Parcel source) {
			 SendMapByIntent sMap=new SendMapByIntent();
			 // readHashMap returns a raw HashMap, so this assignment is an unchecked conversion
			 // and the value types are whatever the parcel held.
			 sMap.map=source.readHashMap(HashMap.class.getClassLoader());
			 sMap.name=source.readString();
		  return sMap;
		 }

		 @Override
		 public SendMapByIntent[] newArray(int size) {
		  return null;
		 }
		};


	
}
