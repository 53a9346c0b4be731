// Stand-in for the Facebook SDK 3.x graph user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	public String getId();
}
