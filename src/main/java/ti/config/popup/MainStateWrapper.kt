package ti.config.popup

import app.model.MainTiState

/**
 * Main-chart state. Data class equality and hashing use the wrapped state only.
 */
internal data class MainStateWrapper(override val state: MainTiState) : StateWrapper<MainTiState>(state)
