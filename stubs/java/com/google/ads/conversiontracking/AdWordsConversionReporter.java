// Stand-in for Google's AdWords conversion tracking SDK: the report is only logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		Log.d("AdWordsConversionReporter", "reportWithConversionId(" + context.getClass().getName() + ", " + conversionId + ", " + label + ", " + value + ", " + isRepeatable + ")");
	}
}
