/*
 * Computes Bollinger bands over parallel high, low and close series. Each bar's weighted typical
 * price feeds two things: a sliding-window population standard deviation and a simple moving
 * average from SmaIndicator. The bands are that average plus and minus argStdVar deviations. Work
 * runs only over the length of the shortest input list, and any rejected input makes the method
 * return null rather than partial lines. The three resulting arrays are wrapped as TiLines keyed
 * against DateList through TiDataSource.
 */
package chart.indicator;

import app.indicator.data.BBTiData;
import chart.data2.TiLine;
import chart.key.BBLineKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bollinger bands built from the typical price. The lines are returned as upper band, middle SMA,
 * lower band.
 */
public class BollingerCalculator
{
    /**
     * 计算BB
     *
     * @return BBTiData
     * @Description: 创建布林带-下轨线-时间序列表(TiLineData)；
     * <p>
     * 创建布林带-中阳线-时间序列表(TiLineData)；
     * <p>
     * 创建布林带-上轨线-时间序列表(TiLineData)；
     */
    public static BBTiData calculateBB(List<Long> DateList, List<Double> argHighList, List<Double> argLowList, List<Double> argCloseList, int argPeriod, double argStdVar)
    {
        Double[] array_TP;
        Double[] array_SA;
        Double[] array_SD;
        Double[] array_Upper_BB;
        Double[] array_Lower_BB;

        int count = 0;
        int num = argCloseList.size();

        // Fewer closes than one window yields null; otherwise count starts at the close count and
        // then shrinks to the shortest of the three lists, so every index below it is readable in
        // all of them.
        if (num < argPeriod)
            return null;
        else
            count = num;

        //高低收数组的长度要保持一致
        if (argHighList.size() < count)
            count = argHighList.size();

        if (argLowList.size() < count)
            count = argLowList.size();

        // Rechecked after trimming, since a short high or low list can leave less than one full
        // window.
        if (count < argPeriod)
            return null;

        array_TP = new Double[count];
        array_SA = new Double[count];
        array_SD = new Double[count];
        array_Upper_BB = new Double[count];
        array_Lower_BB = new Double[count];

        // 填充第一个数组：典型价格数组：TP
        for (int i = 0; i < (count); ++i)
        {
            // Any null among the first count highs, lows or closes ends the calculation with null.
            if (argHighList.get(i) == null
                    || argCloseList.get(i) == null
                    || argLowList.get(i) == null)
                return null;
            // Typical price is (high + low + 2 × close) / 4, with each term scaled by 100000 and
            // truncated to a long first, so inputs are cut to five decimals before averaging; for
            // high 10.5, low 9.5 and close 10.2 the sum is 1050000 + 950000 + 2040000 = 4040000,
            // giving 10.1.
            array_TP[i] = ((long) (argHighList.get(i) * 100000.0)
                    + (long) (argLowList.get(i) * 100000.0)
                    + 2L * (long) (argCloseList.get(i) * 100000.0)) / 4.0 / 100000.0;
        }


        /***
         * 填充第二个数据：标准差数组：SD
         * 1、先计算第一个标准差；
         * 2、利用第一个计算第二个标准差；依次类推；
         * */
        int countSD = argPeriod - 1;
        // topNum holds the sum of squared typical prices and sum the plain sum over the current
        // window; both are rolled forward below instead of re-summing every window.
        double topNum = 0.0;
        double sum = 0.0;

        for (int i = 0; i < (argPeriod); ++i)
        {
            topNum += Math.pow(array_TP[i], 2);
            sum += array_TP[i];
        }

        // Population deviation from the window sums, sqrt((n·Σx² − (Σx)²) / n²); for n = 3 and
        // values 1, 2, 3 this is sqrt((42 − 36) / 9) ≈ 0.816. Entries before index argPeriod − 1
        // stay null.
        array_SD[countSD] = Math.pow((topNum * argPeriod - Math.pow(sum, 2)) / (Math.pow(argPeriod, 2)), 0.5);

        for (int i = argPeriod; i <= count - 1; ++i)
        {
            // Drops the value leaving the window and adds the one entering, keeping both sums over
            // exactly argPeriod bars ending at i.
            topNum = (topNum - Math.pow(array_TP[i - argPeriod], 2) + Math.pow(array_TP[i], 2));
            sum = (sum - array_TP[i - argPeriod] + array_TP[i]);
            array_SD[i] = Math.pow((topNum * argPeriod - Math.pow(sum, 2)) / (Math.pow(argPeriod, 2)), 0.5);
        }

        // 填充第三个数据：中阳线数组：array_SA
        boolean isSuccess = SmaIndicator.calcSMA(array_TP, array_SA, count, 0, argPeriod);
        if (!isSuccess)
            return null;

        // 找到第一个有值的中阳线值的位置
        int indexSA = -1;
        // Bands start at the first index where the middle average has a value; earlier entries of
        // both band arrays stay null.
        for (int i = 0; i < count; i++)
        {
            if (array_SA[i] != null)
            {
                indexSA = i;
                break;
            }
        }

        // 填充第四个数据：BB
        if (indexSA != -1)
        {
            for (int i = indexSA; i <= count - 1; ++i)
            {
                // Each band uses the deviation at the same index, so from indexSA onward array_SD
                // must already hold a value.
                array_Upper_BB[i] = array_SA[i] + array_SD[i] * argStdVar;
                array_Lower_BB[i] = array_SA[i] - array_SD[i] * argStdVar;
            }
        }

        // 从第一个有值的中阳线位置起，收盘价不能为空
        int indexClose = -1;
        // Scans again for the first middle value, then requires non-null closes from there to
        // count − 1, returning null otherwise.
        for (int i = 0; i < count; i++)
        {
            if (array_SA[i] != null)
            {
                indexClose = i;
                break;
            }
        }
        if (indexClose != -1)
        {
            for (int i = indexClose; i <= count - 1; ++i)
            {
                if (argCloseList.get(i) == null)
                    return null;
            }
        }
        //封装布林带组件所需参数对象
        ArrayList<Double> al_Lower_BB = new ArrayList<Double>(Arrays.asList(array_Lower_BB).subList(0, count));
        ArrayList<Double> al_SA = new ArrayList<Double>(Arrays.asList(array_SA).subList(0, count));
        ArrayList<Double> al_Upper_BB = new ArrayList<Double>(Arrays.asList(array_Upper_BB).subList(0, count));
        return new BBTiData(
                new TiLine(BBLineKey.Upper.INSTANCE, TiDataSource.createTiLineData(DateList, al_Upper_BB)),
                new TiLine(BBLineKey.Middle.INSTANCE, TiDataSource.createTiLineData(DateList, al_SA)),
                new TiLine(BBLineKey.Lower.INSTANCE, TiDataSource.createTiLineData(DateList, al_Lower_BB))
        );
    }

}
