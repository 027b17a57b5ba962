package myutility.numerical;

public class DataModeling {
  public static final int Polynomial = 0;
  public float[] fit(float[] x, float[] y, int ndata, float[] sig, boolean mwt) { throw new UnsupportedOperationException("placeholder"); }
  public float[] fitexy(float[] x, float[] y, int ndata, float[] sigx, float[] sigy) { throw new UnsupportedOperationException("placeholder"); }
  public float[] lfit(float[] x, float[] y, float[] sig, float[] a, boolean[] ia, FPoly fp, int type) { throw new UnsupportedOperationException("placeholder"); }
  public float getChiSquare() { throw new UnsupportedOperationException("placeholder"); }
  public float[] mrqmin(float[] x, float[] y, float[] sig, float[] a, float alamda, FGauss f) { throw new UnsupportedOperationException("placeholder"); }
  public float getAlamda() { throw new UnsupportedOperationException("placeholder"); }
  public float[] histogramFitting(float[] r, int numBins) { throw new UnsupportedOperationException("placeholder"); }
  public float[] getBinCenter() { throw new UnsupportedOperationException("placeholder"); }
  public float[] getBin() { throw new UnsupportedOperationException("placeholder"); }
}
