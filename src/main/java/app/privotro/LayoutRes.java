package app.privotro;

import com.dorravio.android.talrotia.R;

/**
 * Layout ids the chart bindings inflate.
 */
public final class LayoutRes {
    public static final int layout_chart_ti_configuration_view = R.layout.layout_chart_ti_configuration_view;

    private LayoutRes() {
    }
}
