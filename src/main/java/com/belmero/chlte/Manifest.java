/*
 * Exposes the name of the app's own receiver permission as a constant.
 */
package com.belmero.chlte;

public final class Manifest {
    public static final class permission {
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION =
                "com.belmero.chlte.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
