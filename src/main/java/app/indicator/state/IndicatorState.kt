/*
 * Sealed marker interface extending IndicatorState2; it declares no members of its own.
 */
package app.indicator.state

sealed interface IndicatorState: IndicatorState2
{
}
