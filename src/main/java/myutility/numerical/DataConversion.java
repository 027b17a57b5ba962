package myutility.numerical;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Conversions of the program's data: file fields from a tokenizer, histograms, scales, M-A
 * values and small array operations.
 */
public class DataConversion {

  /**
   * The fields of a line whose tokenizer also returns the delimiters: the text between them, ""
   * for an empty field (two adjacent delimiters, or one at either end).
   */
  public static String[] convertStringTokebizerToArray(StringTokenizer tokenizer, String delimit) {
    ArrayList<String> fields = new ArrayList<String>();
    String field = "";
    while (tokenizer.hasMoreTokens()) {
      String t = tokenizer.nextToken();
      if (t.equals(delimit)) {
        fields.add(field);
        field = "";
      }
      else field = t;
    }
    fields.add(field);
    return fields.toArray(new String[0]);
  }

  /** {bin centres, counts} over about sqrt(n) equal bins (at least one) from min to max of d. */
  public static float[][] getHistogramData(float[] d) {
    int n = Math.max(1, (int) Math.round(Math.sqrt(d.length)));
    float[][] h = new float[2][n];
    getHistogramData(d, h[0], h[1]);
    return h;
  }

  /** Fills bin with the centres and histo with the counts of d over bin.length equal bins. */
  public static void getHistogramData(float[] d, float[] bin, float[] histo) {
    float[] s = d.length > 0 ? getScale(d) : new float[2];
    count(d, s[0], s[1], bin, histo);
  }

  /** Shared bins over all rows of x: row 0 the centres, row k+1 the counts of x[k]. */
  public static float[][] getMultiHistogramData(float[][] x) {
    float[] s = getScale(x);
    int len = 0;
    for (int k=0; k<x.length; k++) len = Math.max(len, x[k].length);
    if (len == 0) s = new float[2];
    int n = Math.max(1, (int) Math.round(Math.sqrt(len)));
    float[][] h = new float[x.length + 1][n];
    for (int k=0; k<x.length; k++) count(x[k], s[0], s[1], h[0], h[k + 1]);
    return h;
  }

  /** Centres and counts of d in bin.length equal bins over [min, max]; max goes to the last bin. */
  private static void count(float[] d, float min, float max, float[] bin, float[] histo) {
    int n = bin.length;
    float w = (max - min)/n;
    for (int i=0; i<n; i++) {
      bin[i] = min + (i + 0.5f)*w;
      histo[i] = 0;
    }
    for (int j=0; j<d.length; j++) {
      int i = w > 0 ? (int) ((d[j] - min)/w) : 0;
      histo[Math.min(i, n - 1)]++;
    }
  }

  /** {min, max} of d. */
  public static float[] getScale(float[] d) {
    float[] s = {Float.MAX_VALUE, -Float.MAX_VALUE};
    for (int i=0; i<d.length; i++) {
      s[0] = Math.min(s[0], d[i]);
      s[1] = Math.max(s[1], d[i]);
    }
    return s;
  }

  /** {min, max} over all rows of d. */
  public static float[] getScale(float[][] d) {
    float[] s = {Float.MAX_VALUE, -Float.MAX_VALUE};
    for (int k=0; k<d.length; k++) {
      float[] r = getScale(d[k]);
      s[0] = Math.min(s[0], r[0]);
      s[1] = Math.max(s[1], r[1]);
    }
    return s;
  }

  /** Multiplies the non-zero values of d by f, in place (0 stays the missing mark). */
  public static void scaling2D_exclude_zero(float[] d, float f) {
    for (int i=0; i<d.length; i++)
      if (d[i] != 0) d[i] *= f;
  }

  /** A new array: a followed by b. */
  public static float[] cascadeFloatArray(float[] a, float[] b) {
    float[] c = new float[a.length + b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  /** 2^v: a log2 value back to intensity. */
  public static float exp2Conversion(float v) {
    return (float) Math.pow(2, v);
  }

  /** {A, M} with A = (x+y)/2, M = y - x; pairs with x <= 0 or y <= 0 get A = M = 0. */
  public static float[][] MAConversion1(float[] x, float[] y) {
    float[][] ma = new float[2][x.length];
    for (int i=0; i<x.length; i++) {
      if (x[i] <= 0 || y[i] <= 0) continue;
      ma[0][i] = (x[i] + y[i])/2;
      ma[1][i] = y[i] - x[i];
    }
    return ma;
  }
}
