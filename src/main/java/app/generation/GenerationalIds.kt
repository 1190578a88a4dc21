/*
 * Extension that pairs a record's id and generation into a GenerationalId.
 */
package app.generation

fun GenerationalRecord.generationalId(): GenerationalId {
    return GenerationalId(id, generation)
}
