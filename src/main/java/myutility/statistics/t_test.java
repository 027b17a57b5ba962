/*
 * Computes Student t-tests on float samples and returns small result arrays, relying on Statistics
 * for means, variances, pooled variance and the betai function used for significance. The
 * two-sample variants return the difference of means, the significance, and a score equal to minus
 * the difference times the log of the significance; the one-sample variant returns only the mean
 * and the significance. The row helpers split one data row into replicate groups through
 * Statistics.getRepIndexedData and run a test on every pair of groups. The unequal-variance test
 * depends on the static Statistics.nonZeroDataNumber being read right after each meanExcludeZero
 * call.
 */
package myutility.statistics;

public class t_test {
    private static String[][] ttestName;

    /**
     * The per-group degree and mean arrays go to pooled_variance along with the samples and are
     * read back afterwards; the degrees of freedom of both groups are summed for the test.
     */
    public static float[] ttest(float[] treated, float[] control) {
        float[][] xx = new float[2][];
        xx[0] = treated;
        xx[1] = control;
        int[] wg_df = new int[xx.length];   // degree of freedom
        float[] wg_mean = new float[xx.length];
        float pooled_variance = Statistics.pooled_variance(xx,wg_df,wg_mean);
        int df_wg_total = 0;
        for (int i = 0; i < wg_df.length; i++) {
            df_wg_total += wg_df[i];
        }
        //normalize
        float t = (wg_mean[0] - wg_mean[1]) / (float) Math.sqrt(pooled_variance);
        // The betai argument df/(df+t²) is 1 at t=0 and falls toward 0 as |t| grows.
        float prob = Statistics.betai(0.5f * df_wg_total, 0.5f,
        	df_wg_total / (df_wg_total + t * t));
        float[] result = new float[3];
        result[0] = wg_mean[0] - wg_mean[1];
        result[1] = prob;
        // The score's sign follows the difference: a difference of 2 with significance 0.01 scores
        // -2·ln 0.01 ≈ 9.21, and a significance of 1 scores 0.
        result[2] = -result[0] * (float) Math.log(result[1]);

        return result;
    }

    /**
     * One-sample test of the mean against zero with n-1 degrees of freedom: mean 2, variance 4 and
     * n=16 give t = 2/0.5 = 4 with 15 degrees.
     */
    public static float[] ttest(float[] x) {
        int wg_df = x.length - 1;   // degree of freedom
        float mean = Statistics.mean(x);
        float variance = Statistics.var(x);
        //normalize
        float t = mean / (float) Math.sqrt(variance / x.length);
        float prob = Statistics.betai(0.5f * wg_df, 0.5f,
        	wg_df / (wg_df + t * t));
        float[] result = new float[2];
        result[0] = mean;
        result[1] = prob;

        return result;
    }

    /**
     * Same as the array version but built from summary statistics, with N1+N2-2 degrees of
     * freedom.
     */
    public static float[] ttest(float avg1, float std1, int N1, float avg2, float std2, int N2) {
        float pooled_variance = Statistics.pooled_variance(avg1, std1, N1, avg2, std2, N2);
        int df_wg_total = N1 + N2 - 2;
        //normalize
        float t = (avg1 - avg2) / (float) Math.sqrt(pooled_variance);
        float prob = Statistics.betai(0.5f * df_wg_total, 0.5f,
           	df_wg_total / (df_wg_total + t * t));
        float[] result = new float[3];
        result[0] = avg1 - avg2;
        result[1] = prob;
        result[2] = -result[0] * (float) Math.log(result[1]);
        return result;
    }

