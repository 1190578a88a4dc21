/*
 * Turns method groups into display entries. joinMethodTypes builds an order-independent key from
 * the method types, which MethodUIFactory uses to look up a title and icon. When several groups
 * end up with the same title, the first method's name is appended to tell them apart.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodNameUtils {
    public static final String TAG = "MethodNameUtils";

    /**
     * sorts the methods by type and joins their types
     * @param methodList - list of methods whose types are joined
     * @return method types joined as Type1|Type2|...
     */
    public static String joinMethodTypes(List methodList) {

        // Sorting is done on this array, so the order of methodList is left unchanged.
        AdaptiveMethod[] methods = (AdaptiveMethod[]) methodList.toArray(new AdaptiveMethod[0]);

        // Bubble sort, case-insensitive. For example, types [sms, Email, Push] produce
        // "Email|Push|sms", and an empty list produces "".
        boolean sorted = false;
        while (!sorted) {
            sorted = true;

            for (int i = 0; i < methodList.size() - 1; ++i) {
                if (methods[i].type.compareToIgnoreCase(methods[i + 1].type) > 0) {
                    AdaptiveMethod tmp = methods[i];
                    methods[i] = methods[i + 1];
                    methods[i + 1] = tmp;
                    sorted = false;
                }
            }
        }

        List sortedMethodList = new ArrayList();
        Collections.addAll(sortedMethodList, methods);

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sortedMethodList.size(); i++) {
            String name = ((AdaptiveMethod) sortedMethodList.get(i)).type;
            if (i > 0)
                sb.append("|");
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * Returns group title extended with method name if needed
     */
    public static String getExtendedGroupTitle(List<List<AdaptiveMethod>> groups, List<AdaptiveMethod> group, MethodUIFactory.Operation operation, Context context) {
        // The group must be non-empty, because its first method supplies the name used for the
        // lookup.
        String title = MethodUIFactory.getInstance().getTitle(joinMethodTypes(group), group.get(0).name, operation, context);
        StringBuilder result = new StringBuilder();
        result.append(title);
        boolean duplicates = false;
        // groups normally includes group itself, so the first match sets duplicates. A second
        // group with the same title then appends " (name)", for example "SMS (Work)".
        for (List<AdaptiveMethod> otherGroup : groups) {
            String otherTitle = MethodUIFactory.getInstance().getTitle(joinMethodTypes(otherGroup), otherGroup.get(0).name, operation, context);
            if (otherTitle.equals(title)) {
                if (duplicates) {
                    result.append(" (");
                    result.append(group.get(0).name);
                    result.append(")");
                    break;
                } else {
                    duplicates = true;
                }
            }
        }

        return result.toString();
    }

    /**
     * Returns item info for each of the given groups
     */
    public static List<MethodInfo> getMethodInfoList(List<List<AdaptiveMethod>> groups, MethodUIFactory.Operation operation, Context context) {
        ArrayList<MethodInfo> methodInfoList = new ArrayList<>();
        for (List<AdaptiveMethod> group : groups) {
            // Each group in groups must be non-empty for the title and icon lookups.
            MethodInfo mi = new MethodInfo(getExtendedGroupTitle(groups, group, operation, context),
                    MethodUIFactory.getInstance().getIcon(joinMethodTypes(group), group.get(0).name, context),
                    group);
            methodInfoList.add(mi);
        }
        return methodInfoList;
    }

    public static class MethodInfo {
        public final String title;
        public final String icon;
        public final List<AdaptiveMethod> group;

        /**
         * Stores the given group list itself, so later changes to that list are visible through
         * this object.
         */
        public MethodInfo(String title, String icon, List group) {
            this.title = title;
            this.icon = icon;
            this.group = group;
        }
    }
}
