package myutility.numerical;

public class FGauss {
  public static float getFGaussValue(float x, float[] a, int n) { throw new UnsupportedOperationException("placeholder"); }
}
