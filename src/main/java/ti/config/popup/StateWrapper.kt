package ti.config.popup

import app.model.TiState

/**
 * Sealed, so every subclass must be in this package and module.
 */
sealed class StateWrapper<STATE : TiState>(open val state: STATE)
