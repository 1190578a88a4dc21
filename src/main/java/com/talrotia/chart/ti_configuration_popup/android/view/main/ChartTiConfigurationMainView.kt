/*
 * A card that lets the user pick chart indicators from two grids: a single-select main list and a
 * multi-select sub list. The host sets selection ranges with setTiSelectionRange, which stores
 * them and writes the titles, then fills the grids with initTiList, which passes those stored
 * ranges to the adapters. Selection changes from either adapter, and clicks on the setting and
 * close buttons, go to mainActionListener. Assigning style recolors the card and passes the item
 * style to both adapters.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.main

import app.indicator.state.BBState
import app.indicator.state.DMIState
import app.indicator.state.EMAState
import app.indicator.state.IndicatorState2
import app.indicator.state.KDJState
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RocState
import app.indicator.state.RsiState
import app.indicator.state.SarState
import app.indicator.state.SmaState
import app.indicator.state.StcFastState
import app.indicator.state.StcSlowState
import app.indicator.state.VolState
import app.indicator.state.WillPrState
import app.indicator.state.WmaState

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.chart.tiselect.MultiSelectTiAdapter
import app.chart.tiselect.SingleSelectTiAdapter
import app.style.TiConfigurationPopupStyle
import databinding.ChartTiConfigurationMainBinding
import ti.config.popup.MainStateWrapper
import ti.config.popup.StringRes
import ti.config.popup.SubStateWrapper
import java.util.Locale
import kotlin.reflect.KClass

class ChartTiConfigurationMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this FrameLayout;
     * its root is a card, as the style setter sets a card background color on it.
     */
    private val binding: ChartTiConfigurationMainBinding = ChartTiConfigurationMainBinding
        .inflate(LayoutInflater.from(context), this, true)

    var mainActionListener: TiConfigurationListener? = null

    /**
     * The setter has no initializer run, so it only fires on assignment; setting null clears the
     * adapters' item style but leaves the earlier card and text colors in place.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            // The main menu item style is used for both grids.
            mainAdapter.style = value?.mainMenuItemStyle
            subAdapter.style = value?.mainMenuItemStyle

            if (value != null) {
                binding.root.setCardBackgroundColor(value.backgroundColor)
                binding.mainTitle.setTextColor(value.textColor)
                binding.subTitle.setTextColor(value.textColor)
                binding.settingButton.setTextColor(value.buttonTextColor)
                binding.closeButton.setTextColor(value.buttonTextColor)
            }
            field = value
        }

    private val mainAdapter: SingleSelectTiAdapter
    private val subAdapter: MultiSelectTiAdapter
    /**
     * Defaults allow exactly one main indicator and zero to ten sub indicators; they apply only if
     * initTiList runs before setTiSelectionRange.
     */
    private var mainSelectionMin: Int = 1
    private var mainSelectionMax: Int = 1
    private var subSelectionMin: Int = 0
    private var subSelectionMax: Int = 10

    init {
        // The column count is read once, at construction: 3 in landscape, otherwise 2; a later
        // rotation does not change it for this instance.
        binding.mainRecycler.layoutManager = GridLayoutManager(context, if (isLandscape) 3 else 2)
        binding.subRecycler.layoutManager = GridLayoutManager(context, if (isLandscape) 3 else 2)

        binding.settingButton.setOnClickListener {
            mainActionListener?.goToSetting()
        }
        binding.closeButton.setOnClickListener {
            mainActionListener?.dismiss()
        }

        // Style is still null here because nothing could have assigned it during construction, so
        // the adapters start unstyled until style is set.
        mainAdapter = SingleSelectTiAdapter(context, style?.mainMenuItemStyle, ::onMainListChanged)
        subAdapter = MultiSelectTiAdapter(context, style?.mainMenuItemStyle, ::onSubListChanged)
    }


    val isLandscape: Boolean
        get() {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

    /**
     * Pushes the stored selection ranges, the wrappers and the disabled states into each adapter,
     * then attaches it. A disabled class is passed only to the list that names it, so a class in
     * neither list is dropped. For example, [SmaState, RsiState] gives the main adapter [SmaState]
     * and the sub adapter [RsiState].
     */
    fun initTiList(
        mainStateWrappers: List<MainStateWrapper>,
        subStateWrappers: List<SubStateWrapper>,
        disabledStates: List<KClass<out IndicatorState2>>
    ) {
        binding.mainRecycler.apply {
            mainAdapter.setSelectedItemRange(mainSelectionMin, mainSelectionMax)
            mainAdapter.wrappers = mainStateWrappers
            // Only the states that belong to the main list are passed on as disabled
            mainAdapter.disabledStates = disabledStates.filter { it in listOf(
                SmaState::class,
                EMAState::class,
                WmaState::class,
                BBState::class,
                SarState::class
            ) }

            adapter = mainAdapter
        }

        binding.subRecycler.apply {
            subAdapter.setSelectedItemRange(subSelectionMin, subSelectionMax)
            subAdapter.wrappers = subStateWrappers
            // Only the states that belong to the sub list are passed on as disabled
            subAdapter.disabledStates = disabledStates.filter { it in listOf(
                VolState::class,
                DMIState::class,
                KDJState::class,
                MACDState::class,
                ObvState::class,
                RocState::class,
                WillPrState::class,
                StcFastState::class,
                StcSlowState::class,
                RsiState::class
            ) }
            adapter = subAdapter
        }
    }

    /**
     * Stores the ranges for the next initTiList call and rewrites both titles. For the main title,
     * min 1 and max 1 uses the equal template with "1"; min 0 and max 3 gives only the max text;
     * min 2 and max 4 gives the min text, ", ", then the max text.
     */
    @SuppressLint("SetTextI18n")
    fun setTiSelectionRange(
        minSelectedMainTi: Int,
        maxSelectedMainTi: Int,
        minSelectedSubTi: Int,
        maxSelectedSubTi: Int,
    ) {
        this.mainSelectionMin = minSelectedMainTi
        this.mainSelectionMax = maxSelectedMainTi

        this.subSelectionMin = minSelectedSubTi
        this.subSelectionMax = maxSelectedSubTi

        binding.mainTitle.text = "%s (%s)".format(
            Locale.CHINA,
            context.getString(StringRes.com_talrotia_chart_ti_configuration_main_ti_title),
            if (minSelectedMainTi == maxSelectedMainTi) {
                context.getString(StringRes.com_talrotia_chart_ti_configuration_ti_title_equal)
                    .replaceTitleMarker(maxSelectedMainTi.toString())
            } else {
                val minText =
                    if (minSelectedMainTi > 0) context.getString(StringRes.com_talrotia_chart_ti_configuration_ti_title_min)
                        .replaceTitleMarker(minSelectedMainTi.toString()) + ", " else ""
                val maxText =
                    context.getString(StringRes.com_talrotia_chart_ti_configuration_ti_title_max)
                        .replaceTitleMarker(maxSelectedMainTi.toString())
                "$minText$maxText"
            }
        )

        // Unlike the main title, the sub title has no equal case: min 2 and max 2 still gives both
        // the min and the max text.
        binding.subTitle.text = "%s (%s)".format(
            Locale.CHINA,
            context.getString(StringRes.com_talrotia_chart_ti_configuration_sub_ti_title),
            run {
                val minText =
                    if (minSelectedSubTi > 0) context.getString(StringRes.com_talrotia_chart_ti_configuration_ti_title_min)
                        .replaceTitleMarker(minSelectedSubTi.toString()) + ", " else ""
                val maxText =
                    context.getString(StringRes.com_talrotia_chart_ti_configuration_ti_title_max)
                        .replaceTitleMarker(maxSelectedSubTi.toString())
                "$minText$maxText"
            }
        )
    }

    // Fills the "(?)" placeholder of a title template
    fun String.replaceTitleMarker(value: String): String {
        // Every occurrence of the marker is replaced; a template without it is returned unchanged.
        return replace("(?)", value)
    }

    /**
     * If no listener is set, the adapter's change is silently dropped; the same holds for
     * onSubListChanged.
     */
    private fun onMainListChanged(list: List<MainStateWrapper>) {
        mainActionListener?.onMainStateWrappersChanged(list)
    }

    private fun onSubListChanged(list: List<SubStateWrapper>) {
        mainActionListener?.onSubStateWrappersChanged(list)
    }

    /**
     * Receives both list changes and the two button actions; dismiss and goToSetting are called
     * only from the close and setting buttons.
     */
    interface TiConfigurationListener {
        fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>)
        fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>)
        fun dismiss()
        fun goToSetting()
    }

}
