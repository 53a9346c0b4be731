// Stand-in for the Facebook SDK 3.x default audience of published posts.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
