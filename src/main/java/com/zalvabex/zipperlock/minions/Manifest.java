/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.zalvabex.zipperlock.minions;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvabex.zipperlock.minions.permission.C2D_MESSAGE";
    }
}
