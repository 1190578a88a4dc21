/*
 * Groups named int constants for chart shapes and technical indicators. Each indicator has an info
 * and a title constant. The class holds no instance state and no logic. Because these fields are
 * static final ints set from literals, Java treats them as compile-time constants. Classes that
 * read them embed the values, so a changed value only reaches those classes once they are rebuilt.
 */
package chart.data2;

public final class ChartResIds {
	/**
	 * The constructor is public and empty, and an instance carries nothing, since every member is
	 * static.
	 */
	public ChartResIds() {
	}

	/**
	 * The four shape constants take consecutive values.
	 */
	public static final int com_talrotia_chart_shape_area = 2131821017;
	public static final int com_talrotia_chart_shape_bar = 2131821018;
	public static final int com_talrotia_chart_shape_candle_stick = 2131821019;
	public static final int com_talrotia_chart_shape_line = 2131821020;
	/**
	 * In every indicator pair the info value is one less than the title value, for example
	 * 2131821033 and 2131821034.
	 */
	public static final int com_talrotia_chart_ti_bb_info = 2131821033;
	public static final int com_talrotia_chart_ti_bb_title = 2131821034;
	public static final int com_talrotia_chart_ti_dmi_info = 2131821049;
	public static final int com_talrotia_chart_ti_dmi_title = 2131821050;
	public static final int com_talrotia_chart_ti_ema_info = 2131821051;
	public static final int com_talrotia_chart_ti_ema_title = 2131821052;
	public static final int com_talrotia_chart_ti_kdj_info = 2131821053;
	public static final int com_talrotia_chart_ti_kdj_title = 2131821054;
	public static final int com_talrotia_chart_ti_macd_info = 2131821055;
	public static final int com_talrotia_chart_ti_macd_title = 2131821056;
	public static final int com_talrotia_chart_ti_obv_info = 2131821057;
	public static final int com_talrotia_chart_ti_obv_title = 2131821058;
	public static final int com_talrotia_chart_ti_roc_info = 2131821059;
	public static final int com_talrotia_chart_ti_roc_title = 2131821060;
	public static final int com_talrotia_chart_ti_rsi_info = 2131821061;
	public static final int com_talrotia_chart_ti_rsi_title = 2131821062;
	public static final int com_talrotia_chart_ti_sar_info = 2131821063;
	public static final int com_talrotia_chart_ti_sar_title = 2131821064;
	/**
	 * The values do not form one continuous run. The jump from sar_title to sma_info is 47, so no
	 * constant can be reached by adding a fixed offset to another.
	 */
	public static final int com_talrotia_chart_ti_sma_info = 2131821111;
	public static final int com_talrotia_chart_ti_sma_title = 2131821112;
	public static final int com_talrotia_chart_ti_stc_info = 2131821113;
	public static final int com_talrotia_chart_ti_stc_title = 2131821114;
	public static final int com_talrotia_chart_ti_stcl_info = 2131821115;
	public static final int com_talrotia_chart_ti_stcl_title = 2131821116;
	public static final int com_talrotia_chart_ti_vol_info = 2131821117;
	public static final int com_talrotia_chart_ti_vol_title = 2131821118;
	public static final int com_talrotia_chart_ti_will_info = 2131821119;
	public static final int com_talrotia_chart_ti_will_title = 2131821120;
	public static final int com_talrotia_chart_ti_wma_info = 2131821121;
	public static final int com_talrotia_chart_ti_wma_title = 2131821122;
}
