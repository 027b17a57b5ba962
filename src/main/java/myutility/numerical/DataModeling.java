package myutility.numerical;

/**
 * Least-squares fits: straight lines (fit, fitexy), linear fits on a polynomial basis (lfit),
 * Levenberg-Marquardt steps of a Gaussian fit (mrqmin) and a Gaussian fit of a histogram.
 */
public class DataModeling {
  /** lfit basis type: 1, x, ..., x^(a.length-1). */
  public static final int Polynomial = 0;

  private double chisq;        // chi-square of the latest lfit, or of mrqmin's accepted parameters
  private float alamda;        // lambda for the next mrqmin step; 0 when the fit is done
  private int steps;           // mrqmin steps since the fit started
  private double[][] alpha;    // mrqmin curvature matrix at the accepted parameters
  private double[] beta;       // mrqmin gradient vector at the accepted parameters
  private float[] binCenter, bin;

  /**
   * Line y = a + b*x; returns {a, b, siga, sigb, chi2, q}. With mwt the points are weighted by
   * 1/sig^2; without, q = 1 and the errors of a and b come from the scatter of the points.
   */
  public float[] fit(float[] x, float[] y, int ndata, float[] sig, boolean mwt) {
    double[] w = new double[ndata];
    for (int i=0; i<ndata; i++) w[i] = mwt ? 1/((double) sig[i]*sig[i]) : 1;
    float[] r = line(x, y, ndata, w);
    if (mwt) r[5] = gammq(0.5*(ndata - 2), 0.5*r[4]);
    else {
      float s = (float) Math.sqrt(r[4]/(ndata - 2));
      r[2] *= s;
      r[3] *= s;
    }
    return r;
  }

  /**
   * Line y = a + b*x with errors sigx, sigy in both coordinates (effective variance: each point
   * weighted by 1/(sigy^2 + b^2 sigx^2), refitted until b settles); same layout as fit.
   */
  public float[] fitexy(float[] x, float[] y, int ndata, float[] sigx, float[] sigy) {
    float[] r = fit(x, y, ndata, null, false);
    double[] w = new double[ndata];
    for (int it=0; it<100; it++) {
      float b = r[1];
      for (int i=0; i<ndata; i++) w[i] = 1/((double) sigy[i]*sigy[i] + (double) b*b*sigx[i]*sigx[i]);
      r = line(x, y, ndata, w);
      if (Math.abs(r[1] - b) <= 1e-6*Math.abs(b)) break;
    }
    r[5] = gammq(0.5*(ndata - 2), 0.5*r[4]);
    return r;
  }

  /** Weighted line fit: {a, b, siga, sigb, chi2, 1}. */
  private static float[] line(float[] x, float[] y, int n, double[] w) {
    double ss = 0, sx = 0, sy = 0, st2 = 0, b = 0, chi2 = 0;
    for (int i=0; i<n; i++) {
      ss += w[i];
      sx += w[i]*x[i];
      sy += w[i]*y[i];
    }
    for (int i=0; i<n; i++) {
      double t = x[i] - sx/ss;
      st2 += w[i]*t*t;
      b += w[i]*t*y[i];
    }
    b /= st2;
    double a = (sy - sx*b)/ss;
    for (int i=0; i<n; i++) {
      double d = y[i] - a - b*x[i];
      chi2 += w[i]*d*d;
    }
    return new float[] {(float) a, (float) b, (float) Math.sqrt((1 + sx*sx/(ss*st2))/ss),
                        (float) Math.sqrt(1/st2), (float) chi2, 1};
  }

