/*
 * Sorts strings by the collation rules of a locale chosen from a language code: Traditional
 * Chinese, Simplified Chinese, or English for any other value. Both doSort overloads turn each
 * string into a CollationKey from the current collator, sort the keys by their natural order and
 * read the source strings back into a new array or list. setLang may be called again later to
 * switch the collator.
 */
package com.talrotia.library.utilities;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.talrotia.library.external.utils.SettingLibHelper;

public class CollatorSorter implements Comparator {
	RuleBasedCollator collator;

	public CollatorSorter(int lang) {
		setLang(lang);
	}

	public int compare(Object o1, Object o2) throws IllegalArgumentException {
		// Anything other than two CollationKey instances is rejected, so this comparator cannot be
		// handed plain strings.
		if (!(o1 instanceof CollationKey) || !(o2 instanceof CollationKey)) {
			throw new IllegalArgumentException();
		}
		CollationKey key1 = (CollationKey) o1;
		CollationKey key2 = (CollationKey) o2;
		return collator.compare(key1.getSourceString(), key2.getSourceString());
	}

	public String[] doSort(String[] s) {
		String[] sorted = new String[s.length];
		int i = 0;
		CollationKey[] keys = new CollationKey[s.length];
		for (i = 0; i < keys.length; i++) {
			keys[i] = collator.getCollationKey(s[i]);
		}
		Arrays.sort(keys);
		int max = keys.length;
		for (i = 0; i < max; i++) {
			sorted[i] = keys[i].getSourceString();
		}
		return sorted;
	}

	public void setLang(int lang) {
		if (lang == SettingLibHelper.TC) {
			this.collator = (RuleBasedCollator) Collator.getInstance(Locale.TRADITIONAL_CHINESE);
		} else if (lang == SettingLibHelper.SC) {
			this.collator = (RuleBasedCollator) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
		} else {
			this.collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
		}
	}

	public List<String> doSort(List<String> s) {
		List<String> list=new ArrayList<String>();
		CollationKey[] keys = new CollationKey[s.size()];
		int max= keys.length;
		for (int i = 0; i < max; i++) {
			keys[i] = collator.getCollationKey(s.get(i));
		}
		Arrays.sort(keys);
		max = keys.length;
		for (int i = 0; i < max; i++) {
			list.add(keys[i].getSourceString());
		}
		return list;
	}
}
