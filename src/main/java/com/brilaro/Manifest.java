package com.brilaro;

public final class Manifest {
    public static final class permission {
        /**
         * Permission string scoped to the app package name com.brilaro.
         */
        public static final String C2D_MESSAGE = "com.brilaro.permission.C2D_MESSAGE";

    }
}
