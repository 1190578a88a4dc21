/*
 * Computes up to four exponential moving averages over one price series. The list is copied into
 * an array once, and each enabled line runs calcEMA over the whole series from index 0 with its
 * own period. Enabled results are wrapped as TiLines keyed against DateList, and disabled ones
 * reach EmaTiData as null. MacdCalculator also calls calcEMA directly, once with start index 1.
 */
package chart.indicator;

import app.indicator.data.EmaTiData;
import chart.data2.TiLine;
import chart.key.EMALineKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmaCalculator
{
    /**
     * 量化指标-EMA数据
     *
     * @return EmaTiData
     * @Description: 1、先判断数据是否合法；
     * 2、如果合法，计算EMA;包括：第一个点的计算；第二个点到第N个点的计算；
     * 3、分别为每个启用的EMA创建指标所需的时间序列表(TiLineData)
     * 4、封装到指标数据对象里面-(最多支持4个EMA)
     */
    public static EmaTiData calculateEMA(
            List<Long> DateList, List<Double> LclList,
            int param_ema1periods, int param_ema2periods, int param_ema3periods, int param_ema4periods,
            boolean ema1_enabled, boolean ema2_enabled, boolean ema3_enabled, boolean ema4_enabled)
    {
        Double[] array_EMA1;
        Double[] array_EMA2;
        Double[] array_EMA3;
        Double[] array_EMA4;
        Double[] array_CLS;

        // An empty series returns null before any array is built.
        int count = LclList.size();
        if (count <= 0)
            return null;
        array_EMA1 = new Double[count];
        array_EMA2 = new Double[count];
        array_EMA3 = new Double[count];
        array_EMA4 = new Double[count];
        array_CLS = new Double[count];

        for (int i = 0; i < (count); i++)
        {
            array_CLS[i] = LclList.get(i);
        }

        // EMA1
        boolean b_ema1 = true;
        if (ema1_enabled)
        {
            b_ema1 = EmaCalculator.calcEMA(array_CLS, array_EMA1, count, 0, param_ema1periods);
        }

        // EMA2
        boolean b_ema2 = true;
        if (ema2_enabled)
        {
            b_ema2 = EmaCalculator.calcEMA(array_CLS, array_EMA2, count, 0, param_ema2periods);
        }

        // EMA3
        boolean b_ema3 = true;
        if (ema3_enabled)
        {
            b_ema3 = EmaCalculator.calcEMA(array_CLS, array_EMA3, count, 0, param_ema3periods);
        }

        // EMA4
        boolean b_ema4 = true;
        if (ema4_enabled)
        {
            b_ema4 = EmaCalculator.calcEMA(array_CLS, array_EMA4, count, 0, param_ema4periods);
        }

        //全部计算失败
        if (!b_ema1 && !b_ema2 && !b_ema3 && !b_ema4)
            return null;

        //封装EMA组件所需参数对象，未启用的EMA为null
        TiLine MARKER1 = null;
        // Each line is copied from its array only when enabled, so the TiLine slots for disabled
        // periods stay null.
        if (ema1_enabled)
        {
            ArrayList<Double> al_EMA1 = new ArrayList<Double>(Arrays.asList(array_EMA1).subList(0, count));

            MARKER1 = new TiLine(EMALineKey.Line1.INSTANCE, TiDataSource.createTiLineData(DateList, al_EMA1));
        }
        TiLine MARKER2 = null;
        if (ema2_enabled)
        {
            ArrayList<Double> al_EMA2 = new ArrayList<Double>(Arrays.asList(array_EMA2).subList(0, count));
            MARKER2 = new TiLine(EMALineKey.Line2.INSTANCE, TiDataSource.createTiLineData(DateList, al_EMA2));
        }
        TiLine MARKER3 = null;
        if (ema3_enabled)
        {
            ArrayList<Double> al_EMA3 = new ArrayList<Double>(Arrays.asList(array_EMA3).subList(0, count));
            MARKER3 = new TiLine(EMALineKey.Line3.INSTANCE, TiDataSource.createTiLineData(DateList, al_EMA3));
        }
        TiLine MARKER4 = null;
        if (ema4_enabled)
        {
            ArrayList<Double> al_EMA4 = new ArrayList<Double>(Arrays.asList(array_EMA4).subList(0, count));
            MARKER4 = new TiLine(EMALineKey.Line4.INSTANCE, TiDataSource.createTiLineData(DateList, al_EMA4));
        }

        return new EmaTiData(MARKER1, MARKER2, MARKER3, MARKER4);
    }

    /**
     * 计算EMA，参数不合法时返回false
     *
     * @param index ---数组的下标
     * @param size  ---数组的大小
     * @return boolean
     */
    public static boolean calcEMA(Double[] ClsArray, Double[] EMAArray, int size, int index, int period)
    {
        // Returns false for an empty array, a non-positive size, or a start index that is negative
        // or not below size; size must also not exceed the length of either array.
        if (ClsArray.length <= 0 || EMAArray.length <= 0)
            return false;

        if (size <= 0)
            return false;

        if (index < 0)
            return false;

        if (size - index <= 0)
            return false;

        int i = 0;
        int EMA_Precision = 1;
        double calc_value = 0;

        int nFirst = index;
        // period is held as a double, so 2 / (period + 1) is floating-point division; period 3
        // gives weight 0.5, period 9 gives 0.2.
        double sma = period;
        double weight = (2 / (sma + 1) / EMA_Precision);

        // Set first non-blank value
        calc_value = ClsArray[nFirst];
        EMAArray[nFirst] = ClsArray[nFirst++];

        // Calculate main EMA value
        for (i = nFirst; i < size; i++)
        {
            // Each step moves the running value toward the new input, ema += (x − ema) × weight;
            // with weight 0.5 and inputs 10 then 12 the results are 10 and 11.
            calc_value += (ClsArray[i] - calc_value) * weight;
            EMAArray[i] = calc_value;
        }

        return true;
    }
}
