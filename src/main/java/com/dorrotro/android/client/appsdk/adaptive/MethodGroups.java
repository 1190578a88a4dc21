/*
 * Builds ordered method groups from the groups MethodUIFactory supplies and the methods the server
 * currently offers. The factory's group list is first trimmed to the offered methods, and each
 * offered method is then assigned to its group, or to a new single-method group. This changes the
 * list and entries returned by getGroups in place.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * utility class for {@link MethodGroups#groupMethods(ArrayList)} function.
 */
class MethodGroups {
    /**
     * Holds whatever getGroups returned during the last call to groupMethods.
     */
    public List groups;

    public MethodGroups() {}

    public final LinkedHashSet groupMethods(ArrayList methodsList) {

        // Every call reloads the groups from the factory before trimming them.
        this.groups = MethodUIFactory.getInstance().getGroups();

        /*
        "groups" is a list of mutable lists of AdaptiveMethods.
        group members that are not in "methodsList" are removed, and so are groups left empty.
        */
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {

            List group = (List) groupIterator.next();

            Iterator iterator = group.iterator();

            while (iterator.hasNext()) {

                AdaptiveMethod groupMethodKeyRef = (AdaptiveMethod) iterator.next();

                boolean found = false;
                for (Object method : methodsList) {
                    AdaptiveMethod ameth = (AdaptiveMethod) method;
                    if (ameth.isSameTypeName(groupMethodKeyRef)) {
                        found = true;
                        break;
                    }
                }

                // A group entry with no same-type-name method among the offered methods is
                // dropped.
                if (!found)
                    iterator.remove();
            }

            if (group.isEmpty())
                // empty groups should be removed.
                groupIterator.remove();
        }

        /*
        linked hash set is returned, in order to maintain order.
         */

        LinkedHashSet initialGroups = new LinkedHashSet();
        // Example: with offered methods [SMS, Email, Push] and groups [[SMS, Email]], the result
        // is {[SMS, Email], [Push]}, ordered by each group's first appearance in methodsList.
        for (Object method : methodsList) {

            AdaptiveMethod ameth = (AdaptiveMethod) method;
            List matchingGroup = null;
            for (Object item : groups) {
                List currentGroup = (List) item;
                for (Object groupEntry : currentGroup) {
                    AdaptiveMethod groupMethodKeyRef = (AdaptiveMethod) groupEntry;
                    if (groupMethodKeyRef.isSameTypeName(ameth)) {
                        matchingGroup = currentGroup;
                        // The group entry is updated from the offered method, so the group carries
                        // the server's current data.
                        groupMethodKeyRef.copyFrom(ameth);
                        break;
                    }
                }
                if (matchingGroup != null) break;
            }

            // A method that no group contains becomes its own group, which is also appended to
            // groups.
            if (matchingGroup == null) {
                matchingGroup = new ArrayList();
                matchingGroup.add(ameth);
                groups.add(matchingGroup);
            }

            // Being a set, the result lists a group shared by several offered methods only once.
            initialGroups.add(matchingGroup);
        }
        return initialGroups;
    }
}
