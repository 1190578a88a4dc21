/*
 * Sorts lists of quote-style objects by a numeric or textual field. changeDouble turns display
 * strings into doubles. The two sort overloads read the field through a no-argument getter named
 * by mySort, either on each element or on map values looked up by key, while sortList uses each
 * element's toString and sortString orders names. Numeric ties fall back to the integer value of
 * QuoteData.getCode, each sort locks the list while it runs, and exceptions are printed instead of
 * thrown.
 */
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

public class ListSorter<E> {

    /**
     * Shared instance created on the first getInstance call; the class keeps no other state.
     */
    public static ListSorter instance;

    public static ListSorter getInstance() {
        if (instance == null) {
            synchronized (ListSorter.class) {
                if (instance == null) {
                    instance = new ListSorter();
                }
            }
        }
        return instance;
    }

    public double changeDouble(String argStr) {
        // Null or empty input returns -999999999, which places it first when sorting ascending and
        // last when sorting with "D".
        if (TextUtils.isEmpty(argStr)) {
            return -999999999d;
        }
        // The literal markers "-", "A" and "B" map to the fixed values 0, 1 and 2.
        if (argStr.equals("-")) {
            return 0d;
        } else if (argStr.equals("A")) {
            return 1d;
        } else if (argStr.equals("B")) {
            return 2d;
        } else if (argStr.startsWith("SH.") || argStr.startsWith("SZ.")) {
            // Keeps everything after the first dot, so "SH.600000" parses as 600000.
            argStr = argStr.substring(argStr.indexOf(".") + 1);
            return StringUtil.parseDouble(argStr);
        } else if (!argStr.equals("")) {
            // Removes every '+', space, ':', '%', '(' and ')' first, so "+12.5%" reaches
            // StringUtil.formatKMBToDouble as "12.5".
            return StringUtil.formatKMBToDouble(argStr.replaceAll("[+ : % ( )]", ""));
        } else {
            return -999999999d;
        }
    }


