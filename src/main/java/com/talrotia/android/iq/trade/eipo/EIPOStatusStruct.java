/*
 * Turns an IPO status string into a colour resource id and a string resource id, looking each up
 * by name with a fixed prefix. If a name has no resource, the "OTHER" entry is used. The results
 * are cached in a static map, so each status value is resolved once per process.
 */
package com.talrotia.android.iq.trade.eipo;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class EIPOStatusStruct implements Serializable{
	/**
	 * Created on the first lookup and kept for the life of the process. Entries are never removed.
	 */
	private static HashMap<String,EIPOStatusStruct> epioStatusStructMap; 
	private static final String eipoStatusPrefix = "eipoapplications_status_";
	private static final String eipoColorPrefix = "text_color_eipo_status_";
	
	/**
	 * Stays 0 if neither the status's resource nor the "OTHER" fallback exists.
	 */
	private int ePIOColorResource;
	private int ePIOStringResource;
	public int getePIOColorResource() {
		return ePIOColorResource;
	}
	public void setePIOColorResource(int ePIOColorResource) {
		this.ePIOColorResource = ePIOColorResource;
	}
	public int getePIOStringResource() {
		return ePIOStringResource;
	}
	public void setePIOStringResource(int ePIOStringResource) {
		this.ePIOStringResource = ePIOStringResource;
	}
	
	public static EIPOStatusStruct getEIPOStatusStruct(Context context,String statusValue){
		if(epioStatusStructMap == null){
			epioStatusStructMap = new HashMap<String, EIPOStatusStruct>();
		}
		EIPOStatusStruct statusStruct ;
		// A null status is a valid HashMap key; its lookup names end in "null".
		if(epioStatusStructMap.containsKey(statusValue)){
			statusStruct = epioStatusStructMap.get(statusValue);
		}else{
			statusStruct = new EIPOStatusStruct();
			
			// getIdentifier returns 0 when no resource matches; fall back to the OTHER entry
			int colorId = getIdentifierByName(context,"color", eipoColorPrefix+statusValue);
			// For example, status "X" looks up the colour "text_color_eipo_status_X" and, failing
			// that, "text_color_eipo_status_OTHER".
			statusStruct.setePIOColorResource(colorId > 0? colorId : getIdentifierByName(context,"color", eipoColorPrefix+"OTHER"));
			
			int stringId = getIdentifierByName(context,"string", eipoStatusPrefix+statusValue);
			statusStruct.setePIOStringResource(stringId > 0 ? stringId : getIdentifierByName(context,"string", eipoStatusPrefix+"OTHER"));
			// Fallback results are cached too, so later calls for the same value return the same
			// instance without another lookup.
			epioStatusStructMap.put(statusValue, statusStruct);
		}
		return statusStruct;
	}
	
	public static int getIdentifierByName(Context context,String defType,String name){
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
}