  /** Q(a, x), the regularized upper incomplete gamma function (chi-square tail probability). */
  private static float gammq(double a, double x) {
    if (x <= 0 || a <= 0) return 1;
    double front = Math.exp(-x + a*Math.log(x) - gammln(a));
    if (x < a + 1) { // series for P = 1 - Q
      double ap = a, del = 1/a, sum = del;
      for (int n=0; n<1000 && Math.abs(del) > Math.abs(sum)*1e-12; n++) {
        del *= x/++ap;
        sum += del;
      }
      return (float) (1 - sum*front);
    }
    double b = x + 1 - a, c = 1e300, d = 1/b, h = d; // continued fraction (Lentz)
    for (int i=1; i<1000; i++) {
      double an = -i*(i - a);
      b += 2;
      d = an*d + b;
      if (Math.abs(d) < 1e-300) d = 1e-300;
      c = b + an/c;
      if (Math.abs(c) < 1e-300) c = 1e-300;
      d = 1/d;
      h *= d*c;
      if (Math.abs(d*c - 1) < 1e-12) break;
    }
    return (float) (front*h);
  }

  /** ln Gamma(x), Lanczos approximation. */
  private static double gammln(double x) {
    double[] cof = {76.18009172947146, -86.50532032941677, 24.01409824083091,
                    -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5};
    double ser = 1.000000000190015, y = x;
    for (int j=0; j<cof.length; j++) ser += cof[j]/++y;
    double t = x + 5.5;
    return (x + 0.5)*Math.log(t) - t + Math.log(2.5066282746310005*ser/x);
  }

  /**
   * General linear least squares of y on the basis of type (Polynomial: fp's 1, x, x^2, ...,
   * a.length functions). Coefficients with ia[k] false keep a[k]; sig null weights all points 1.
   * Returns the coefficients; getChiSquare() then gives the fit's chi-square.
   */
  public float[] lfit(float[] x, float[] y, float[] sig, float[] a, boolean[] ia, FPoly fp, int type) {
    int ma = a.length, mfit = 0;
    int[] free = new int[ma];
    for (int j=0; j<ma; j++) if (ia[j]) free[mfit++] = j;
    double[][] m = new double[mfit][mfit];
    double[] v = new double[mfit], p = new double[ma];
    for (int i=0; i<x.length; i++) {
      fp.basis(x[i], p);
      double w = sig == null ? 1 : 1/((double) sig[i]*sig[i]), yi = y[i];
      for (int j=0; j<ma; j++) if (!ia[j]) yi -= a[j]*p[j];
      for (int j=0; j<mfit; j++) {
        v[j] += w*yi*p[free[j]];
        for (int k=0; k<mfit; k++) m[j][k] += w*p[free[j]]*p[free[k]];
      }
    }
    double[] s = solve(m, v);
    float[] r = a.clone();
    for (int j=0; j<mfit; j++) r[free[j]] = (float) s[j];
    chisq = 0;
    for (int i=0; i<x.length; i++) {
      fp.basis(x[i], p);
      double w = sig == null ? 1 : 1/((double) sig[i]*sig[i]), d = y[i];
      for (int j=0; j<ma; j++) d -= r[j]*p[j];
      chisq += w*d*d;
    }
    return r;
  }

  /** Chi-square of the latest lfit. */
  public float getChiSquare() {
    return (float) chisq;
  }

  /**
   * One Levenberg-Marquardt step of fitting f to (x, y) with errors sig (null: all 1); alamda < 0
   * starts a fit at a. Returns the parameters: the trial ones when they lower chi-square, else a.
   */
  public float[] mrqmin(float[] x, float[] y, float[] sig, float[] a, float alamda, FGauss f) {
    int ma = a.length;
    if (alamda < 0) {
      alamda = 0.001f;
      steps = 0;
      alpha = new double[ma][ma];
      beta = new double[ma];
      chisq = mrqcof(x, y, sig, a, f, alpha, beta);
    }
    double[][] m = new double[ma][ma];
    for (int j=0; j<ma; j++)
      for (int k=0; k<ma; k++) m[j][k] = j == k ? alpha[j][k]*(1 + alamda) : alpha[j][k];
    double[] da = solve(m, beta.clone());
    float[] atry = new float[ma];
    for (int j=0; j<ma; j++) atry[j] = (float) (a[j] + da[j]);
    double[][] al = new double[ma][ma];
    double[] be = new double[ma];
    double c = mrqcof(x, y, sig, atry, f, al, be);
    float[] result = a;
    if (c < chisq) {
      // accepted; a fall below one part in 10^6 counts as chi-square no longer falling
      boolean settled = chisq - c <= 1e-6*chisq;
      chisq = c;
      alpha = al;
      beta = be;
      result = atry;
      alamda = settled ? 0 : alamda*0.1f;
    }
    else alamda *= 10;
    // a huge lambda means no step lowers chi-square any more (or it is not a number)
    if (alamda > 1e10f || ++steps >= 200) alamda = 0;
    this.alamda = alamda;
    return result;
  }

