package com.dorrotro.android.client.appsdk.adaptive;

import java.util.List;

/**
 * Whether a method starts by itself when it heads the sequence to verify: set per method type
 * (and, when given, name).
 */
public class MethodBehavior {

    public enum AutoTrigger {
        /** Starts by itself, and is preferred among several sequences. */
        ALWAYS,
        /** Starts by itself only when its sequence is the only one. */
        DEFAULT,
        /** Never starts by itself: the user picks it. */
        NEVER
    }

    public final String type;
    public final String name;
    public final AutoTrigger autoTrigger;

    public MethodBehavior(String type, String name, AutoTrigger autoTrigger) {
        this.type = type;
        this.name = name;
        this.autoTrigger = autoTrigger;
    }

    /** A behaviour with no name applies to every method of its type. */
    public boolean matches(AdaptiveMethod method) {
        return method != null && type != null && type.equals(method.type)
                && (name == null || name.equals(method.name));
    }

    /** The trigger of the first behaviour that matches the method; DEFAULT when none does. */
    public static AutoTrigger getAutoTrigger(List<MethodBehavior> behaviors, AdaptiveMethod method) {
        if (behaviors != null) {
            for (MethodBehavior behavior : behaviors) {
                if (behavior.matches(method)) {
                    return behavior.autoTrigger;
                }
            }
        }
        return AutoTrigger.DEFAULT;
    }
}
