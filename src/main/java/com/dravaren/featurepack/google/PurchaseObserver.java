/*
 * Holds no fields; the constructor takes the host activity and stores nothing.
 */
package com.dravaren.featurepack.google;

import android.app.Activity;

public class PurchaseObserver
{
	public PurchaseObserver(Activity activity)
	{
	}
}
