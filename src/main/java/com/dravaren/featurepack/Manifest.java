/*
 * Holds one permission name as a constant for other code to use.
 */
package com.dravaren.featurepack;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.g5e.nineclues.android.permission.C2D_MESSAGE";
    }
}
