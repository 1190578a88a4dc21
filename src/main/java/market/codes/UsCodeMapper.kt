/*
 * Keeps a shared cache of code pairs, each holding an msCode and an ibCode. formatData fills the
 * cache from a JSON object, taking each key as the msCode and each string value as its ibCode. The
 * static lookups search a locked snapshot of the cache. When no pair matches, getIbCode and
 * getMsCode rewrite the string instead.
 */
package market.codes

import app.format.ValueFormatter
import logging.Logger
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class UsCodeMapper private constructor(): ValueFormatter {
    companion object{
        private var instance: UsCodeMapper? = null
        @JvmStatic
        fun getInstance(): UsCodeMapper {
            // The instance is created on the first call and reused on every later call.
            return instance ?: UsCodeMapper().also { instance = it }
        }


        @JvmStatic
        fun isUsCode(code: String?):Boolean{
            if(code.isNullOrEmpty()) return false
            val codes = getMsIbList()
            if(codes.isNotEmpty()){
                // While the cache holds pairs, membership alone decides. Only an empty cache falls
                // back to the prefix test, so then "US.X" is true.
                return codes.any { it.msCode == code }
            }
            return code.startsWith("US.")
        }

        @JvmStatic
        fun isContainMsCode(msCode:String):Boolean{
            if(msCode.isEmpty()) return false
            val codes = getMsIbList()
            // Unlike isUsCode, this has no prefix fallback, so an empty cache gives false.
            if(codes.isNullOrEmpty()) return false
                return codes.any { it.msCode == msCode }
        }

        @JvmStatic
        fun getIbCode(msCode:String?):String{
            if(msCode.isNullOrEmpty()) return ""
            var ib = getMsIbList().firstOrNull { it.msCode == msCode }?.ibCode ?: ""
            if (ib.isEmpty()){
                // Fallback example: "US.BRK.B" becomes "BRK.B", and then "BRK B".
                ib = msCode.replace("US.","").replace(".", " ")
            }
            return ib
        }

        @JvmStatic
        fun getMsCode(ibCode:String?):String{
            if(ibCode.isNullOrEmpty()) return ""
            var ms = getMsIbList().firstOrNull { it.ibCode == ibCode }?.msCode ?: ""
            if (ms.isEmpty()){
                // Fallback example: "BRK B" becomes "US.BRK.B", which is the reverse of
                // getIbCode's rewrite.
                ms = "US.${ibCode.replace(" ", ".")}"
            }
            return ms

        }

        @JvmStatic
        fun isValidUsMsIbMapping():Boolean{
            return cache.isNotEmpty()
        }
        //cache

        private val cache = LinkedList<MsIbCode>()

        @JvmStatic
        fun clear(){
            // After clearing, lookups take their string-rewrite fallbacks.
            cache.clear()
        }

        fun getMsIbList():List<MsIbCode>{
            synchronized(cache){
                // The copy lets callers iterate without holding the lock.
                return cache.toList()
            }
        }

    }

    data class MsIbCode(val msCode:String,val ibCode:String)

    override fun formatData(code: String?, field: String?, value: Any?): Any? {
        if (value == null) return null
        var msIbList  = LinkedList<MsIbCode>()

        val cacheValue = value.toString()

        /**
         * A blank value returns null and leaves the cache untouched.
         */
        if(cacheValue.trim().isEmpty()) return null


        try {
            val jsonObject = JSONObject(cacheValue)
            val keys = jsonObject.keys()
            while (keys.hasNext()){
                val key = keys.next()
                val value = jsonObject[key]

                // Entries whose value is not a string are skipped.
                if(value is String){
                    val ibCode = value

                    val msIb = MsIbCode(key, ibCode)

                    msIbList.add(msIb)
                }
            }

        }catch (e:JSONException){
            // If parsing throws, msIbList keeps only the pairs read before the error, and the
            // cache is still replaced below.
            Logger.w(e,"formatData failed")
        }

        synchronized(cache){
            cache.clear()
            cache.addAll(msIbList)
        }
        /**
         * This returns the live cache list, not a copy.
         */
        return cache
    }
}
