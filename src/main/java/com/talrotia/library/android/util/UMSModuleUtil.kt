/*
 * Parses a JSON array whose entries each carry a "module" field, holding either one code or an
 * array of codes, and turns each code into quote rights in ConfigurationUtils. Codes are matched
 * to Modules by number; unknown or non-numeric codes change nothing and log a warning. Most
 * snapshot modules are guarded by checks on the current state, so each code sees the rights that
 * earlier codes set.
 */
package com.talrotia.library.android.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import logging.Logger2

object UMSModuleUtil {

    /*
     * Region module subscription rights
     */

    enum class Modules(
        val tag: String,
        val code: Int,
    ) {
        /**
         * The tag is used only in log output here, while the code is matched against the numeric
         * strings in the response.
         */
        ModuleHKDelaySnapshot("HK DLSS", 7091),
        ModuleHKRealtimeSnapshot("HK RTSS", 7092),
        ModuleHKStreaming("HK SS", 7093),
        ModuleHKStreamingMobile("HK Mobile SS", 7081),
        ModuleUSDelaySnapshot("US DLSS", 11091),
        ModuleUSRealtimeSnapshot("US RTSS", 11092),
        ModuleUSStreaming("US SS", 11093),
        ModuleFutureStreaming("Future SS", 7100),
        ModuleFutureDepth("Future Depth", 7150),
        ;

        companion object {
            /**
             * A null code, which a non-numeric string produces, matches no entry and returns null.
             */
            fun mapModule(code: Int?): Modules? = entries.firstOrNull { it.code == code }
        }
    }

    @JvmStatic
    fun parseResponse(response: String) {
        runCatching {
            // A failure anywhere, such as malformed JSON, an entry that is not an object, or a
            // module that is neither a primitive nor an array of primitives, is caught and logged,
            // and codes applied before it stay applied.
            val json = GsonUtil.gson.fromJson(response, JsonElement::class.java)
            // A top-level object or primitive is ignored without logging.
            if (json is JsonArray) {
                json.asJsonArray.forEach {
                    val module = it.asJsonObject["module"]
                    if (module is JsonArray) {
                        // For example, [{"module":["7093","11092"]}] applies ModuleHKStreaming and
                        // then ModuleUSRealtimeSnapshot.
                        module.asJsonArray.forEach { m -> setModule(m.asString) }
                    } else if (module is JsonPrimitive) {
                        setModule(module.asString)
                    }
                }
            }
        }.onFailure {
            Logger2.w(it, "parseResponse failed")
        }
    }

    fun setModule(code: String) {
        runCatching {
            // toIntOrNull gives null for "abc" or "", so no module matches.
            val module = Modules.mapModule(code.toIntOrNull())
            when (module) {
                Modules.ModuleHKDelaySnapshot -> {
                    // Sets 0 only when both checks are false.
                    if (!ConfigurationUtils.isHkQuoteTypeRT() && !ConfigurationUtils.isHkQuoteTypeFullSs()) {
                        ConfigurationUtils.setCurrentHKQuoteRight(0)
                    }
                }

                Modules.ModuleHKRealtimeSnapshot -> {
                    if (!ConfigurationUtils.isHkQuoteTypeFullSs()) {
                        ConfigurationUtils.setCurrentHKQuoteRight(1)
                    }
                }

                Modules.ModuleHKStreaming -> {
                    // The streaming modules set their right with no guard.
                    ConfigurationUtils.setCurrentHKQuoteRight(3)
                }

                Modules.ModuleHKStreamingMobile -> {
                    if (!ConfigurationUtils.isHkQuoteTypeFullSs() && !ConfigurationUtils.isHkQuoteTypeRT()) {
                        ConfigurationUtils.setCurrentHKQuoteRight(4)
                    }
                }

                Modules.ModuleUSDelaySnapshot -> {
                    if (!ConfigurationUtils.isUSQuoteTypeRT() && !ConfigurationUtils.isUSQuoteTypeSs()) {
                        ConfigurationUtils.setCurrentUSQuoteRight(0)
                    }
                }

                Modules.ModuleUSRealtimeSnapshot -> {
                    if (!ConfigurationUtils.isUSQuoteTypeSs()) {
                        ConfigurationUtils.setCurrentUSQuoteRight(1)
                    }
                }

                Modules.ModuleUSStreaming -> {
                    ConfigurationUtils.setCurrentUSQuoteRight(2)
                }

                Modules.ModuleFutureStreaming -> {
                    // The future rights are only ever set true in this object.
                    ConfigurationUtils.setFutureSsRight(true)
                }

                Modules.ModuleFutureDepth -> {
                    ConfigurationUtils.setFutureDepthRight(true)
                }

                else -> {}
            }
            // The throw comes after the when, so an unmatched code such as "9999" reaches
            // onFailure and logs "Cannot map module 9999" without changing anything.
            module ?: throw Exception("Cannot map module $code")
        }.onSuccess { module ->
            Logger2.d("setModule ${module.tag}(${module.code})")
        }.onFailure {
            Logger2.w(it, "setModule failed")
        }
    }
}
