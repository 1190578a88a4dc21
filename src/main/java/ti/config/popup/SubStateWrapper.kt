package ti.config.popup

import app.model.SubTiState

/**
 * Sub-chart state. Data class equality and hashing use the wrapped state only.
 */
internal data class SubStateWrapper(override val state: SubTiState) : StateWrapper<SubTiState>(state)
