/*
 * Holds the app's own C2D_MESSAGE permission name as a constant.
 */
package com.ixdarix.makefriend;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixdarix.makefriend.permission.C2D_MESSAGE";
    }
}
