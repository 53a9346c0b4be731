/*
 * Holds what BaseAction sends to observers: the caller's request type, the map filled by the
 * handler, and whether the request succeeded, all set once in the constructor.
 */
package com.velrito.core;

import java.io.Serializable;
import java.util.Map;

public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	private int requestType;
	private Map<String, Object> data;
	private boolean success;

	public Form(int requestType, Map<String, Object> data, boolean success) {
		this.requestType = requestType;
		this.data = data;
		this.success = success;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}

}
