// Stand-in for the FMOD audio engine's Java side (its native library is not here): records state.
package org.fmod;

import android.content.Context;

public class FMOD {
    /** Test hooks: whether init ran without a later close, and the context given to init. */
    public static boolean initialized = false;
    public static Context context = null;

    public static void init(Context ctx) {
        context = ctx;
        initialized = true;
    }

    public static void close() {
        context = null;
        initialized = false;
    }
}
