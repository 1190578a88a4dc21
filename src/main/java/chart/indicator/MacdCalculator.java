/*
 * Computes MACD from one price series by chaining EmaCalculator.calcEMA. Fast and slow EMAs run
 * over all bars, and their difference gives DIF. DEA is an EMA of DIF started one bar later, and
 * the histogram is DIF − DEA. Any failed EMA call returns null. The three arrays become TiLines
 * keyed against DateList, with leading nulls where a stage has not started.
 */
package chart.indicator;

import app.indicator.data.MacdTiData;
import chart.data2.TiLine;
import chart.key.MACDLineKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacdCalculator
{
    /**
     * 计算MACD
     *
     * @return MacdTiData
     * @Description: 1、创建指标计算需要的数据结构数组；
     * 2-1根据 calcEMA 计算fastEMA、slowEMA，并且计算DIF；
     * 2-2根据 calcEMA计算DEA
     * 2-3计算MACD柱
     * 3、分别创建DIF、DEA、MACD-时间序列表(TiLineData)；
     */
    public static MacdTiData calculateMacd(List<Long> DateList, List<Double> CList, int paramfast_ema_periods, int paramslow_ema_periods, int paramdea_periods)
    {
        int size = CList.size();
        if (size <= 0)
            return null;

        Double[] array_CLS;
        Double[] array_MACB;
        Double[] array_MACC;
        Double[] array_MACA;
        Double[] array_fastEMA;
        Double[] array_slowEMA;

        array_CLS = new Double[size];
        for (int i = 0; i < size; i++)
        {
            array_CLS[i] = CList.get(i);
        }

        array_MACA = new Double[size];
        array_MACB = new Double[size];
        array_MACC = new Double[size];
        array_fastEMA = new Double[size];
        array_slowEMA = new Double[size];

        boolean hasFastEma = EmaCalculator.calcEMA(array_CLS, array_fastEMA, size, 0, paramfast_ema_periods);
        boolean hasSlowEma = EmaCalculator.calcEMA(array_CLS, array_slowEMA, size, 0, paramslow_ema_periods);
        if (!hasFastEma || !hasSlowEma)
            return null;

        // DIF starts at index 1, leaving index 0 null, so the DEA run below must also start at 1
        // to avoid reading that null.
        for (int i = 1; i < size; i++)
        {
            //DIF差离值
            array_MACA[i] = array_fastEMA[i] - array_slowEMA[i];
        }

        //计算DEA
        if (1 <= size - 1)
        {
            if (!EmaCalculator.calcEMA(array_MACA, array_MACB, size, 1, paramdea_periods))
                return null;
        }

        // The histogram starts at 2: at index 1 DEA is seeded with DIF itself, so their difference
        // there would always be 0.
        for (int i = 2; i <= size - 1; i++)
        {
            //MACD
            array_MACC[i] = array_MACA[i] - array_MACB[i];
        }

        //封装MACD组件所需参数对象
        ArrayList<Double> al_MACA = new ArrayList<Double>(Arrays.asList(array_MACA));
        ArrayList<Double> al_MACB = new ArrayList<Double>(Arrays.asList(array_MACB));
        ArrayList<Double> al_MACC = new ArrayList<Double>(Arrays.asList(array_MACC));
        return new MacdTiData(
                new TiLine(MACDLineKey.Macd1.INSTANCE, TiDataSource.createTiLineData(DateList, al_MACA)),
                new TiLine(MACDLineKey.Macd2.INSTANCE, TiDataSource.createTiLineData(DateList, al_MACB)),
                new TiLine(MACDLineKey.Diff.INSTANCE, TiDataSource.createTiLineData(DateList, al_MACC))
        );
    }
}
