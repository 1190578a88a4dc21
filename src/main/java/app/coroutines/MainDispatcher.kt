/*
 * Sealed base for main-thread coroutine dispatchers that support delay.
 */
package app.coroutines

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

sealed class MainDispatcher : MainCoroutineDispatcher(), Delay
