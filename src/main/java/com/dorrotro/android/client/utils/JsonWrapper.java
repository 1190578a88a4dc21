/*
 * Wraps a JSON element as one node in a tree of named views nested under "views" keys, each node
 * keeping a link to its parent. getLevel finds a view by name at any depth, searchDown prefers the
 * deepest match for a property along a path of view names, and searchUp takes the nearest match
 * among the node and its ancestors.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class JsonWrapper {
	private final JsonElement element;
	private final JsonWrapper parent;
	
	/**
	 * Names used as JSON keys; only views is read in this class.
	 */
	public enum Key { level, styles, strings, images, views };
	
	public JsonWrapper(JsonElement element) {
		this.element = element;
		this.parent = null;
	}

	public JsonWrapper(JsonElement element, JsonWrapper parent) {
		this.element = element;
		this.parent = parent;
	}

	public JsonWrapper getLevel(String  name) {
		if(name == null)
			return null;
		if(!element.isJsonObject())
			return null;
		JsonObject root = element.getAsJsonObject();
		JsonElement views = root.get(Key.views.name());
		if(views != null && views.isJsonObject()) {
			JsonObject obj = views.getAsJsonObject();
			// Depth-first in key order: each child is checked by name before its own views are
			// searched, and non-object entries are skipped.
			for(String elementName : obj.keySet()) {
				JsonElement elem = obj.get(elementName);
				if(!elem.isJsonObject())
					continue;
				JsonWrapper viewTree = new JsonWrapper(elem, this);
				if(elementName.equals(name))
					return viewTree;
				
				JsonWrapper wrapper = viewTree.getLevel(name);
				if(wrapper != null)
					return wrapper;
			}
		}
		return null;
	}
	
	public JsonElement searchDown(List<String> descendants, String elemetName, String propertyName) {
		if(descendants == null)
			return null;
		
		JsonElement me = null;
		if(element.isJsonObject()) {
			JsonObject root = element.getAsJsonObject();
			JsonElement sub = root.get(elemetName);
			if(sub != null && sub.isJsonObject()) {
				sub = sub.getAsJsonObject().get(propertyName);
				if(sub != null) {
					me = sub;
				}
			}
		}
		
		if(descendants.isEmpty())
			return me;
		
		// getLevel searches at any depth below this node, not only among direct children; a
		// missing path step returns null even when this level had a value.
		JsonWrapper next = getLevel(descendants.get(0));
		if(next == null)
			return null;
		// Example: for the path [a, b], a value found at b beats one at a, which beats one at this
		// node.
		JsonElement descendantsStyle = next.searchDown(descendants.subList(1, descendants.size()), elemetName, propertyName);
		if(descendantsStyle != null)
			return descendantsStyle;
		else
			return me;
	}

	public JsonElement searchUp(String elemetName, String propertyName) {
		JsonElement me = null;
		if(propertyName == null)
			return me;
		
		if(element.isJsonObject()) {
			JsonObject root = element.getAsJsonObject();
			JsonElement sub = root.get(elemetName);
			if(sub != null && sub.isJsonObject()) {
				sub = sub.getAsJsonObject().get(propertyName);
				if(sub != null) {
					me = sub;
				}
			}
		}

		if(me != null)
			return me;


		if(parent != null) {
			// Ancestors are tried from the nearest outward; past the root the result is null.
			return parent.searchUp(elemetName, propertyName);
		}
		
		return null;
	}
}
