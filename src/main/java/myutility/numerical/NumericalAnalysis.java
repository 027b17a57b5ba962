package myutility.numerical;

public class NumericalAnalysis {
  public static float[] getSmoothData(float[] d, int w) { throw new UnsupportedOperationException("placeholder"); }
  public static void getDerivativeData(float[] x, float[] y, float[] dy) { throw new UnsupportedOperationException("placeholder"); }
  public static float splint(float[] xa, float[] ya, float[] y2a, float x) { throw new UnsupportedOperationException("placeholder"); }
}
