package myutility.statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Descriptive statistics, probability functions and replicate-group helpers on float arrays,
 * used by the statistics library and the normalization steps. All members are static.
 */
public class Statistics {
  /** Count of the values used by the last meanExcludeZero call. */
  public static int nonZeroDataNumber;

  /** Mean; 0 for an empty array (callers pass empty bins). */
  public static float mean(float[] d) {
    if (d.length == 0) return 0;
    double s = 0;
    for (int i=0; i<d.length; i++) s += d[i];
    return (float) (s/d.length);
  }

  /** Middle value of a sorted copy, the mean of the two middle ones for an even length. */
  public static float median(float[] d) {
    float[] s = d.clone();
    Arrays.sort(s);
    int n = s.length;
    return n%2 == 1 ? s[n/2] : (s[n/2-1] + s[n/2])/2;
  }

  /** Sample standard deviation (n-1). */
  public static float stdDev(float[] d) {
    return (float) Math.sqrt(var(d));
  }

  /** Sample variance (n-1); 0 for fewer than two values, so a single-value bin keeps its value. */
  public static float var(float[] d) {
    if (d.length < 2) return 0;
    float m = mean(d);
    double s = 0;
    for (int i=0; i<d.length; i++) s += (d[i]-m)*(d[i]-m);
    return (float) (s/(d.length-1));
  }

  public static float minVal(float[] d) {
    float m = d[0];
    for (int i=1; i<d.length; i++) if (d[i] < m) m = d[i];
    return m;
  }

  public static float maxVal(float[] d) {
    float m = d[0];
    for (int i=1; i<d.length; i++) if (d[i] > m) m = d[i];
    return m;
  }

  /** Mean of the cubed standardized values (sample sd). */
  public static float skewness(float[] d) {
    return standardizedMoment(d, 3);
  }

  /** Excess kurtosis: mean of the standardized values to the 4th power, minus 3. */
  public static float kurtosis(float[] d) {
    return standardizedMoment(d, 4) - 3;
  }

  private static float standardizedMoment(float[] d, int p) {
    float m = mean(d), s = stdDev(d);
    double sum = 0;
    for (int i=0; i<d.length; i++) sum += Math.pow((d[i]-m)/s, p);
    return (float) (sum/d.length);
  }

  /** Anderson-Darling A^2 of the data against a normal with the sample mean and sd. */
  public static float Anderson_Darling(float[] d) {
    float m = mean(d), s = stdDev(d);
    float[] y = d.clone();
    Arrays.sort(y);
    int n = y.length;
    double sum = 0;
    for (int i=0; i<n; i++){
      double lo = 0.5*erfcc((float) (-(y[i]-m)/s/Math.sqrt(2)));
      double hi = 0.5*erfcc((float) (-(y[n-1-i]-m)/s/Math.sqrt(2)));
      sum += (2*i+1)*(Math.log(lo) + Math.log(1-hi));
    }
    return (float) (-n - sum/n);
  }

  /** Mean of the non-zero values (0 if none); nonZeroDataNumber is set to their count. */
  public static float meanExcludeZero(float[] d) {
    return mean(nonZero(d));
  }

  /** Sample variance of the non-zero values. */
  public static float var_excludeZero(float[] d) {
    return var(nonZero(d));
  }

  private static float[] nonZero(float[] d) {
    int n = 0;
    for (int i=0; i<d.length; i++) if (d[i] != 0) n++;
    float[] v = new float[n];
    n = 0;
    for (int i=0; i<d.length; i++) if (d[i] != 0) v[n++] = d[i];
    nonZeroDataNumber = n;
    return v;
  }

  /** Mean of the values within z standard deviations of the mean. */
  public static float meanExcludeHigherZscoreData(float[] d, float z) {
    float m = mean(d), s = stdDev(d);
    double sum = 0;
    int n = 0;
    for (int i=0; i<d.length; i++){
      if (Math.abs(d[i]-m) <= z*s){
        sum += d[i];
        n++;
      }
    }
    return n == 0 ? 0 : (float) (sum/n);
  }

