/*
 * Null-aware helpers for sort comparators. Null values sort before non-null ones regardless of
 * direction, and for names empty strings are treated like null. Non-null results are scaled by
 * direction, which setAsc sets; direction starts at 0, so before setAsc every non-null comparison
 * returns 0.
 */
package com.talrotia.library.external.utils;

import androidx.annotation.Keep;

public class AbstractComparator {
	int column = -1;
	boolean ascending = false;
	public int direction;
	
	@Keep
	public int compareName(String o1, String o2) {
		if ((o1==null || o1.equals("")) && (o2!=null && !o2.equals(""))) { // if empty, always be last on sort
			return 1;
		} else if ((o1!=null && !o1.equals("")) && (o2==null || o2.equals(""))) {
			return -1;
		} else if ((o1==null || o1.equals("")) && (o2==null || o2.equals(""))) {
			return 0;
		} else {
			return o1.compareTo(o2)*-direction;
		}
	}

	@Keep
	public int compareCode(String o1, String o2) {
		if (o1 == null && o2 != null) {
			return 1;
		} else if(o1 != null && o2 == null){
			return -1;
		} else if(o1 == null && o2 == null){
			return 0;
		}else {
			try {
				// Codes that parse as integers compare numerically, so "9" comes before "10" in
				// ascending order, whereas string order would put "10" first; if either code is
				// not numeric, both are compared as strings.
				return (Integer.parseInt(o1) - Integer.parseInt(o2)) * -direction;
			} catch (NumberFormatException nfe) {
				return o1.compareTo(o2) * -direction;
			}
		}
	}

	@Keep
	public int compareInt(Integer o1, Integer o2) {
		if (o1 == null && o2 != null) {
			return 1;
		} else if(o1 != null && o2 == null){
			return -1;
		} else if(o1 == null && o2 == null){
			return 0;
		}else {
			// Only the sign of the difference is used, so the result is always -direction, 0 or
			// direction.
			if (o1 - o2 > 0) {
				return -direction;
			} else if (o1 - o2 < 0) {
				return direction;
			}else{
				return 0;
			}
		}
	}
	@Keep
	public int compareDouble(Double o1, Double o2) {
		if (o1 == null && o2 != null) {
			return 1;
		} else if(o1 != null && o2 == null){
			return -1;
		} else if(o1 == null && o2 == null){
			return 0;
		}else {
			// If either value is NaN, both tests are false and the pair compares equal.
			if (o1 - o2 > 0) {
				return -direction;
			} else if (o1 - o2 < 0) {
				return direction;
			}else{
				return 0;
			}
		}

	}

	@Keep
	public int compareLong(Long o1, Long o2) {
		if (o1 == null && o2 != null) {
			return 1;
		} else if(o1 != null && o2 == null){
			return -1;
		} else if(o1 == null && o2 == null){
			return 0;
		}
		else {
			if (o1 - o2 > 0) {
				return -direction;
			} else if (o1 - o2 < 0) {
				return direction;
			}else{
				return 0;
			}
		}
	}

	@Keep
	public void setAsc(boolean a) {
		ascending = a;
		// setAsc(true) gives -1, and the callers' multiplication by -direction turns that into +1,
		// which keeps natural ascending order; false reverses the order.
		direction = ascending ? -1 : 1;
	}

}
