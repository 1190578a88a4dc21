/*
 * Defines a single a1_2 subclass built with the name "protected_static" and the flag true, and it
 * overrides the display name and normalization.
 */
package app.types;

import visibility.a1_2;
import visibility.z0_2;

public final class ProtectedStaticType extends a1_2 {
    public static final ProtectedStaticType INSTANCE = new ProtectedStaticType();

    public ProtectedStaticType() {
        super("protected_static", true);
    }

    @Override
    public String getInternalDisplayName() {
        return "protected/*protected static*/";
    }

    @Override
    public a1_2 normalize() {
        // Normalization always yields the fixed z0_2.g_2.c value, whatever the state of this
        // object.
        return z0_2.g_2.c;
    }
}
