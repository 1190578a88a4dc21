package com.dorrotro.android.client.appsdk.adaptive;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the keys of the method sequences that contain the methods already
 * started, so that {@link #getMethods(HashMap)} offers only those sequences.
 */

public class LeastChoice {
    /**
     * Map keys of the sequences still in play. Empty means no method has been started yet, or
     * nothing is remembered.
     */
    public final ArrayList<String> keys = new ArrayList<>();

    /**
     * Offers the first method of each remembered sequence, grouped. Keys missing from the map or
     * with no methods are skipped.
     */
    public AdaptiveJob.MethodsToVerify getMethods(HashMap<String, AdaptiveResponse.AuthMethods> methodsMap) {
        ArrayList<AdaptiveMethod> methodsList = new ArrayList<>();
        for (String key : keys) {
            AdaptiveResponse.AuthMethods am = methodsMap.get(key);
            if (am != null && am.methods != null && !am.methods.isEmpty())
                methodsList.add(am.methods.get(0));
        }

        // nothing left of the remembered sequences: fall back to all of them
        if (methodsList.isEmpty()) {
            // Forgets the stale keys so the next updateStartedSequences call starts a fresh first
            // round.
            keys.clear();
            for (String key : methodsMap.keySet()) {
                AdaptiveResponse.AuthMethods am = methodsMap.get(key);
                if (am != null && am.methods != null && !am.methods.isEmpty())
                    methodsList.add(am.methods.get(0));
            }
        }

        AdaptiveJob.MethodsToVerify methods = new AdaptiveJob.MethodsToVerify();
        methods.methodsList = new ArrayList<>(new MethodGroups().groupMethods(methodsList));

        return methods;
    }

    /**
     * Narrows keys to sequences that contain aMethod, compared by isSameTypeName.
     */
    public void updateStartedSequences(AdaptiveMethod aMethod, HashMap<String, AdaptiveResponse.AuthMethods> methodsMap) {
        // Read once before the loop so that keys added in this pass don't switch it to the
        // filtering branch.
        boolean is_empty = keys.isEmpty();
        for (String key : methodsMap.keySet()) {

            // first round: remember every sequence that contains the method
            if (is_empty) {
                AdaptiveResponse.AuthMethods am = methodsMap.get(key);
                if (am != null && am.methods != null && !am.methods.isEmpty()) {
                    for (AdaptiveMethod method : am.methods) {
                        if (aMethod.isSameTypeName(method)) {
                            // If no sequence contains the method, keys stays empty and the next
                            // call is again a first round.
                            keys.add(key);
                            break;
                        }
                    }
                }

            } else {

                AdaptiveResponse.AuthMethods am = methodsMap.get(key);
                if (am != null && am.methods != null && !am.methods.isEmpty()) {

                    boolean is_found = false;

                    for (AdaptiveMethod method : am.methods) {
                        if (aMethod.isSameTypeName(method)) {
                            is_found = true;
                            break;
                        }
                    }

                    if (is_found) // the sequence contains the method, keep it
                        continue;
                }

                // Also reached for null or empty sequences. Removing a key that isn't in keys does
                // nothing.
                keys.remove(key); // the sequence doesn't contain the method, remove it from keys.
            }
        }
    }
}
