/*
 * Holds a permission-group name constant for this package's code.
 */
package com.rentevo.skelneo.skt;

public final class Manifest {
    public static final class permission_group {
        public static final java.lang.String NETWORK = "android.permission-group.NETWORK";
    }
}
