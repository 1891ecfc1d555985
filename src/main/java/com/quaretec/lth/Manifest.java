package com.quaretec.lth;

public final class Manifest
{

    /**
     * GCM Specific permission required for GCM
     */
    public static final class permission
    {
        /**
         * Fully qualified permission name, prefixed with the app package com.quaretec.lth.
         */
        public static final String C2D_MESSAGE = "com.quaretec.lth.permission.C2D_MESSAGE";
    }
}
