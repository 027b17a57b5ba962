package normalization;

import myutility.numerical.FPoly;

/**
 * The in-place regression adjustments of SVNormalization. Each point (x, y) keeps its sum x + y and
 * moves along the anti-diagonal: the fitted curve's point (xf, yf) with the same sum gives
 * d = (yf - xf)/2, and the point becomes (x + d, y - d), so the curve is carried onto y = x.
 * A point (0, 0), the missing mark, stays where it is.
 */
public class DataTransformation {

  /** Adjusts the points by the line y = a + b*x. */
  public static void log2Intensity_LinearTransformation(float a, float b, float[] x, float[] y){
    adjust(false, x, y, new float[]{a, b});
  }

  /** Adjusts by y = c0 + c1 x + c2 x^2, or x = c0 + c1 y + c2 y^2 when fitPoly_with_x. */
  public static void log2Intensity_QuardraticAdjustment(boolean fitPoly_with_x, float[] x, float[] y, float[] c){
    adjust(fitPoly_with_x, x, y, c);
  }

  /** Adjusts by the polynomial c of any degree (y of x, or x of y when fitPoly_with_x). */
  public static void log2Intensity_PolynormialAdjustment(boolean fitPoly_with_x, float[] x, float[] y, float[] c){
    adjust(fitPoly_with_x, x, y, c);
  }

  /**
   * Adjusts by the curve sampled at (lineX[k], lineY[k]), sums ascending along the samples. The
   * offset at a point's sum is interpolated between samples, the end samples held beyond them.
   * maData[0][i], maData[1][i] get the moved point's A = (x+y)/2 and M = y - x.
   */
  public static void log2Intensity_PolynormialAdjustment_delta(boolean fitPoly_with_x, float[] x, float[] y,
      float[] lineX, float[] lineY, float[][] maData){
    int last = lineX.length - 1;
    for (int i=0; i<x.length; i++){
      float s = x[i] + y[i];
      float d;
      if (s <= lineX[0] + lineY[0]) d = (lineY[0] - lineX[0])/2;
      else if (s >= lineX[last] + lineY[last]) d = (lineY[last] - lineX[last])/2;
      else {
        // lo, hi bracket s between two samples' sums
        int lo = 0, hi = last;
        while (hi - lo > 1){
          int mid = (lo + hi)/2;
          if (lineX[mid] + lineY[mid] <= s) lo = mid; else hi = mid;
        }
        float s0 = lineX[lo] + lineY[lo], s1 = lineX[hi] + lineY[hi];
        float d0 = (lineY[lo] - lineX[lo])/2, d1 = (lineY[hi] - lineX[hi])/2;
        d = (s1 > s0) ? d0 + (d1 - d0)*(s - s0)/(s1 - s0) : d0;
      }
      if (x[i] != 0 || y[i] != 0){
        x[i] += d;
        y[i] -= d;
      }
      maData[0][i] = (x[i] + y[i])/2;
      maData[1][i] = y[i] - x[i];
    }
  }

  // Moves each point by the polynomial curve c: v = sum c[k] u^k, u the independent variable (x, or
  // y when withX). The curve point with sum s solves u + v(u) = s, found by Newton's method from
  // u = s/2; a point with no such curve point stays where it is.
  private static void adjust(boolean withX, float[] x, float[] y, float[] c){
    int n = c.length;
    float[] dc = new float[n - 1];
    for (int k=1; k<n; k++) dc[k-1] = k * c[k];

    for (int i=0; i<x.length; i++){
      if (x[i] == 0 && y[i] == 0) continue;
      float s = x[i] + y[i];
      float u = s/2;
      for (int k=0; k<50; k++){
        float step = (u + FPoly.getYValue(u, c, n) - s) / (1 + FPoly.getYValue(u, dc, n - 1));
        u -= step;
        if (Math.abs(step) < 1e-5f) break;
      }
      if (!(Math.abs(u + FPoly.getYValue(u, c, n) - s) < 1e-3f)) continue;

      float xf = withX ? s - u : u;
      float d = (s - 2*xf)/2;   // (yf - xf)/2 with yf = s - xf
      x[i] += d;
      y[i] -= d;
    }
  }
}
