/*
 * An immutable pair of a code and a name, compared by both values.
 */
package dravinix

data class DraviNixStruct(
        val code: String,
        val name: String
)
