// Stand-in for the Facebook SDK 3.x Graph API HTTP methods.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
