package chart.key

/**
 * Names one line of an indicator; each indicator's key family is a set of singleton objects.
 */
interface LineKey
