package myutility.numerical;

public class FPoly {
  public static float getYValue(float x, float[] a, int n) { throw new UnsupportedOperationException("placeholder"); }
}
