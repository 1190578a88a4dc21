/*
 * Supplies three-way comparisons for sorting quote records by code, numeric value, name or string.
 * Most results are scaled by direction, which setAsc sets to -1 for ascending and 1 for
 * descending; with direction 1, a larger first value returns -1 and sorts first. Null or empty
 * values are settled before direction applies, and ties fall back to a second key such as code,
 * name or a ref string. Call setAsc first, because while direction is 0 every direction-scaled
 * result is 0.
 */
package app.quote.sort;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

public class RecordComparator {

	boolean ascending = false;
	public int direction;

	/**
	 * Empty codes sort after non-empty ones whatever the direction. With the SH./SZ. prefix
	 * removed, codes compare as integers; for example, SH.600000 against SZ.000001 compares 600000
	 * with 1, returns -direction, and so descending puts 600000 first.
	 */
	public int compareCode(String s1, String s2) {
		if (StringUtil.isEmpty(s1) || StringUtil.isEmpty(s2)) {
			if (!StringUtil.isEmpty(s1)) {
				return -1;
			} else if (!StringUtil.isEmpty(s2)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (s1.startsWith("SH.") || s1.startsWith("SZ.")){
				s1 = s1.replaceAll("SH.","");
				s1 = s1.replace("SZ.","");
			}
			if (s2.startsWith("SH.") || s2.startsWith("SZ.")){
				s2 = s2.replaceAll("SH.","");
				s2 = s2.replace("SZ.","");
			}
			int s1Int = StringUtil.parseToInt(s1, 0);
			int s2Int = StringUtil.parseToInt(s2, 0);
			double compareInt = s1Int - s2Int;
			if (s1Int != 0 && s2Int != 0) {
				if (compareInt > 0) {
					return -direction;
				} else if (compareInt < 0) {
					return direction;
				} else {
					return 0;
				}
			} else if (s1Int != 0) {
				return -1;
			} else if (s2Int != 0) {
				return 1;
			} else {
				// Neither code parsed to a number, so the stripped strings are compared as names.
				return compareName(s1, s2);
			}

		}
	}

	/**
	 * Same as compareCode, except that equal numeric codes are ordered by ref, scaled by
	 * -direction like the main key.
	 */
	public int compareCodeAndRef(String s1, String s2, String ref1, String ref2) {
		if (StringUtil.isEmpty(s1) || StringUtil.isEmpty(s2)) {
			if (!StringUtil.isEmpty(s1)) {
				return -1;
			} else if (!StringUtil.isEmpty(s2)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (s1.startsWith("SH.") || s1.startsWith("SZ.")){
				s1 = s1.replaceAll("SH.","");
				s1 = s1.replace("SZ.","");
			}
			if (s2.startsWith("SH.") || s2.startsWith("SZ.")){
				s2 = s2.replaceAll("SH.","");
				s2 = s2.replace("SZ.","");
			}
			int s1Int = StringUtil.parseToInt(s1, 0);
			int s2Int = StringUtil.parseToInt(s2, 0);
			double compareInt = s1Int - s2Int;
			if (s1Int != 0 && s2Int != 0) {
				if (compareInt > 0) {
					return -direction;
				} else if (compareInt < 0) {
					return direction;
				} else {
					return -direction * ref1.compareTo(ref2);
				}
			} else if (s1Int != 0) {
				return -1;
			} else if (s2Int != 0) {
				return 1;
			} else {
				return compareName(s1, s2);
			}

		}
	}

	/**
	 * Parses both values as doubles with 0.0 for unparseable text, then breaks ties with
	 * compareCode.
	 */
	public int compareMKT(String s1, String s2, String code1, String code2) {
		if (StringUtil.isEmpty(s1) || StringUtil.isEmpty(s2)) {
			if (!StringUtil.isEmpty(s1)){
				return -1;
			} else if (!StringUtil.isEmpty(s2)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			double compareInt = StringUtil.parseDouble(s1, 0.0) - StringUtil.parseDouble(s2, 0.0);
			if (compareInt > 0) {
				return -direction;
			} else if (compareInt < 0) {
				return direction;
			} else {
				return compareCode(code1, code2);
			}

		}
	}

	public int compareDoubleAndCode(Double d1, Double d2, String code1, String code2) {
		if (d1 == null || d2 == null) {
			if (d1 != null)
				return -1;
			else if (d2 != null)
				return 1;
			else
				return 0;
		} else {
			double compareValue = d1-d2;
			if (compareValue > 0) {
				return -direction;
			} else if (compareValue < 0) {
				return direction;
			} else {
				return compareCode(code1,code2);
			}
		}
	}

	public int compareDoubleAndRef(Double d1, Double d2, String ref1, String ref2) {
		if (d1 == null || d2 == null) {
			if (d1 != null)
				return -1;
			else if (d2 != null)
				return 1;
			else
				return 0;
		} else {
			double compareValue = d1-d2;
			if (compareValue > 0) {
				return -direction;
			} else if (compareValue < 0) {
				return direction;
			} else {
				return -direction * ref1.compareTo(ref2);
			}
		}
	}

	public int compareName(String s1, String s2) {
		if (StringUtil.isEmpty(s1) || StringUtil.isEmpty(s2)) {
			if (!StringUtil.isEmpty(s1)) {
				return -1;
			} else if (!StringUtil.isEmpty(s2)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			// For example, descending with A against B gives a negative compareTo times -1, a
			// positive result, so B sorts first.
			return -direction * s1.compareTo(s2);
		}
	}

	public int compareNameAndRef(String s1, String s2, String ref1, String ref2) {
		if (StringUtil.isEmpty(s1) || StringUtil.isEmpty(s2)) {
			if (!StringUtil.isEmpty(s1)) {
				return -1;
			} else if (!StringUtil.isEmpty(s2)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			// Equal names are ordered by ref instead; both cases share the -direction scaling.
			int compare = s1.equals(s2) ? ref1.compareTo(ref2) : s1.compareTo(s2);
			return -direction * compare;
		}
	}

	public int compareInt(Integer i1, Integer i2, String ref1, String ref2) {
		if (i1 == null || i2 == null) {
			if (i1 != null)
				return -1;
			else if (i2 != null)
				return 1;
			else
				return 0;
		} else {
			int compareInt = i1-i2;
			if (compareInt > 0) {
				return -direction;
			} else if (compareInt < 0) {
				return direction;
			} else {
				return -direction * ref1.compareTo(ref2);
			}
		}
	}

	public int compareIntAndCode(Integer i1, Integer i2, String code1, String code2) {
		if (i1 == null || i2 == null) {
			if (i1 != null)
				return -1;
			else if (i2 != null)
				return 1;
			else
				return 0;
		} else {
			int compareInt = i1-i2;
			// A larger i1 returns +direction here, the opposite sign to the other methods, so for
			// the same setAsc flag these integers sort in reverse.
			if (compareInt > 0) {
				return direction;
			} else if (compareInt < 0) {
				return -direction;
			} else {
				return compareCode(code1, code2);
			}
		}
	}

	public int compareLongAndRef(Long l1, Long l2, String ref1, String ref2) {
		if (l1 == null || l2 == null) {
			if (l1 != null)
				return -1;
			else if (l2 != null)
				return 1;
			else
				return 0;
		} else {
			long compareInt = l1-l2;
			if (compareInt > 0) {
				return -direction;
			} else if (compareInt < 0) {
				return direction;
			} else {
				// The ref tie-break is scaled by +direction, not -direction, so equal longs order
				// by ref in the reverse of the other ref-based methods.
				return direction * ref1.compareTo(ref2);
			}
		}
	}

	/**
	 * An empty value here gives a raw result that is also scaled by -direction, so empties come
	 * first when ascending and last when descending; two empty values fall through to the ref
	 * comparison.
	 */
	public int compareStringAndRef(String s1, String s2, String ref1, String ref2) {
		int ret = 0;
		if ((TextUtils.isEmpty(s1)) && TextUtils.isEmpty(s2)) {
		} else {
			if (TextUtils.isEmpty(s1)) {
				ret = -1;
			} else if (TextUtils.isEmpty(s2)) {
				ret = 1;
			} else {
				if (SettingLibHelper.checkLan(2)) {
					ret = s1.compareToIgnoreCase(s2);
				} else {
					// compare by code point, then by length
					int len1 = s1.length();
					int len2 = s2.length();
					int n = Math.min(len1, len2);

					int i = 0;
					// Walks char indexes and keeps the difference of the first unequal code
					// points, so "ab" against "ac" gives -1.
					while (i < n) {
						int c1 = s1.codePointAt(i);
						int c2 = s2.codePointAt(i);
						if (c1 != c2) {
							c1 = c1 - c2;
							if (c1 != 0) {
								ret = c1;
								break;
							}
						}
						i++;
					}

					// All compared positions matched, so the shorter string sorts first: "ab"
					// against "abc" gives -1.
					if (ret != 0) {
					} else {
						if (len1 > len2) {
							ret = 1;
						} else if (len1 < len2) {
							ret = -1;
						}
					}
				}
			}
		}
		if (ret == 0) {
			return -direction * ref1.compareTo(ref2);
		} else {
			return -direction * ret;
		}
	}

	public void setAsc(boolean ascending) {
		this.ascending = ascending;
        if (ascending) {
            this.direction = -1;
        } else {
            this.direction = 1;
        }
	}
}
