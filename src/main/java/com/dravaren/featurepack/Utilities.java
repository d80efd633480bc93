/*
 * Holds no fields; the constructor takes the host activity and keeps no reference.
 */
package com.dravaren.featurepack;

import android.app.Activity;

public class Utilities
{
	public Utilities(Activity activity)
	{
	}
}
