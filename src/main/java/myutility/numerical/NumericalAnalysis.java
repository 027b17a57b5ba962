package myutility.numerical;

/**
 * Smoothing, numerical derivatives and cubic-spline interpolation of tabulated curves, used by
 * the local (M-A) adjustments.
 */
public class NumericalAnalysis {

  /** A new array: the moving average over a centred window of w points, shorter at the ends. */
  public static float[] getSmoothData(float[] d, int w) {
    float[] s = new float[d.length];
    for (int i=0; i<d.length; i++) {
      int lo = Math.max(0, i - w/2), hi = Math.min(d.length - 1, i + w/2);
      float sum = 0;
      for (int k=lo; k<=hi; k++) sum += d[k];
      s[i] = sum/(hi - lo + 1);
    }
    return s;
  }

  /**
   * dy[i] = dy/dx at x[i] for i < x.length (dy may be longer): central differences, one-sided at
   * the two ends.
   */
  public static void getDerivativeData(float[] x, float[] y, float[] dy) {
    int n = x.length;
    for (int i=0; i<n; i++) {
      int lo = Math.max(0, i - 1), hi = Math.min(n - 1, i + 1);
      dy[i] = (y[hi] - y[lo])/(x[hi] - x[lo]);
    }
  }

  /**
   * Cubic-spline value at x from the table xa (ascending), ya and its second derivatives y2a.
   * Beyond the table the end values are held, so far-off points stay finite.
   */
  public static float splint(float[] xa, float[] ya, float[] y2a, float x) {
    int lo = 0, hi = xa.length - 1;
    if (x <= xa[lo]) return ya[lo];
    if (x >= xa[hi]) return ya[hi];
    while (hi - lo > 1) {
      int k = (hi + lo)/2;
      if (xa[k] > x) hi = k;
      else lo = k;
    }
    float h = xa[hi] - xa[lo];
    float a = (xa[hi] - x)/h, b = (x - xa[lo])/h;
    return a*ya[lo] + b*ya[hi] + ((a*a*a - a)*y2a[lo] + (b*b*b - b)*y2a[hi])*h*h/6;
  }
}
