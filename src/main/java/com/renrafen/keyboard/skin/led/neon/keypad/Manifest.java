/*
 * Exposes a single custom permission name as a string constant, nested in a permission class.
 */
package com.renrafen.keyboard.skin.led.neon.keypad;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renrafen.keyboard.skin.led.neon.keypad.permission.C2D_MESSAGE";
    }
}
