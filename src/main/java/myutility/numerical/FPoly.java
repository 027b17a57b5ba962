package myutility.numerical;

/**
 * The polynomial a[0] + a[1]*x + a[2]*x^2 + ...: its value, and its basis functions for
 * DataModeling.lfit.
 */
public class FPoly {

  /** Sum of a[k]*x^k for k < n. */
  public static float getYValue(float x, float[] a, int n) {
    float y = 0, p = 1;
    for (int k=0; k<n; k++) {
      y += a[k]*p;
      p *= x;
    }
    return y;
  }

  /** Fills p with the basis functions 1, x, x^2, ... at x. */
  void basis(float x, double[] p) {
    double v = 1;
    for (int k=0; k<p.length; k++) {
      p[k] = v;
      v *= x;
    }
  }
}
