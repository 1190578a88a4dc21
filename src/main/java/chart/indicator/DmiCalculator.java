/*
 * Computes the directional movement indicator from three parallel lists, LclList, HclList and
 * LcerList. Per-bar true range and up and down movement feed rolling window sums, which give +DI
 * and −DI, then DX, then ADX as a window average of DX, and optionally ADXR averaging two ADX
 * values. Each stage walks the series with period-length windows, leaving leading entries null
 * until enough data exists. Zero denominators carry the previous bar's value forward, so once a
 * line has its first value every later bar has one too. The arrays become TiLines keyed against
 * DateList.
 */
package chart.indicator;

import app.indicator.data.DmiTiData;
import chart.data2.TiLine;
import chart.key.DMILineKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DmiCalculator
{

    /**
     * Returns the largest of three values, checking v1, then v2, and falling back to v3.
     */
    private static double maxOf3(double v1, double v2, double v3) {
        if (v1 >= v2 && v1 >= v3)
            return v1;

        if (v2 >= v3 && v2 >= v1)
            return v2;

        return v3;

    }

    /**
     * 计算DMI
     *
     * @return DmiTiData
     * @Description: 创建DMI-+DI-时间序列表(TiLineData)；
     * <p>
     * 创建DMI--DI-时间序列表(TiLineData)；
     * <p>
     * 创建DMI-ADX-时间序列表(TiLineData)；
     * <p>
     * 创建DMI-ADXR-时间序列表(TiLineData)(仅在启用时)；
     */
    public static DmiTiData calculateDmi(List<Long> DateList, List<Double> LclList, List<Double> HclList, List<Double> LcerList, int param_adxperiods, boolean adxr_enabled)
    {
        int DMI_Precision = 1;  /*decimal precision*/
        Double[] array_plus;  //+DI
        Double[] array_minus; //-DI
        Double[] array_adxs;  //adx
        Double[] array_adxrs; //adxr

        Double[] array_trs;
        Double[] array_plusdms;
        Double[] array_minusdms;
        Double[] array_temptrs;
        Double[] array_tempplusdms;
        Double[] array_tempminusdms;
        Double[] array_tempdiffs;
        Double[] array_tempsums;
        Double[] array_tempdxs;

        int i;
        int k;
        int size = LclList.size();

        // An empty series or one shorter than the window returns null; a series exactly one window
        // long passes but yields only null entries, because the summing loop starts at index
        // param_adxperiods.
        if (size <= 0 || size < param_adxperiods)
            return null;

        int count = size;
        array_plus = new Double[count];
        array_minus = new Double[count];
        array_adxs = new Double[count];
        array_adxrs = new Double[count];

        array_trs = new Double[count];
        array_plusdms = new Double[count];
        array_minusdms = new Double[count];
        array_temptrs = new Double[count];
        array_tempplusdms = new Double[count];
        array_tempminusdms = new Double[count];
        array_tempdiffs = new Double[count];
        array_tempsums = new Double[count];
        array_tempdxs = new Double[count];

        for (i = 0; i < count; ++i)
        {
            /*init to null*/
            array_temptrs[i] = null;
            array_tempplusdms[i] = null;
            array_tempminusdms[i] = null;
            array_tempdiffs[i] = null;
            array_tempsums[i] = null;
            array_tempdxs[i] = null;
        }

        // 真实波幅(TR)与方向变动值(+DM、-DM)
        for (i = 1; i < count; ++i)
        {
            // True range is the largest of three values: HclList minus LcerList on this bar,
            // HclList minus the previous LclList, and the previous LclList minus LcerList.
            array_trs[i] = maxOf3(HclList.get(i) - LcerList.get(i),
                    HclList.get(i) - LclList.get(i - 1),
                    LclList.get(i - 1) - LcerList.get(i));

            // Up movement is the rise in HclList and down movement the fall in LcerList, each
            // floored at 0; both may be positive on the same bar.
            array_plusdms[i] = Math.max(HclList.get(i) - HclList.get(i - 1), 0.0);
            array_minusdms[i] = Math.max(LcerList.get(i - 1) - LcerList.get(i), 0.0);
        }

        // 按周期累加，计算+DI、-DI及DX
        for (i = param_adxperiods; i < count; ++i)
        {
            array_temptrs[i] = array_trs[i];
            array_tempplusdms[i] = array_plusdms[i];
            array_tempminusdms[i] = array_minusdms[i];

            for (k = 1; k < param_adxperiods; ++k)
            {
                array_temptrs[i] += array_trs[i - k];
                array_tempplusdms[i] += array_plusdms[i - k];
                array_tempminusdms[i] += array_minusdms[i - k];
            }

            // A zero range sum would divide by zero, so +DI and −DI repeat the previous bar's
            // values when both exist and otherwise stay null.
            if (array_temptrs[i] == null || array_temptrs[i] == 0)
            {
                if (array_plus[i - 1] != null && array_minus[i - 1] != null)
                {
                    array_plus[i] = array_plus[i - 1];
                    array_minus[i] = array_minus[i - 1];
                }
            } else
                {
                double temp = 0;

                // +DI is 100 × up-movement sum / range sum; for sums 3 and 12 this is 25. −DI does
                // the same with the down-movement sum.
                temp = (((array_tempplusdms[i] / array_temptrs[i]) * 100) / DMI_Precision);
                array_plus[i] = new Double(temp);

                temp = (((array_tempminusdms[i] / array_temptrs[i]) * 100) / DMI_Precision);
                array_minus[i] = new Double(temp);
            }

            if (array_plus[i] != null && array_minus[i] != null)
            {
                // DX is 100 × |+DI − −DI| / (+DI + −DI), so +DI 25 and −DI 15 give 25; a zero sum
                // repeats the previous DX if there is one.
                array_tempdiffs[i] = new Double(Math.abs(array_plus[i] - array_minus[i]));
                array_tempsums[i] = new Double(array_plus[i] + array_minus[i]);

                if (array_tempsums[i] == 0)
                {
                    if (array_tempdxs[i - 1] != null)
                    {
                        array_tempdxs[i] = array_tempdxs[i - 1];
                    }
                } else
                    {
                    double temp = 0;

                    temp = (array_tempdiffs[i] / array_tempsums[i]) * 100;

                    array_tempdxs[i] = new Double((temp / DMI_Precision));
                }
            }
        }

        // ADX starts param_adxperiods − 1 bars after the first DX, so each average covers a full
        // window of DX values, all non-null because DX carries forward once set.
        int index = -1;
        for (i = 0; i < count; i++)
        {
            if ((array_tempdxs[i]) != null)
            {
                index = i;
                break;
            }
        }
        if (index != -1)
        {
            for (i = index + param_adxperiods - 1; i < count; i++)
            {
                array_adxs[i] = array_tempdxs[i];
                for (k = 1; k < param_adxperiods; k++)
                {
                    array_adxs[i] += array_tempdxs[i - k];
                }

                {
                    // Divides the window sum by the period, a simple average with every DX in the
                    // window weighted equally.
                    array_adxs[i] = new Double(((array_adxs[i] / param_adxperiods / DMI_Precision)));
                }
            }
        }
        // ADXR is computed only when enabled; otherwise the fourth line passed to DmiTiData is
        // null.
        if (adxr_enabled)
        {
            index = -1;
            for (i = 0; i < count; i++)
            {
                if ((array_adxs[i]) != null)
                {
                    index = i;
                    break;
                }
            }
            if (index != -1)
            {
                for (i = index + param_adxperiods - 1; i < count; i++)
                {
                    // ADXR averages the current ADX with the one param_adxperiods − 1 bars
                    // earlier; starting the loop that far past the first ADX keeps both operands
                    // set, e.g. a 14-bar window pairs bar i with bar i − 13.
                    array_adxrs[i] = (array_adxs[i] + array_adxs[i - param_adxperiods + 1]) / 2;
                }
            }

        }

        //封装DMI组件所需参数对象
        ArrayList<Double> al_plus = new ArrayList<Double>(Arrays.asList(array_plus).subList(0, count));
        ArrayList<Double> al_minus = new ArrayList<Double>(Arrays.asList(array_minus).subList(0, count));
        ArrayList<Double> al_adxs = new ArrayList<Double>(Arrays.asList(array_adxs).subList(0, count));
        ArrayList<Double> al_adxrs = null;
        if (adxr_enabled)
        {
            al_adxrs = new ArrayList<Double>(Arrays.asList(array_adxrs).subList(0, count));
        }
        return new DmiTiData(
                new TiLine(DMILineKey.PositiveDi.INSTANCE, TiDataSource.createTiLineData(DateList, al_plus)),
                new TiLine(DMILineKey.NegativeDi.INSTANCE, TiDataSource.createTiLineData(DateList, al_minus)),
                new TiLine(DMILineKey.Adx.INSTANCE, TiDataSource.createTiLineData(DateList, al_adxs)),
                adxr_enabled ? new TiLine(DMILineKey.Adxr.INSTANCE, TiDataSource.createTiLineData(DateList, al_adxrs)) : null
        );
    }


}