    /**
     * Unequal-variance test on the nonzero entries, using Welch-Satterthwaite degrees of freedom.
     * Variances 4 and 9 over counts 5 and 10 give 0.8+0.9 = 1.7 and df = 2.89/(0.64/4+0.81/9) =
     * 11.56.
     */
    public static float[] tutest(float[] x, float[] y) {
        float[] result = new float[3];
        float ave1 = Statistics.meanExcludeZero(x);
        // nonZeroDataNumber must be read here, before meanExcludeZero(y) runs and changes it.
        int x_df = Statistics.nonZeroDataNumber - 1;
        float var1 = Statistics.var_excludeZero(x);
        float ave2 = Statistics.meanExcludeZero(y);
        int y_df = Statistics.nonZeroDataNumber - 1;
        float var2 = Statistics.var_excludeZero(y);
        float dum = (var1 / (x_df + 1) + var2 / (y_df + 1));
        float df = dum * dum / (var1 * var1 / ((x_df + 1) * (x_df + 1)) / x_df + var2 * var2 / ((y_df + 1) * (y_df + 1)) / y_df);
        result[0] = (ave1 - ave2) / (float) Math.sqrt(dum);
        result[1] = Statistics.betai(0.5f * df, 0.5f,
                (df / (df + result[0] * result[0])));
        result[0] = ave1 - ave2;
        result[2] = -result[0] * (float) Math.log(result[1]);
        return result;
    }

    /**
     * Paired test on the per-index differences; unequal lengths return the neutral {0,1,1}.
     */
    public static float[] tptest(float[] x, float[] y) {
        float[] result = new float[3];
        if (x.length != y.length) {
            result[0] = 0;
            result[1] = 1;
            result[2] = 1;
            return result;
        }
        int df = x.length - 1;
        float cov = 0;
        float ave1 = Statistics.mean(x);
        float var1 = Statistics.var(x);
        float ave2 = Statistics.mean(y);
        float var2 = Statistics.var(y);
        for (int i = 0; i < x.length; i++) {
            cov += (x[i] - ave1) * (y[i] - ave2);
        }
        // Sample covariance divided by n-1, then reused as the variance of the mean difference,
        // (var1+var2-2cov)/n.
        cov /= df;
        cov = (var1 + var2 - 2 * cov) / x.length;

        // A nonpositive variance, as when x equals y, returns the neutral {0,1,1} instead of
        // dividing by it.
        if (cov > 0) {
            float sd = (float) Math.sqrt(cov);
            result[0] = (ave1 - ave2) / sd;
            result[1] = Statistics.betai(0.5f * df, 0.5f,
                    (df / (df + result[0] * result[0])));
            result[0] = ave1 - ave2;
            result[2] = -result[0] * (float) Math.log(result[1]);
        } else {
            result[0] = 0;
            result[1] = 1;
            result[2] = 1;
        }
        return result;
    }

    /**
     * Splits d into decomposedData by repIndex, which needs at least repIndex.length rows, then
     * tests each pair i<j. Three groups give results in the order (0,1), (0,2), (1,2).
     */
    public static float[][] rowData_t_test(float[] d, int[][] repIndex, float[][] decomposedData) {
        int n = repIndex.length;
        int size = n*(n-1)/2;
        Statistics.getRepIndexedData(d, repIndex, decomposedData);
        float[][] result = new float[size][];

        size = 0;
        for(int i=0; i< repIndex.length; i++){
            for(int j=i+1; j< repIndex.length; j++){
                result[size++] = t_test.ttest(decomposedData[i],decomposedData[j]);
            }
        }
        return result;
    }

    /**
     * Same pair order as rowData_t_test, using the paired test.
     */
    public static float[][] rowData_paired_t_test(float[] d, int[][] repIndex, float[][] decomposedData) {
        int n = repIndex.length;
        int size = n*(n-1)/2;
        Statistics.getRepIndexedData(d, repIndex, decomposedData);
        float[][] result = new float[size][];

        size = 0;
        for(int i=0; i< repIndex.length; i++){
            for(int j=i+1; j< repIndex.length; j++){
                result[size++] = t_test.tptest(decomposedData[i],decomposedData[j]);
            }
        }
        return result;
    }

    public static String[][] get_t_test_name() {
        return ttestName;
    }
}