  /** Regularized incomplete beta function I_x(a, b). */
  public static float betai(float a, float b, float x) {
    return (float) ibeta(a, b, x);
  }

  private static double ibeta(double a, double b, double x) {
    if (x <= 0) return 0;
    if (x >= 1) return 1;
    double bt = Math.exp(gammln(a+b) - gammln(a) - gammln(b) + a*Math.log(x) + b*Math.log(1-x));
    if (x < (a+1)/(a+b+2)) return bt*betacf(a, b, x)/a;
    return 1 - bt*betacf(b, a, 1-x)/b;
  }

  /** Continued fraction of the incomplete beta function (modified Lentz). */
  private static double betacf(double a, double b, double x) {
    double tiny = 1e-300;
    double c = 1, d = 1 - (a+b)*x/(a+1);
    if (Math.abs(d) < tiny) d = tiny;
    d = 1/d;
    double h = d;
    for (int m=1; m<=300; m++){
      int m2 = 2*m;
      double aa = m*(b-m)*x/((a+m2-1)*(a+m2));
      d = 1 + aa*d; if (Math.abs(d) < tiny) d = tiny;
      c = 1 + aa/c; if (Math.abs(c) < tiny) c = tiny;
      d = 1/d;
      h *= d*c;
      aa = -(a+m)*(a+b+m)*x/((a+m2)*(a+m2+1));
      d = 1 + aa*d; if (Math.abs(d) < tiny) d = tiny;
      c = 1 + aa/c; if (Math.abs(c) < tiny) c = tiny;
      d = 1/d;
      double del = d*c;
      h *= del;
      if (Math.abs(del-1) < 1e-12) break;
    }
    return h;
  }

  /** ln Gamma(x), Lanczos approximation. */
  private static double gammln(double x) {
    double[] cof = {76.18009172947146, -86.50532032941677, 24.01409824083091,
        -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5};
    double tmp = x + 5.5;
    tmp -= (x+0.5)*Math.log(tmp);
    double ser = 1.000000000190015, y = x;
    for (int j=0; j<6; j++) ser += cof[j]/++y;
    return -tmp + Math.log(2.5066282746310005*ser/x);
  }

  /** Complementary error function (Chebyshev fit, relative error below 1.2e-7). */
  public static float erfcc(float x) {
    double z = Math.abs(x);
    double t = 1/(1+0.5*z);
    double ans = t*Math.exp(-z*z-1.26551223+t*(1.00002368+t*(0.37409196+t*(0.09678418+
        t*(-0.18628806+t*(0.27886807+t*(-1.13520398+t*(1.48851587+
        t*(-0.82215223+t*0.17087277)))))))));
    return (float) (x >= 0 ? ans : 2-ans);
  }

  /**
   * Replaces w, sorted ascending, by its ranks 1..n, tied values getting their mean rank.
   * Returns the sum of t^3 - t over the groups of t tied values (0 without ties).
   */
  public static float crank(float[] w) {
    int n = w.length, j = 0;
    float s = 0;
    while (j < n){
      int jt = j+1;
      while (jt < n && w[jt] == w[j]) jt++;
      float rank = 0.5f*(j+1+jt);
      for (int k=j; k<jt; k++) w[k] = rank;
      float t = jt-j;
      s += t*t*t - t;
      j = jt;
    }
    return s;
  }

