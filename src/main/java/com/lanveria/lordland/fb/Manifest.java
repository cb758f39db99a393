/*
 * Holds the custom permission names as string constants so other code can refer to them without
 * repeating the literals.
 */
package com.lanveria.lordland.fb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanveria.lordland.fb.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST_PERMISSION="com.lanveria.lordland.fb.PAYMENT_BROADCAST_PERMISSION";
    }
}
