/*
 * Pairs a code string with a map of named field values. The constructor wraps its map with
 * Collections.synchronizedMap, so single put and get calls from several threads are serialized.
 */
package com.talrotia.library.storage.struct;

import androidx.annotation.Keep;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Keep
public class QuoteStruct {
	private String code;
	private Map<String, Object> fieldValueMap;

	public QuoteStruct(String code) {
		this.fieldValueMap = Collections.synchronizedMap(new HashMap<String, Object>());;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public Map<String, Object> getFieldValueMap() {
		return fieldValueMap;
	}

	public void put(String field, Object value) {
		fieldValueMap.put(field, value);
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The passed map is used as is and replaces the synchronized map built by the constructor.
	 */
	public void setFieldValueMap(Map fieldValueMap) {
		this.fieldValueMap = fieldValueMap;
	}

	public int size() {
		return fieldValueMap.size();
	}
}
