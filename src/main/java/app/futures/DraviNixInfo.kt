package app.futures

/**
 * Replaces the data-class toString; the printed label is "DraviNixStruct", not the class name.
 */
data class DraviNixInfo(var code: String, var name: String) {
    override fun toString(): String {
        return "DraviNixStruct(code=$code, name=$name)"
    }
}
