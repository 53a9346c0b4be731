/*
 * Holds a fixed DEBUG flag and reads the package name from pet_android.self.
 */
package com.dravitia.sdk;

import com.dravitia.pet.pet_android;

public class SdkConfig
{
	final public static boolean DEBUG = false;

	public static String getPackageName()
	{
		return pet_android.self.getPackageName();
	}

}
