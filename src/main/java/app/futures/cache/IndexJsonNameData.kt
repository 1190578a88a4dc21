package app.futures.cache

/**
 * Pairs a name with a long name as an immutable value compared by both fields.
 */
data class IndexJsonNameData(val name: String, val longName: String)
