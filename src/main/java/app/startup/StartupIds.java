/*
 * Declares one static integer constant, androidx_startup, for other code.
 */
package app.startup;

public final class StartupIds {
    public static final int androidx_startup = 2131755139;
}
