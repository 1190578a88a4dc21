/*
 * Declares a BaseRange whose constructor flag is fixed to true.
 */
package app.highlight

class FlaggedRange() : BaseRange(true)
