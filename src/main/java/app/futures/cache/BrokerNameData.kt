package app.futures.cache

/**
 * Pairs a group code with a name as an immutable value compared by both fields.
 */
data class BrokerNameData(val groupCode: String, val name: String)
