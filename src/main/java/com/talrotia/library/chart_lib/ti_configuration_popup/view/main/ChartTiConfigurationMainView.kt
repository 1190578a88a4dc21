/*
 * Builds a popup panel with two grids of indicator choices (a main list and a sub list) plus
 * setting and done buttons, inflated from a layout into this FrameLayout. A host calls
 * setTiSelectionRange to set the selection limits and header text, then calls initTiList to load
 * wrappers into the two adapters and attach them. The adapters report selection changes through
 * callbacks, which are forwarded to the optional MainActionListener along with the button clicks.
 * Assigning style recolours the card, headers and buttons and passes item styling to both
 * adapters.
 */
package com.talrotia.library.chart_lib.ti_configuration_popup.view.main

import adapter.MainTiAdapter
import adapter.SubTiAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import resources.LayoutIds
import resources.StringIds
import resources.ViewIds
import state.MainTiStateA
import state.MainTiStateB
import state.MainTiStateC
import state.MainTiStateD
import state.MainTiStateE
import state.SubTiStateA
import state.SubTiStateB
import state.SubTiStateC
import state.SubTiStateD
import state.SubTiStateE
import state.SubTiStateF
import state.SubTiStateG
import state.SubTiStateH
import state.SubTiStateI
import state.SubTiStateJ
import state.TiState
import style.ChartTiStyle
import wrapper.MainStateWrapper
import wrapper.SubStateWrapper
import java.util.Locale
import kotlin.reflect.KClass

class ChartTiConfigurationMainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are the callbacks the host implements; every call goes through a safe call on
     * mainActionListener, so all events are dropped while no listener is set.
     */
    interface MainActionListener {
        fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>)
        fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>)
        fun dismiss()
        fun goToSetting()
    }

    var mainActionListener: MainActionListener? = null

    /**
     * These limits are read by initTiList; until setTiSelectionRange changes them, they allow
     * exactly one main indicator and zero to ten sub indicators.
     */
    private var mainSelectionMin = 1
    private var mainSelectionMax = 1
    private var subSelectionMin = 0
    private var subSelectionMax = 10

    init {
        // This must run before the findViewById property initializers below, because Kotlin runs
        // initializers and init blocks in declaration order; inflating later would leave every
        // view reference null.
        LayoutInflater.from(context).inflate(LayoutIds.layout_chart_ti_configuration_main, this, true)
    }

    private var rootView: CardView? = findViewById(ViewIds.root_view)

    private var mainTiRecycler: RecyclerView? = findViewById(ViewIds.main_ti_rv)

    private var subTiRecycler: RecyclerView? = findViewById(ViewIds.sub_ti_rv)

    private var mainTiText: TextView? = findViewById(ViewIds.tv_main)

    private var subTiText: TextView? = findViewById(ViewIds.tv_sub)

    private var settingText: TextView? = findViewById(ViewIds.setting)

    private var doneText: TextView? = findViewById(ViewIds.btn_done)

    var style: ChartTiStyle? = null
        set(value) {
            // The adapters are created while style is still null, so item styling only reaches
            // them through this setter.
            mainAdapter.setStyle(value?.mainMenuItemStyle)
            subAdapter.setStyle(value?.mainMenuItemStyle)
            value?.let {
                rootView?.setCardBackgroundColor(value.backgroundColor)
                mainTiText?.setTextColor(value.textColor)
                subTiText?.setTextColor(value.textColor)
                settingText?.setTextColor(value.buttonTextColor)
                doneText?.setTextColor(value.buttonTextColor)
            }
            field = value
        }

    /**
     * This is recomputed on each read, but it is only read during construction, so the column
     * count stays fixed for this view instance.
     */
    private val isLandscape: Boolean
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    init {
        // Landscape gives three columns and portrait gives two.
        mainTiRecycler?.layoutManager = GridLayoutManager(context, if (isLandscape) 3 else 2)
        subTiRecycler?.layoutManager = GridLayoutManager(context, if (isLandscape) 3 else 2)
        settingText?.setOnClickListener { onSettingClick(it) }
        doneText?.setOnClickListener { onDoneClick(it) }
    }

    private fun onSettingClick(view: View) {
        mainActionListener?.goToSetting()
    }

    private fun onDoneClick(view: View) {
        mainActionListener?.dismiss()
    }

    private fun notifyMainStateChanged(mainStateWrappers: List<MainStateWrapper>) {
        mainActionListener?.onMainStateWrappersChanged(mainStateWrappers)
    }

    private fun notifySubStateChanged(subStateWrappers: List<SubStateWrapper>) {
        mainActionListener?.onSubStateWrappersChanged(subStateWrappers)
    }

    /**
     * This is declared after the init blocks; the callback forwards each changed list to the
     * listener, if one is set.
     */
    private val mainAdapter: MainTiAdapter =
        MainTiAdapter(context, style?.mainMenuItemStyle) { notifyMainStateChanged(it) }

    private val subAdapter: SubTiAdapter =
        SubTiAdapter(context, style?.mainMenuItemStyle) { notifySubStateChanged(it) }

    fun initTiList(mainStateWrappers: List<MainStateWrapper>, subStateWrappers: List<SubStateWrapper>, disabledStates: List<KClass<out TiState>>) {
        mainTiRecycler?.apply {
            // The range comes from the current fields, so setTiSelectionRange must be called
            // before this for custom limits to reach the adapters.
            mainAdapter.setSelectedItemRange(mainSelectionMin, mainSelectionMax)
            mainAdapter.wrappers = mainStateWrappers
            // Only the states shown in the main chart list apply here
            mainAdapter.disabledStates = disabledStates.filter { states ->
                states in listOf(MainTiStateA::class, MainTiStateB::class, MainTiStateC::class, MainTiStateD::class, MainTiStateE::class)
            }
            adapter = mainAdapter
        }

        subTiRecycler?.apply {
            subAdapter.setSelectedItemRange(subSelectionMin, subSelectionMax)
            // For example, disabledStates of [MainTiStateB::class, SubTiStateC::class] leaves only
            // SubTiStateC::class for this adapter and only MainTiStateB::class for the main one.
            subAdapter.wrappers = subStateWrappers
            // Only the states shown in the sub chart list apply here
            subAdapter.disabledStates = disabledStates.filter { states ->
                states in listOf(SubTiStateA::class, SubTiStateB::class, SubTiStateC::class, SubTiStateD::class, SubTiStateE::class, SubTiStateF::class, SubTiStateG::class, SubTiStateH::class, SubTiStateI::class, SubTiStateJ::class)
            }
            adapter = subAdapter
        }
    }


    private fun replacePlaceholder(text: String, value: String): String {
        // This replaces every literal "(?)" in the resource text as plain text rather than a
        // regex, so text without that marker comes back unchanged.
        return text.replace("(?)", value)
    }

    @SuppressLint("SetTextI18n")
    fun setTiSelectionRange(minSelectedMainTi:Int,
                            maxSelectedMainTi:Int,
                            minSelectedSubTi:Int,
                            maxSelectedSubTi:Int) {

        // These values are stored for the next initTiList call; the headers update immediately,
        // but adapters that are already attached keep their old range.
        mainSelectionMin = minSelectedMainTi
        mainSelectionMax = maxSelectedMainTi
        subSelectionMin = minSelectedSubTi
        subSelectionMax = maxSelectedSubTi

        // Only %s conversions of strings are used, so the locale does not alter the output; the
        // result is the title followed by the range phrase in parentheses.
        mainTiText?.text = String.format(
            Locale.CHINA,
            "%s (%s)",
            context.getString(StringIds.com_talrotia_chart_ti_configuration_main_ti_title),
            if (minSelectedMainTi == maxSelectedMainTi) replacePlaceholder(context.getString(StringIds.com_talrotia_chart_ti_configuration_ti_title_equal), maxSelectedMainTi.toString())
            else {
                val builder = StringBuilder()
                // A minimum of 0 or less is omitted: min 0 and max 3 give only the max phrase with
                // "3", while min 2 and max 5 give the min phrase with "2", then ", ", then the max
                // phrase with "5".
                if (minSelectedMainTi > 0) {
                    builder.append(replacePlaceholder(context.getString(StringIds.com_talrotia_chart_ti_configuration_ti_title_min), minSelectedMainTi.toString()))
                    builder.append(", ")
                }
                builder.append(replacePlaceholder(context.getString(StringIds.com_talrotia_chart_ti_configuration_ti_title_max), maxSelectedMainTi.toString()))
                builder.toString()
            }
        )
        // Unlike the main header, the sub header never uses the equal phrase, so min 2 and max 2
        // show both the min and max phrases.
        subTiText?.text = String.format(
            Locale.CHINA,
            "%s (%s)",
            context.getString(StringIds.com_talrotia_chart_ti_configuration_sub_ti_title),
            StringBuilder().apply {
                if (minSelectedSubTi > 0) {
                    this.append(replacePlaceholder(context.getString(StringIds.com_talrotia_chart_ti_configuration_ti_title_min), minSelectedSubTi.toString()))
                    this.append(", ")
                }
                this.append(replacePlaceholder(context.getString(StringIds.com_talrotia_chart_ti_configuration_ti_title_max), maxSelectedSubTi.toString()))
            }.toString()
        )
    }
}
