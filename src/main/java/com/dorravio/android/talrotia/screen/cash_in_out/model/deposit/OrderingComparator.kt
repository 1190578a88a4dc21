/*
 * Sorts currencies in ascending order by their ordering value using compareValues, which the
 * deposit status uses for its currency list.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit

import currency.CurrencyInfo

class OrderingComparator() : Comparator<CurrencyInfo> {
    override fun compare(o1: CurrencyInfo, o2: CurrencyInfo): Int {
        return compareValues(o1.ordering, o2.ordering)
    }

}
