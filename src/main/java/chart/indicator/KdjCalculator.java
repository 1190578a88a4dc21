/*
 * Computes the KDJ stochastic lines from parallel CList, HList and LList series. For each window
 * of N bars it finds the highest HList and lowest LList values and turns the window's last CList
 * value into a raw 0–100 position (RSV). RSV is smoothed into K with paramD, and K into D with
 * paramJ; J is 3K − 2D. Values are written at the window's last index, so the first N − 1 entries
 * of every line stay null.
 */
package chart.indicator;

import app.indicator.data.KdjTiData;
import chart.data2.TiLine;
import chart.key.KDJLineKey;

import java.util.ArrayList;
import java.util.List;

public class KdjCalculator
{
    /**
     * 计算KDJ
     *
     * @return KdjTiData
     * @Description: 创建指标对象K-时间序列表(TiLineData)；
     * <p>
     * 创建指标对象D-时间序列表(TiLineData)；
     * <p>
     * 创建指标对象J-时间序列表(TiLineData)；
     */
    public static KdjTiData calculateKdj(List<Long> DateList, List<Double> CList, List<Double> HList, List<Double> LList, int paramK, int paramD, int paramJ)
    {
        int size = 0, N = 0, i = 0, j = 0, k = 0;
        double max = 0, min = 0;
        Double MARKER;
        Double[] array_temp_rsv;
        Double[] array_MARKERA;
        Double[] array_MARKERB;
        Double[] array_MARKERC;

        // The window is at least 2 bars, which also keeps k − 1 from going below 0 on the first
        // pass, where the previous K and D are read.
        N = Math.max(2, paramK);
        size = CList.size();
        if (size <= 0)
            return null;

        array_temp_rsv = new Double[size];
        array_MARKERA = new Double[size];
        array_MARKERB = new Double[size];
        array_MARKERC = new Double[size];

        //calculate max and min
        k = N - 1;
        // Each pass covers bars i to i + N − 1; a series shorter than N skips the loop and returns
        // lines of nulls. A null CList value inside any window returns null.
        for (i = 0; i <= (size - N); ++i)
        {

            for (j = 0; j < N; ++j)
            {
                if (CList.get(i + j) == null)
                    return null;
                if (j == 0)
                {
                    max = HList.get(i + j);
                    min = LList.get(i + j);
                } else
                    {

                    if (HList.get(i + j) > max)
                        max = HList.get(i + j);
                    if (min > LList.get(i + j))
                        min = LList.get(i + j);
                }
            }

            // After the inner loop j equals N, so i + j − 1 is the window's last bar. RSV is 100 ×
            // (close − min) / (max − min), taken as 0 for a flat window or a close below min, then
            // clamped to 0–100.
            if (max != min && !(CList.get(i + j - 1) < min))
            {
                MARKER = (CList.get(i + j - 1) - min) * 100 / (max - min);

            } else
                MARKER = 0.0;
            if (MARKER > 100)
                MARKER = 100.0;
            if (MARKER < 0)
                MARKER = 0.0;

            // get rsv value
            array_temp_rsv[k] = MARKER;

            //K
            MARKER = array_MARKERA[k - 1];
            if (MARKER == null)
                MARKER = 50.0;
            // K = ((paramD − 1) × previous K + RSV) / paramD, seeded with 50; with paramD 3 and
            // RSV 80 the first K is (100 + 80) / 3 = 60.
            array_MARKERA[k] = ((MARKER * (paramD - 1)) + array_temp_rsv[k]) / paramD;

            //D
            MARKER = array_MARKERB[k - 1];
            if (MARKER == null)
                MARKER = 50.0;
            // D smooths K the same way with paramJ: for paramJ 3 and K 60, D is (100 + 60) / 3 ≈
            // 53.33, so J is 180 − 106.67 ≈ 73.33.
            array_MARKERB[k] = ((MARKER * (paramJ - 1)) + array_MARKERA[k]) / paramJ;

            //J
            array_MARKERC[k] = (3 * array_MARKERA[k] - 2 * array_MARKERB[k]);

            k++;
        }


        //封装KDJ组件所需参数对象
        ArrayList<Double> al_MARKERA = new ArrayList<Double>();
        ArrayList<Double> al_MARKERB = new ArrayList<Double>();
        ArrayList<Double> al_MARKERC = new ArrayList<Double>();

        // Copies all size entries, leading nulls included, so each line has one entry per input
        // bar.
        for (i = 0; i < size; ++i)
        {
            {
                al_MARKERA.add(array_MARKERA[i]);
                al_MARKERB.add(array_MARKERB[i]);
                al_MARKERC.add(array_MARKERC[i]);
            }
        }
        return new KdjTiData(
                new TiLine(KDJLineKey.K.INSTANCE, TiDataSource.createTiLineData(DateList, al_MARKERA)),
                new TiLine(KDJLineKey.D.INSTANCE, TiDataSource.createTiLineData(DateList, al_MARKERB)),
                new TiLine(KDJLineKey.J.INSTANCE, TiDataSource.createTiLineData(DateList, al_MARKERC))
        );
    }
}
