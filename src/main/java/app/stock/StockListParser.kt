/*
 * Turns product-list XML strings into maps of PreIpoStock keyed by product_id, in three shapes: a
 * flat map with only id and name, a map grouped by exchange_code, and a flat map with all fields.
 * Each public parser follows the same path. parseDocument builds a DOM with DOCTYPE declarations
 * and entity expansion turned off. Every product element that has the required child tags is read
 * into a HashMap. The entries are then copied into LinkedHashMaps in the order sortByProductCode
 * gives. Null, empty or unparseable input yields an empty map, and errors while reading are
 * swallowed rather than passed to the caller.
 */
package app.stock

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * 股票 product 清單 XML 解析。
 */
object StockListParser {

    /**
     * Returns null instead of throwing when the builder cannot be created or the text is not
     * well-formed XML, so callers only need a null check.
     */
    private fun parseDocument(xml: String): Document? {
        val factory = DocumentBuilderFactory.newInstance()
        // 禁用 DOCTYPE 與實體展開，防止外部實體 (XXE)
        runCatching { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        // Like the feature above, this setting is applied inside runCatching: if either is
        // unsupported, the failure is ignored and the factory is still used with whatever settings
        // succeeded.
        runCatching { factory.isExpandEntityReferences = false }
        return try {
            val builder = factory.newDocumentBuilder()
            val inputSource = InputSource()
            inputSource.characterStream = StringReader(xml)
            // When the disallow-doctype-decl feature was accepted, any input with a DOCTYPE makes
            // parse throw, which lands in the catch and returns null.
            builder.parse(inputSource)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * getElementsByTagName matches descendants at any depth, not only direct children, so a
     * product_id nested inside another child element also counts as present.
     */
    private fun hasTagElement(element: Element, tag: String): Boolean {
        val list = element.getElementsByTagName(tag)
        return list.length > 0 && list.item(0) != null
    }

    /**
     * 依產品代碼排序：數值代碼 ASC，非數值列在前（字串比較）。
     */
    private fun sortByProductCode(
        entries: Collection<Map.Entry<String, PreIpoStock>>,
    ): List<Map.Entry<String, PreIpoStock>> {
        // sortedWith is stable, so entries whose codes compare equal keep the input order; callers
        // pass HashMap entries, whose order is hash order rather than document order. Codes too
        // large for Int, such as 99999999999, fail toIntOrNull and are sorted as text.
        return entries.sortedWith { a, b ->
            val codeA = a.value.product_code.toIntOrNull()
            val codeB = b.value.product_code.toIntOrNull()
            when {
                codeA != null && codeB != null -> codeA.compareTo(codeB)
                // Only A is numeric, so A goes after B. For codes 12, 3, HSI and A1 the result is
                // A1, HSI, 3, 12: the non-numeric pair in string order, then the numeric pair by
                // value.
                codeA != null -> 1
                codeB != null -> -1
                else -> a.value.product_code.compareTo(b.value.product_code)
            }
        }
    }

    /**
     * LinkedHashMap&lt;product_id, PreIpoStock&gt;
     */
    @JvmStatic
    fun parseBSCCOGStockList(xml: String?): LinkedHashMap<String, PreIpoStock> {
        val stockTypeCSMap = LinkedHashMap<String, PreIpoStock>()
        // Whitespace-only input is not caught here; it goes on to the parser, which fails and also
        // yields the empty map.
        if (xml.isNullOrEmpty()) return stockTypeCSMap
        val tempMap = HashMap<String, PreIpoStock>()
        // parseDocument already returns null instead of throwing; the null is turned into an
        // exception here so getOrElse can return the empty map from the whole function.
        val doc: Document = runCatching {
            parseDocument(xml) ?: throw Exception("null doc tag")
        }.getOrElse { return stockTypeCSMap }

        // Any exception escaping this block is swallowed. Because the result map is only filled
        // after the loop, such a failure returns an empty map rather than a partial one.
        runCatching {
            val idNodes = doc.getElementsByTagName("product")
            val idSize = idNodes.length
            for (i in 0 until idSize) {
                // The document-wide lookup returns product elements at any depth in document
                // order; the cast only guards against a non-Element node.
                val itemProduct = idNodes.item(i) as? Element ?: continue
                // A product without a product_id element is skipped; one whose product_id is
                // present but has no text is kept with an empty key.
                if (!hasTagElement(itemProduct, "product_id")) continue
                val productID = runCatching {
                    itemProduct.getElementsByTagName("product_id").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productName = runCatching {
                    itemProduct.getElementsByTagName("product_name").item(0)?.textContent
                }.getOrNull().orEmpty()
                // Keyed by product_id, so a later product with the same id replaces the earlier
                // one; only id and name are passed to PreIpoStock here.
                tempMap[productID] = PreIpoStock(productID, productName)
            }
            stockTypeCSMap.clear()
            val sortedCCSList = sortByProductCode(tempMap.entries)
            val sortedCCS = LinkedHashMap<String, PreIpoStock>()
            // Copying into a LinkedHashMap fixes the sorted order, which putAll then carries into
            // the returned map.
            for ((k, v) in sortedCCSList) sortedCCS[k] = v
            stockTypeCSMap.putAll(sortedCCS)
        }
        return stockTypeCSMap
    }

    /**
     * LinkedHashMap&lt;exchange_code, LinkedHashMap&lt;product_id, PreIpoStock&gt;&gt;
     */
    @JvmStatic
    fun parseBSQuabetecStockList(xml: String?): LinkedHashMap<String, Map<String, PreIpoStock>> {
        val stockTypeSMap = LinkedHashMap<String, Map<String, PreIpoStock>>()
        if (xml.isNullOrEmpty()) return stockTypeSMap
        val tempMap = HashMap<String, PreIpoStock>()
        val doc: Document = runCatching {
            parseDocument(xml) ?: throw Exception("null doc tag")
        }.getOrElse { return stockTypeSMap }

        runCatching {
            val idNodes = doc.getElementsByTagName("product")
            val idSize = idNodes.length
            for (i in 0 until idSize) {
                val itemProduct = idNodes.item(i) as? Element ?: continue
                // Both elements must exist because exchange_code becomes the outer grouping key;
                // the other seven fields become empty strings when absent.
                if (!hasTagElement(itemProduct, "product_id") || !hasTagElement(itemProduct, "exchange_code")) {
                    continue
                }
                val productID = runCatching {
                    itemProduct.getElementsByTagName("product_id").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productName = runCatching {
                    itemProduct.getElementsByTagName("product_name").item(0)?.textContent
                }.getOrNull().orEmpty()
                val exchangeCode = runCatching {
                    itemProduct.getElementsByTagName("exchange_code").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productCode = runCatching {
                    itemProduct.getElementsByTagName("product_code").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameGB = runCatching {
                    itemProduct.getElementsByTagName("product_name_gb").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameBig5 = runCatching {
                    itemProduct.getElementsByTagName("product_name_big5").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameEng = runCatching {
                    itemProduct.getElementsByTagName("product_name_eng").item(0)?.textContent
                }.getOrNull().orEmpty()
                val marginRatio = runCatching {
                    itemProduct.getElementsByTagName("margin_ratio").item(0)?.textContent
                }.getOrNull().orEmpty()
                val depositRatio = runCatching {
                    itemProduct.getElementsByTagName("deposit_ratio").item(0)?.textContent
                }.getOrNull().orEmpty()
                // tempMap is keyed only by product_id, so if the same id appears under two
                // exchanges, the later product wins and the id is listed under that exchange only.
                tempMap[productID] = PreIpoStock(
                    productID,
                    productName,
                    exchangeCode,
                    productCode,
                    productNameGB,
                    productNameBig5,
                    productNameEng,
                    marginRatio,
                    depositRatio,
                )
            }
            stockTypeSMap.clear()
            // groupBy keeps keys in the order it first meets them while iterating the HashMap, so
            // exchange codes are not sorted; only each inner map is ordered. Entries with exchange
            // codes HK and US, for example, give two inner maps, each sorted separately.
            val sorted = tempMap.entries.groupBy { it.value.exchange_code }.mapValues { (_, list) ->
                val inner = LinkedHashMap<String, PreIpoStock>()
                for ((k, v) in sortByProductCode(list)) inner[k] = v
                inner
            }
            // The inner maps are LinkedHashMaps typed as Map, so callers see the sorted order even
            // though the declared type does not promise it.
            stockTypeSMap.putAll(sorted)
        }
        return stockTypeSMap
    }

    /**
     * LinkedHashMap&lt;product_id, PreIpoStock&gt;
     */
    @JvmStatic
    fun parseBSPreIPOList(xml: String?): LinkedHashMap<String, PreIpoStock> {
        val stockTypeCSMap = LinkedHashMap<String, PreIpoStock>()
        if (xml.isNullOrEmpty()) return stockTypeCSMap
        val tempMap = HashMap<String, PreIpoStock>()
        val doc: Document = runCatching {
            parseDocument(xml) ?: throw Exception("null doc tag")
        }.getOrElse { return stockTypeCSMap }

        // Reads the same nine fields as parseBSQuabetecStockList, but returns them as one flat map
        // sorted by product code across all exchanges.
        runCatching {
            val idNodes = doc.getElementsByTagName("product")
            val idSize = idNodes.length
            for (i in 0 until idSize) {
                val itemProduct = idNodes.item(i) as? Element ?: continue
                // Unlike the quabetec list, exchange_code is not required here. A missing
                // exchange_code is stored as "".
                if (!hasTagElement(itemProduct, "product_id")) continue
                val productID = runCatching {
                    itemProduct.getElementsByTagName("product_id").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productName = runCatching {
                    itemProduct.getElementsByTagName("product_name").item(0)?.textContent
                }.getOrNull().orEmpty()
                val exchangeCode = runCatching {
                    itemProduct.getElementsByTagName("exchange_code").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productCode = runCatching {
                    itemProduct.getElementsByTagName("product_code").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameGB = runCatching {
                    itemProduct.getElementsByTagName("product_name_gb").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameBig5 = runCatching {
                    itemProduct.getElementsByTagName("product_name_big5").item(0)?.textContent
                }.getOrNull().orEmpty()
                val productNameEng = runCatching {
                    itemProduct.getElementsByTagName("product_name_eng").item(0)?.textContent
                }.getOrNull().orEmpty()
                val marginRatio = runCatching {
                    itemProduct.getElementsByTagName("margin_ratio").item(0)?.textContent
                }.getOrNull().orEmpty()
                val depositRatio = runCatching {
                    itemProduct.getElementsByTagName("deposit_ratio").item(0)?.textContent
                }.getOrNull().orEmpty()
                // As in the other parsers, a repeated product_id overwrites the earlier entry
                // before sorting.
                tempMap[productID] = PreIpoStock(
                    productID,
                    productName,
                    exchangeCode,
                    productCode,
                    productNameGB,
                    productNameBig5,
                    productNameEng,
                    marginRatio,
                    depositRatio,
                )
            }
            stockTypeCSMap.clear()
            val sortedCCSList = sortByProductCode(tempMap.entries)
            val sortedCCS = LinkedHashMap<String, PreIpoStock>()
            for ((k, v) in sortedCCSList) sortedCCS[k] = v
            // The result is ordered by the product_code read from the XML, with non-numeric and
            // missing codes first, whatever their exchange.
            stockTypeCSMap.putAll(sortedCCS)
        }
        return stockTypeCSMap
    }
}
