/*
 * Mutable message object for EventBus that carries a set of event names and a key-value bag; both
 * adders return this so names and data can be chained before posting.
 */
package com.weltelor.chenaxiu.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * EventBus 事件：一个事件可带多个事件名和若干数据
 */
public class PostedEvent {

	private Set<String> events = new HashSet<String>();
	private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Adding the same name twice has no extra effect because names are kept in a set.
	 */
	public PostedEvent putEvent(String name) {
		events.add(name);
		return this;
	}

	public PostedEvent add(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public boolean getEvent(String name) {
		return events.contains(name);
	}

	/**
	 * Returns null both for a missing key and for a key stored with null.
	 */
	public Object get(String key) {
		return values.get(key);
	}
}
