package myutility.numerical;

/**
 * A sum of Gaussian peaks a[3k]*exp(-((x-a[3k+1])/a[3k+2])^2): height, centre and width
 * (width = sqrt2 * sigma). DataModeling.mrqmin gets its value and derivatives here.
 */
public class FGauss {

  /** The sum of the peaks given by the first n parameters. */
  public static float getFGaussValue(float x, float[] a, int n) {
    float y = 0;
    for (int k=0; k+2<n; k+=3) {
      float arg = (x - a[k+1])/a[k+2];
      y += a[k]*(float)Math.exp(-arg*arg);
    }
    return y;
  }

  /** The value at x over all parameters of a; dyda receives the derivative by each parameter. */
  double value(float x, float[] a, double[] dyda) {
    double y = 0;
    for (int k=0; k+2<a.length; k+=3) {
      double arg = (x - a[k+1])/(double)a[k+2];
      double ex = Math.exp(-arg*arg);
      double fac = a[k]*ex*2*arg;
      y += a[k]*ex;
      dyda[k] = ex;
      dyda[k+1] = fac/a[k+2];
      dyda[k+2] = fac*arg/a[k+2];
    }
    return y;
  }
}