  /**
   * Fills wg_mean[i] with the mean of group x[i] and wg_df[i] with n_i - 1, and returns the
   * variance of a difference of two group means: s_p^2 * (2/k) * sum(1/n_i), where s_p^2 is the
   * pooled within-group variance sum((n_i-1) s_i^2) / sum(n_i-1) over the k groups. For two
   * groups this is s_p^2 * (1/n1 + 1/n2), so t_test.ttest, dividing the mean difference by its
   * root with n1+n2-2 degrees of freedom, is Student's t-test; Signal_to_Noise_Analysis takes
   * the root as its noise.
   */
  public static float pooled_variance(float[][] x, int[] wg_df, float[] wg_mean) {
    double ss = 0, inv = 0;
    int df = 0;
    for (int i=0; i<x.length; i++){
      wg_mean[i] = mean(x[i]);
      wg_df[i] = x[i].length - 1;
      df += wg_df[i];
      inv += 1.0/x[i].length;
      for (int j=0; j<x[i].length; j++) ss += (x[i][j]-wg_mean[i])*(x[i][j]-wg_mean[i]);
    }
    return (float) (ss/df*2/x.length*inv);
  }

  /** The same from summary values: s_p^2 * (1/N1 + 1/N2). */
  public static float pooled_variance(float avg1, float std1, int N1, float avg2, float std2, int N2) {
    float sp2 = ((N1-1)*std1*std1 + (N2-1)*std2*std2)/(N1+N2-2);
    return sp2*(1f/N1 + 1f/N2);
  }

  /**
   * Type II error of a t-test with df degrees of freedom: the chance that a Student t lies below
   * t_crit - delta/sigma, where t_crit leaves tailShare*alpha in the upper tail.
   */
  public static float get_ttest_Beta(int df, float tailShare, float alpha, float sigma, float delta) {
    double target = 1 - (double)tailShare*alpha, lo = -1e4, hi = 1e4;
    for (int i=0; i<100; i++){
      double mid = (lo+hi)/2;
      if (tCdf(mid, df) < target) lo = mid; else hi = mid;
    }
    return (float) tCdf((lo+hi)/2 - delta/sigma, df);
  }

  /** P(T <= t) for a Student t with df degrees of freedom. */
  private static double tCdf(double t, int df) {
    double tail = 0.5*ibeta(0.5*df, 0.5, df/(df+t*t));
    return t > 0 ? 1-tail : tail;
  }

  /** out[i][j] = d[index[i][j]]; out has the shape of index. */
  public static void getRepIndexedData(float[] d, int[][] index, float[][] out) {
    for (int i=0; i<index.length; i++)
      for (int j=0; j<index[i].length; j++)
        out[i][j] = d[index[i][j]];
  }

  /** A new array with out[i][j] = d[index[i][j]]. */
  public static float[][] getRepIndexedData(float[] d, int[][] index) {
    float[][] out = new float[index.length][];
    for (int i=0; i<index.length; i++) out[i] = new float[index[i].length];
    getRepIndexedData(d, index, out);
    return out;
  }

  /** result[t][c] = mean of data[index[t][c][k]] over k. */
  public static float[][] getCellLineIndexData(float[] data, int[][][] index) {
    float[][] r = new float[index.length][];
    for (int t=0; t<index.length; t++){
      r[t] = new float[index[t].length];
      for (int c=0; c<index[t].length; c++){
        float s = 0;
        for (int k=0; k<index[t][c].length; k++) s += data[index[t][c][k]];
        r[t][c] = s/index[t][c].length;
      }
    }
    return r;
  }

  /** Random permutation of a in place (Fisher-Yates); scratch is not needed. */
  public static void Shuffle(int[] a, Random r, ArrayList scratch) {
    for (int i=a.length-1; i>0; i--){
      int j = r.nextInt(i+1);
      int t = a[i]; a[i] = a[j]; a[j] = t;
    }
  }

  /** out[k] = d[idx[k]]. */
  public static void Shuffled_data(float[] d, float[] out, int[] idx) {
    for (int k=0; k<idx.length; k++) out[k] = d[idx[k]];
  }

  /** out[k] = d[idx[k]]. */
  public static void Random_data(float[] d, float[] out, int[] idx) {
    Shuffled_data(d, out, idx);
  }

  /** idx[k] drawn from 0..idx.length-1 with replacement (bootstrap). */
  public static void Random_index(int[] idx, Random r) {
    for (int k=0; k<idx.length; k++) idx[k] = r.nextInt(idx.length);
  }
}
