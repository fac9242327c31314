/*
 * Holds the platform's network permission-group name as a string constant.
 */
package com.rentevo.zenonia4.skt.plus;

public final class Manifest {
    public static final class permission_group {
        public static final java.lang.String NETWORK="android.permission-group.NETWORK";
    }
}
