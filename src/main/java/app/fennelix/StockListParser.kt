/*
 * Parses XML product lists into maps of BsStockObject keyed by product_id. parseDocument builds a
 * DOM, and each public parse method walks every product element, skips those missing required
 * tags, and turns absent child tags into empty strings. Records first go into a HashMap keyed by
 * product_id, so a later duplicate id replaces the earlier record. They are then copied in
 * product-code order into an insertion-ordered LinkedHashMap. Any error is swallowed, and because
 * that map is filled only at the end, a failure returns an empty map.
 */
package app.fennelix

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

object StockListParser {
    /**
     * Returns null rather than throwing when the factory or the XML fails.
     */
    fun parseDocument(xml: String): Document? {
        val dbf = DocumentBuilderFactory.newInstance()
        // Keep the parser from loading external entities or DTDs
        runCatching { dbf.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        runCatching { dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
        return try {
            val db = dbf.newDocumentBuilder()
            val input = InputSource()
            // Use StringReader to satisfy the SAX InputSource (char stream)
            input.characterStream = StringReader(xml)
            db.parse(input)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, so a tag nested at
     * any depth counts, and so does an empty element.
     */
    fun hasElementByTag(parent: Element, tag: String): Boolean {
        val nodes: NodeList = parent.getElementsByTagName(tag)
        return nodes.length > 0 && nodes.item(0) != null
    }

    /**
     * Takes the text of the first matching descendant in document order, so an empty element
     * yields "". Absence or any exception yields null.
     */
    private fun textOf(parent: Element, tag: String): String? {
        return runCatching {
            val nodes: NodeList = parent.getElementsByTagName(tag)
            if (nodes.length > 0 && nodes.item(0) != null) nodes.item(0).textContent else null
        }.getOrNull()
    }

    /**
     * Numeric codes compare as integers, so "9" sorts before "10", and "007" equals "7". A numeric
     * code sorts after a non-numeric one. Two non-numeric codes compare as strings. For example,
     * "A1", "10", "9" sorts to "A1", "9", "10". Codes outside the Int range count as non-numeric.
     */
    private fun compareByProductCode(a: Map.Entry<String, BsStockObject>, b: Map.Entry<String, BsStockObject>): Int {
        val aNum = a.value.product_code.toIntOrNull()
        val bNum = b.value.product_code.toIntOrNull()
        return when {
            aNum != null && bNum != null -> aNum.compareTo(bNum)
            aNum != null && bNum == null -> 1
            aNum == null && bNum != null -> -1
            else -> a.value.product_code.compareTo(b.value.product_code)
        }
    }

    /**
     * sortedWith is stable, but equal codes keep the HashMap's undefined order.
     */
    fun sortEntriesByProductCode(entries: Collection<Map.Entry<String, BsStockObject>>): List<Map.Entry<String, BsStockObject>> =
        entries.sortedWith { a, b -> compareByProductCode(a, b) }

    @JvmStatic
    fun parseBSPreIPOList(xml: String?): LinkedHashMap<String, BsStockObject> {
        // Null or empty input returns a fresh empty map without parsing.
        if (xml.isNullOrEmpty()) return LinkedHashMap()

        val preIpoList = LinkedHashMap<String, BsStockObject>()
        // An element with empty product_id text gets the key "", so all such products collapse
        // into one entry.
        val byProductId = HashMap<String, BsStockObject>()

        try {
            // The thrown exception is caught below, leaving preIpoList empty.
            val doc = parseDocument(xml) ?: throw Exception("null doc tag")
            // Matches product elements at any depth, in document order.
            val stock_list = doc.getElementsByTagName("product")
            for (i in 0 until stock_list.length) {
                // Non-element nodes are skipped.
                val child = stock_list.item(i) as? Element ?: continue
                if (!hasElementByTag(child, "product_id")) continue
                val product_id = textOf(child, "product_id") ?: ""
                val product_name = textOf(child, "product_name") ?: ""
                val exchange_code = textOf(child, "exchange_code") ?: ""
                val product_code = textOf(child, "product_code") ?: ""
                val product_name_gb = textOf(child, "product_name_gb") ?: ""
                val product_name_big5 = textOf(child, "product_name_big5") ?: ""
                val product_name_eng = textOf(child, "product_name_eng") ?: ""
                val margin_ratio = textOf(child, "margin_ratio") ?: ""
                val deposit_ratio = textOf(child, "deposit_ratio") ?: ""
                val stock = BsStockObject(
                    product_id,
                    product_name,
                    exchange_code,
                    product_code,
                    product_name_gb,
                    product_name_big5,
                    product_name_eng,
                    margin_ratio,
                    deposit_ratio
                )
                byProductId[product_id] = stock
            }
            // Put back in sorted order by product code (numeric if possible)
            preIpoList.clear()
            val sorted = sortEntriesByProductCode(byProductId.entries)
            // associate builds an insertion-ordered map, so putAll into the empty LinkedHashMap
            // keeps the sorted order.
            preIpoList.putAll(sorted.associate { it.key to it.value })
        } catch (_: Throwable) {
        }

        return preIpoList
    }

    @JvmStatic
    fun parseBSQuabetecStockList(xml: String?): LinkedHashMap<String, Map<String, BsStockObject>> {
        if (xml.isNullOrEmpty()) return LinkedHashMap()

        val quabetecStockList = LinkedHashMap<String, Map<String, BsStockObject>>()
        val byProductId = HashMap<String, BsStockObject>()

        try {
            val doc = parseDocument(xml) ?: throw Exception("null doc tag")
            val stock_list = doc.getElementsByTagName("product")
            for (i in 0 until stock_list.length) {
                val child = stock_list.item(i) as? Element ?: continue
                // Both product_id and exchange_code must be present. An empty exchange_code
                // element still passes and groups under "".
                if (!hasElementByTag(child, "product_id") || !hasElementByTag(child, "exchange_code")) continue
                val product_id = textOf(child, "product_id") ?: ""
                val product_name = textOf(child, "product_name") ?: ""
                val exchange_code = textOf(child, "exchange_code") ?: ""
                val product_code = textOf(child, "product_code") ?: ""
                val product_name_gb = textOf(child, "product_name_gb") ?: ""
                val product_name_big5 = textOf(child, "product_name_big5") ?: ""
                val product_name_eng = textOf(child, "product_name_eng") ?: ""
                val margin_ratio = textOf(child, "margin_ratio") ?: ""
                val deposit_ratio = textOf(child, "deposit_ratio") ?: ""
                val stock = BsStockObject(
                    product_id,
                    product_name,
                    exchange_code,
                    product_code,
                    product_name_gb,
                    product_name_big5,
                    product_name_eng,
                    margin_ratio,
                    deposit_ratio
                )
                byProductId[product_id] = stock
            }
            // Build groups by exchange_code, sort each group by product_code, place into outer map
            quabetecStockList.clear()
            // Groups come out in the HashMap iteration order of byProductId, which is not defined. Only
            // the entries inside each group are sorted by product code.
            val groups = LinkedHashMap<String, MutableList<Map.Entry<String, BsStockObject>>>()
            for (entry in byProductId.entries) {
                // getOrPut creates a group's list on the first entry seen for that exchange_code.
                groups.getOrPut(entry.value.exchange_code) { mutableListOf() }.add(entry)
            }
            val ordered = LinkedHashMap<String, Map<String, BsStockObject>>()
            for ((exCode, list) in groups) {
                val sortedList = sortEntriesByProductCode(list)
                // Each inner map is ordered by product code, following the same rules as the flat
                // lists.
                ordered[exCode] = sortedList.associate { it.key to it.value }
            }
            // The outer map is filled only after all groups are built, so a failure earlier leaves
            // it empty.
            quabetecStockList.putAll(ordered)
        } catch (_: Throwable) {
        }

        return quabetecStockList
    }

    @JvmStatic
    fun parseBSCCOGStockList(xml: String?): LinkedHashMap<String, BsStockObject> {
        if (xml.isNullOrEmpty()) return LinkedHashMap()

        val cosStockList = LinkedHashMap<String, BsStockObject>()
        val byProductId = HashMap<String, BsStockObject>()
        try {
            val doc = parseDocument(xml) ?: throw Exception("null doc tag")
            val stock_list = doc.getElementsByTagName("product")
            for (i in 0 until stock_list.length) {
                val child = stock_list.item(i) as? Element ?: continue
                if (!hasElementByTag(child, "product_id")) continue
                val product_id = textOf(child, "product_id") ?: ""
                val product_name = textOf(child, "product_name") ?: ""
                val product_code = textOf(child, "product_code") ?: ""
                // The exchange, alternate-name and ratio arguments are empty strings, so callers
                // cannot tell absent data from an empty tag here.
                val stock = BsStockObject(
                    product_id,
                    product_name,
                    "",
                    product_code,
                    "",
                    "",
                    "",
                    "",
                    ""
                )
                byProductId[product_id] = stock
            }
            // Put back in sorted order by product code (numeric if possible)
            cosStockList.clear()
            // Uses the same product-code order and duplicate-id handling as parseBSPreIPOList.
            val sorted = sortEntriesByProductCode(byProductId.entries)
            cosStockList.putAll(sorted.associate { it.key to it.value })
        } catch (_: Throwable) {
        }
        return cosStockList
    }
}
