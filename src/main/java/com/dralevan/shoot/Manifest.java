/*
 * Exposes the app's C2D_MESSAGE permission string as a compile-time constant.
 */
package com.dralevan.shoot;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.dralevan.shoot.permission.C2D_MESSAGE";
    }
}
