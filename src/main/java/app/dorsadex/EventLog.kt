/*
 * A process-wide, synchronized text log: record appends a name with its value as pretty-printed
 * JSON, snapshot joins all entries with a dashed separator, and clear empties the list.
 */
package app.dorsadex

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object EventLog {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val events = mutableListOf<String>()

    /**
     * Never throws: if Gson fails, the value's toString and the error message are returned
     * instead.
     */
    fun serialize(value: Any?): String = try {
        gson.toJson(value)
    } catch (throwable: Throwable) {
        "$value (JSON serialization failed: ${throwable.message})"
    }

    @Synchronized
    fun clear() {
        events.clear()
    }

    @Synchronized
    fun record(name: String, value: Any?) {
        events += "$name\nvalue=${serialize(value)}"
    }

    @Synchronized
    fun snapshot(): String {
        return if (events.isEmpty()) {
            "(no UAF discovery, REST, or authenticator-filter events)"
        } else {
            events.joinToString("\n\n-----\n\n")
        }
    }
}
