package normalization;

public class DataTransformation {
  public static void log2Intensity_LinearTransformation(float a, float b, float[] x, float[] y) { throw new UnsupportedOperationException("placeholder"); }
  public static void log2Intensity_QuardraticAdjustment(boolean fitPoly_with_x, float[] x, float[] y, float[] c) { throw new UnsupportedOperationException("placeholder"); }
  public static void log2Intensity_PolynormialAdjustment(boolean fitPoly_with_x, float[] x, float[] y, float[] c) { throw new UnsupportedOperationException("placeholder"); }
  public static void log2Intensity_PolynormialAdjustment_delta(boolean fitPoly_with_x, float[] x, float[] y,
      float[] lineX, float[] lineY, float[][] maData) { throw new UnsupportedOperationException("placeholder"); }
}
