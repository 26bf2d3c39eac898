/*
 * Stand-in for the maker's own library com.lib.rose.hope.comon, which no registry serves.
 * It holds only the member MainActivity calls, and that starts nothing.
 */
package com.lib.rose.hope.comon;

import android.content.Context;

public class ConnectionNet {
    public static void runSer(Context context) {
    }
}
