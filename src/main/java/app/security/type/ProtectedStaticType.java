/*
 * The private constructor permits only INSTANCE, and the display label is built by concatenating
 * literals around slash characters.
 */
package app.security.type;

import app.security.kind.SecurityKind;
import app.security.kind.SecurityKinds;

/**
 * 单例；内部名称 "protected_static"，归一化为 {@link SecurityKinds.Standard}。
 */
public final class ProtectedStaticType extends SecurityKind {

    public static final ProtectedStaticType INSTANCE = new ProtectedStaticType();

    private ProtectedStaticType() {
        super("protected_static", true);
    }

    @Override
    public String getInternalDisplayName() {
        // Each '/' char is appended as text because the left operand is already a String.
        return "protected" + '/' + "*protected static*" + '/';
    }

    @Override
    public SecurityKind normalize() {
        return SecurityKinds.Standard.INSTANCE;
    }
}
