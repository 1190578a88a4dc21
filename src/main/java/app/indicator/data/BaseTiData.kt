package app.indicator.data

/**
 * Sealed and adds no members. Only classes in this package and module can subclass it.
 */
sealed class BaseTiData<KEY> : LineMapTiData<KEY>()