  /** Lambda for the next mrqmin call; 0 once the fit is done. */
  public float getAlamda() {
    return alamda;
  }

  /** Chi-square of f at a; fills the curvature matrix al and gradient vector be. */
  private static double mrqcof(float[] x, float[] y, float[] sig, float[] a, FGauss f, double[][] al, double[] be) {
    double[] dyda = new double[a.length];
    double chi = 0;
    for (int i=0; i<x.length; i++) {
      double dy = y[i] - f.value(x[i], a, dyda);
      double w = sig == null ? 1 : 1/((double) sig[i]*sig[i]);
      for (int j=0; j<a.length; j++) {
        be[j] += dy*dyda[j]*w;
        for (int k=0; k<a.length; k++) al[j][k] += dyda[j]*dyda[k]*w;
      }
      chi += dy*dy*w;
    }
    return chi;
  }

  /** Solves m s = v by Gaussian elimination with partial pivoting (m and v are overwritten). */
  private static double[] solve(double[][] m, double[] v) {
    int n = v.length;
    for (int c=0; c<n; c++) {
      int p = c;
      for (int r=c+1; r<n; r++) if (Math.abs(m[r][c]) > Math.abs(m[p][c])) p = r;
      double[] t = m[c]; m[c] = m[p]; m[p] = t;
      double tv = v[c]; v[c] = v[p]; v[p] = tv;
      for (int r=c+1; r<n; r++) {
        double g = m[r][c]/m[c][c];
        for (int k=c; k<n; k++) m[r][k] -= g*m[c][k];
        v[r] -= g*v[c];
      }
    }
    for (int c=n-1; c>=0; c--) {
      for (int k=c+1; k<n; k++) v[c] -= m[c][k]*v[k];
      v[c] /= m[c][c];
    }
    return v;
  }

  /**
   * Histogram of r in numBins equal bins over its range, and a Gaussian fitted to it; returns
   * {peak, mean, width} (FGauss parameters, width = sqrt2 * sigma). getBinCenter() and getBin()
   * then give the histogram.
   */
  public float[] histogramFitting(float[] r, int numBins) {
    binCenter = new float[numBins];
    bin = new float[numBins];
    DataConversion.getHistogramData(r, binCenter, bin);
    // start from the fullest bin and the data's standard deviation
    int top = 0;
    for (int i=1; i<numBins; i++) if (bin[i] > bin[top]) top = i;
    double mean = 0, ss = 0;
    for (int i=0; i<r.length; i++) mean += r[i]/(double) r.length;
    for (int i=0; i<r.length; i++) ss += (r[i] - mean)*(r[i] - mean);
    float[] a = {bin[top], binCenter[top], (float) Math.sqrt(2*ss/(r.length - 1))};
    FGauss f = new FGauss();
    float lambda = -1;
    do {
      a = mrqmin(binCenter, bin, null, a, lambda, f);
      lambda = getAlamda();
    } while (lambda != 0);
    a[2] = Math.abs(a[2]);
    return a;
  }

  /** Bin centres of the latest histogramFitting. */
  public float[] getBinCenter() {
    return binCenter;
  }

  /** Bin counts of the latest histogramFitting. */
  public float[] getBin() {
    return bin;
  }
}
