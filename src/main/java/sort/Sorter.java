package sort;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;

/**
 * For sorting data.
 *
 * @param <E> The type of class which is going to make sorting with.
 */
public class Sorter<E> {
    public static Sorter instance;

    /**
     * Gets the singleton instance.
     *
     * @return the singleton instance
     */
    public static Sorter getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads from both creating one.
        if (instance == null) {
            synchronized (Sorter.class) {
                if (instance == null) instance = new Sorter<Object>();
            }
        }
        return instance;
    }

    /**
     * Sort by specific method.
     * <p>
     * Getting the sorted-method via methodName argument. Invoking the method to get the value for comparing.
     * ["A."] is removed from the value, which is then converted by {@link #changeDouble(String)}.
     * Equal values are ordered by their code.
     * </p>
     * <p>
     * Nothing is sorted if methodName is ["mySort"].
     * </p>
     *
     * @param list       the list for sorting
     * @param methodName the method name of the method to get the String or Number for comparing
     * @param sortRule   the sort rule, providing ["D" -> DESC], anything else or null (same as ASC)
     */
    @SuppressWarnings("unchecked")
    public void sort(List<E> list, final String methodName, final String sortRule) {
        if (!methodName.equals("mySort")) {
            // Asks the JDK sort to use legacy merge sort instead of TimSort, which can throw
            // IllegalArgumentException when a comparator is inconsistent. The property is
            // process-wide.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Locks on the list itself, so code synchronizing on the same list does not run
            // mid-sort.
            synchronized (list) {
                try {
                    Collections.sort(list, new Comparator<Object>() {
                        @Override
                        public int compare(Object first, Object second) {
                            int retVal = 0;
                            try {
                                // getMethod finds public methods only. methodName must name a
                                // public no-argument method on each element.
                                Method firstMethod = first.getClass().getMethod(methodName);
                                Method secondMethod = second.getClass().getMethod(methodName);

                                // "A." is removed anywhere in the text, not only at the start. For
                                // example, "A.12.5" becomes "12.5".
                                String firstString = firstMethod.invoke(first).toString().replace("A.", "");
                                String secondString = secondMethod.invoke(second).toString().replace("A.", "");
                                double firstDouble = changeDouble(firstString);
                                double secondDouble = changeDouble(secondString);
                                if (sortRule != null && "D".equals(sortRule)) {//DESC
                                    retVal = secondDouble > firstDouble ? 1 : (secondDouble == firstDouble ? 0 : -1);
                                } else {//ASC & null
                                    retVal = firstDouble > secondDouble ? 1 : (firstDouble == secondDouble ? 0 : -1);
                                }
                                if (retVal == 0) {
                                    // Ties are ordered by numeric code ascending even for "D". For
                                    // example, codes "700" and "5" give 695, so 700 comes after 5.
                                    retVal = Integer.parseInt(((QuoteData) first).getCode()) - Integer.parseInt(((QuoteData) second).getCode());
                                }
                            } catch (Exception e) {
                                // Any failure, such as a missing method, a null result, a
                                // non-QuoteData element or a non-numeric code, returns 0, so the
                                // pair counts as equal.
                                e.printStackTrace();
                            }
                            return retVal;
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * To sort the list according to its own string Collection{@link Collections#sort(List, Comparator)}.
     *
     * @param list  the list for sorting
     * @param sortRule the sort rule, providing ["D" -> DESC], anything else or null (same as ASC)
     */
    @SuppressWarnings("unchecked")
    public void sortList(List<E> list, final String sortRule) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        synchronized (list) {
            try {
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(Object first, Object second) {
                        int retVal = 0;
                        try {
                            // Compares each element's toString. The tie-break still casts to
                            // QuoteData, so for other element types equal values stay equal.
                            String firstString = first.toString().replace("A.", "");
                            String secondString = second.toString().replace("A.", "");
                            double firstDouble = changeDouble(firstString);
                            double secondDouble = changeDouble(secondString);
                            if (sortRule != null && "D".equals(sortRule)) {//DESC
                                retVal = secondDouble > firstDouble ? 1 : (secondDouble == firstDouble ? 0 : -1);
                            } else {//ASC & null
                                retVal = firstDouble > secondDouble ? 1 : (firstDouble == secondDouble ? 0 : -1);
                            }
                            if (retVal == 0) {
                                retVal = Integer.parseInt(((QuoteData) first).getCode()) - Integer.parseInt(((QuoteData) second).getCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return retVal;
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses different formats of number and value to double format.
     *
     * @param val the value to be computed
     * @return value to double
     */
    public double changeDouble(String val) {
        // Null and empty share one fixed value, so in ascending order they come before anything
        // parsed above it.
        if (TextUtils.isEmpty(val)) {
            return -9.99999999E08;
        } else if (val.equals("-")) {
            return 0;
        } else if (val.equals("A")) {
            return 1;
        } else if (val.equals("B")) {
            return 2;
        } else if (val.startsWith("SH.") || val.startsWith("SZ.")) {
            // Only the text after the first dot is parsed. For example, "SZ.000001" passes
            // "000001".
            return StringUtil.parseDouble(val.substring(val.indexOf(".") + 1));
        } else if (!val.equals("")) {
            // Strips +, space, :, %, ( and ). For example, "+1.5%" becomes "1.5" and "(3.2)"
            // becomes "3.2".
            return StringUtil.formatKMBToDouble(val
                    .replaceAll("[+ : % ( )]", ""));
        } else {
            return -9.99999999E08;
        }
    }

    /**
     * Compares two strings for sorting by name.
     *
     * @param firstString    first string
     * @param secondString   second string
     * @param ascOrDes the sort rule, the result is negated for ["A"]
     * @return the compare result
     */
    public int sortString(String firstString, String secondString, String ascOrDes) {
        int i = 0;
        // Before any reversal, an empty string sorts before a non-empty one.
        if (TextUtils.isEmpty(firstString) && TextUtils.isEmpty(secondString)) {
            i = 0;
        } else if (TextUtils.isEmpty(firstString)) {
            i = -1;
        } else if (TextUtils.isEmpty(secondString)) {
            i = 1;
        } else if (!TextUtils.isEmpty(firstString) && !TextUtils.isEmpty(secondString)) {
            // When checkLan(2) holds, case is ignored. Otherwise code points are compared and then
            // lengths. For example, "B" against "a" gives 66 - 97 = -31, and "ab" against "abc"
            // gives -1.
            if (SettingLibHelper.checkLan(2)) {
                i = firstString.compareToIgnoreCase(secondString);
            } else {
                int firstStringLength = firstString.length();
                int secondStringLength = secondString.length();
                int fastKey = Math.min(firstStringLength, secondStringLength);
                int k = 0;
                int lim = fastKey;
                int value = 0;
                while (k < lim) {
                    int firstChar = firstString.codePointAt(k);
                    int secondChar = secondString.codePointAt(k);
                    if ((value = firstChar - secondChar) != 0) {
                        i = value;
                        break;
                    }
                    k++;
                }
                if (value != 0) {
                    i = value;
                } else {
                    i = (firstStringLength == secondStringLength) ?
                            0 : (firstStringLength > secondStringLength) ? 1 : -1;
                }
            }
        }
        // Here "A" reverses the result, while the numeric comparisons reverse only for "D". With
        // "D" this method keeps the natural order.
        if ("A".equals(ascOrDes)) {
            return -i;
        } else {
            return i;
        }
    }

    /**
     * Sort by specific method.
     * <p>
     * Getting the sorted-method via methodName argument. Invoking the method on the mapped objects to get the
     * value for comparing.
     * </p>
     * <p>
     * For ["getName"] the values are compared by {@link #sortString(String, String, String)}.
     * Otherwise they are converted by {@link #changeDouble(String)} and equal values are ordered by their code.
     * </p>
     * <p>
     * Nothing is sorted if methodName is ["mySort"].
     * </p>
     *
     * @param map        the map from key to object
     * @param list       the key list for sorting
     * @param methodName the method name of the method to get the String or Number for comparing
     * @param sortRule   the sort rule, providing ["D" -> DESC], anything else or null (same as ASC)
     */
    @SuppressWarnings("unchecked")
    public void sort(final Map<String, Object> map, List<String> list, final String methodName, final String sortRule) {
        if (!methodName.equals("mySort")) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            synchronized (list) {
                try {
                    {
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String firstKey, String secondKey) {
                                int retVal = 0;
                                try {
                                    // A key missing from the map yields null. The resulting
                                    // exception is caught and the pair counts as equal.
                                    Object firstObj = map.get(firstKey);
                                    Object secondObj = map.get(secondKey);
                                    Method firstMethod = firstObj.getClass().getMethod(methodName);
                                    Method secondMethod = secondObj.getClass().getMethod(methodName);
                                    String firstString = firstMethod.invoke(firstObj).toString();
                                    String secondString = secondMethod.invoke(secondObj).toString();

                                    if (methodName.equals("getName")) {
                                        // sortString reverses only for "A", so "D" is passed to
                                        // it as "A" and anything else keeps the natural order.
                                        retVal = sortString(firstString, secondString, "D".equals(sortRule) ? "A" : null);
                                    } else {
                                        double firstDouble = changeDouble(firstString);
                                        double secondDouble = changeDouble(secondString);

                                        if (sortRule != null && "D".equals(sortRule)) { //DESC
                                            retVal = secondDouble > firstDouble ? 1 : (secondDouble == firstDouble ? 0 : -1);
                                        } else { //ASC & null
                                            retVal = firstDouble > secondDouble ? 1 : (firstDouble == secondDouble ? 0 : -1);
                                        }

                                        if (retVal == 0) {
                                            // Ties are ordered by numeric code ascending, whatever
                                            // the sort rule, as in the list sort.
                                            retVal = Integer.parseInt(((QuoteData) firstObj).getCode()) - Integer.parseInt(((QuoteData) secondObj).getCode());
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return retVal;
                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