    /**
     * List<OBJECT>排序，有序的排序，mySort为"mySort"时不排序
     */
    public void sort(List<E> list, final String mySort, final String code) {
        // The value "mySort" leaves the list untouched; any other value must name a public
        // no-argument method present on every element.
        if (!mySort.equals("mySort")) {

            //让Arrays.sort和Collections.sort改用旧的合并排序，而不是TimSort。
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Locking the list makes any code that synchronizes on the same list wait until the
            // sort finishes.
            synchronized (list) {
                try {
                    Collections.sort(list, new Comparator<Object>() {
                        @Override
                        public int compare(Object first, Object second) {
                            int result = 0;
                            try {
                                Method firstGetter = first.getClass().getMethod(mySort);
                                Method secondGetter = second.getClass().getMethod(mySort);
                                // Every "A." in the getter's text is removed before conversion.
                                String firstText = firstGetter.invoke(first).toString().replace("A.", "");
                                String secondText = secondGetter.invoke(second).toString().replace("A.", "");
                                double firstValue = changeDouble(firstText);
                                double secondValue = changeDouble(secondText);
                                // With code "D" the larger value sorts first, for example 5 before
                                // 3.2; any other code, including null, sorts ascending.
                                if (code != null && "D".equals(code)) {
                                    if (secondValue > firstValue) {
                                        result = 1;
                                    } else if (secondValue == firstValue) {
                                        result = 0;
                                    } else {
                                        result = -1;
                                    }
                                } else {
                                    if (firstValue > secondValue) {
                                        result = 1;
                                    } else if (firstValue == secondValue) {
                                        result = 0;
                                    } else {
                                        result = -1;
                                    }
                                }
                                // Equal values fall back to the parsed QuoteData code, ascending
                                // whatever the code argument, so "000002" sorts before "000010";
                                // if the cast or the parse fails, the catch below returns 0.
                                if (result == 0) {
                                    return Integer.parseInt(((QuoteData) first).getCode()) - Integer.parseInt(((QuoteData) second).getCode());
                                }
                                return result;
                            } catch (Exception e) {
                                // Any reflection, conversion or cast failure is printed, and
                                // because result is still 0 at every point that can throw, the
                                // comparison returns 0.
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {
                    // A failure escaping Collections.sort is printed, and the method returns
                    // normally.
                    e.printStackTrace();
                }
            }
        }
    }

    /*+++++++++++++++++++++++++++++++++ 自定义的list排序(开始)+++++++++++++++++++++++++++++++++*/
    /**
     * 自定义list排序，sortType为"D"时从大到小
     */
    public void sortList(List<E> list, final String sortType) {
        // Same comparator scheme as sort, but each element's toString supplies the text and the
        // "mySort" skip does not apply.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        synchronized (list) {
            try {
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(Object first, Object second) {
                        int result = 0;
                        try {
                            String firstText = first.toString().replace("A.", "");
                            String secondText = second.toString().replace("A.", "");
                            double firstValue = changeDouble(firstText);
                            double secondValue = changeDouble(secondText);
                            // "D" sorts the largest value first, so elements whose toString gives
                            // "7" and "9" end up ordered 9, 7.
                            if (sortType != null && "D".equals(sortType)) {
                                if (secondValue > firstValue) {
                                    result = 1;
                                } else if (secondValue == firstValue) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            } else {
                                if (firstValue > secondValue) {
                                    result = 1;
                                } else if (firstValue == secondValue) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            }
                            if (result == 0) {
                                // Ties need QuoteData elements with numeric codes; otherwise the
                                // exception is caught and the comparison returns 0.
                                return Integer.parseInt(((QuoteData) first).getCode()) - Integer.parseInt(((QuoteData) second).getCode());
                            }
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a signed order for two names: an empty or null name ranks before a non-empty one,
     * and two empty names compare equal.
     */
    public int sortString(String firstText, String secondText, final String sortType) {
        int result = 0;
        if (TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText)) {
            result = -1;
        } else if (!TextUtils.isEmpty(firstText) && TextUtils.isEmpty(secondText)) {
            result = 1;
        } else if (!TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText)) {

            // checkLan(2) selects a case-insensitive comparison; otherwise code points are
            // compared one index at a time.
            if (SettingLibHelper.checkLan(2)) {
                result = firstText.compareToIgnoreCase(secondText);
            } else {
                int len1 = firstText.length();
                int len2 = secondText.length();
                int n = Math.min(len1, len2);
                int k = 0, c = 0;
                while (k < n) {
                    c = firstText.codePointAt(k) - secondText.codePointAt(k);
                    if (c != 0) {
                        break;
                    }
                    k++;
                }
                // The first differing code point decides through its difference, so "abc" against
                // "abd" gives -1; with a shared prefix the shorter string ranks first, so "ab"
                // against "abc" also gives -1.
                result = c != 0 ? c : (len1 <= len2 ? (len1 < len2 ? -1 : 0) : 1);
            }
        }
        // "A" reverses the result, so in this method "A", not "D", gives the inverted order, and
        // empty names then rank last.
        if ("A".equals(sortType)) {
            return -result;
        }
        return result;
    }
    /*++++++++++++++++++++++++++++++++ 自定义的list排序(结束)++++++++++++++++++++++++++++++++*/

    /**
     * 按map中对应对象的值对list排序，有序的排序
     */
    public void sort(final Map<String, Object> map, List<String> list, final String mySort, final String code) {
        // Sorts the key list by the values those keys map to; the keys themselves are never
        // compared.
        if (!mySort.equals("mySort")) {

            //让Arrays.sort和Collections.sort改用旧的合并排序，而不是TimSort。
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            synchronized (list) {
                try {
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String firstKey, String secondKey) {
                            int result = 0;
                            try {
                                // A key missing from map gives null here, the getter lookup then
                                // throws, and the comparison returns 0.
                                Object first = map.get(firstKey);
                                Object second = map.get(secondKey);
                                Method firstGetter = first.getClass().getMethod(mySort);
                                Method secondGetter = second.getClass().getMethod(mySort);
                                String firstText = firstGetter.invoke(first).toString();
                                String secondText = secondGetter.invoke(second).toString();
                                // Names go through sortString with code as its sort type, so
                                // neither numeric conversion nor the code tie-break applies, and
                                // "A." is not stripped on either path.
                                if (mySort.equals("getName")) {

                                    result = sortString(firstText, secondText, code);
                                } else {

                                    double firstValue = changeDouble(firstText);
                                    double secondValue = changeDouble(secondText);
                                    if (code != null && "D".equals(code)) {
                                        if (secondValue > firstValue) {
                                            result = 1;
                                        } else if (secondValue == firstValue) {
                                            result = 0;
                                        } else {
                                            result = -1;
                                        }
                                    } else {
                                        if (firstValue > secondValue) {
                                            result = 1;
                                        } else if (firstValue == secondValue) {
                                            result = 0;
                                        } else {
                                            result = -1;
                                        }
                                    }
                                    if (result == 0) {
                                        // The tie-break casts the map values, not the keys, to
                                        // QuoteData.
                                        return Integer.parseInt(((QuoteData) first).getCode()) - Integer.parseInt(((QuoteData) second).getCode());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The numeric result and the sortString result both reach this return
                            // when no exception occurs.
                            return result;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
