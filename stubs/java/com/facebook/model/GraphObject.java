// Stand-in for the Facebook SDK 3.x graph object.
package com.facebook.model;

public interface GraphObject {
	public Object getProperty(String propertyName);
}
