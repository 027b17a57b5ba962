package myutility.numerical;

import java.util.StringTokenizer;

public class DataConversion {
  public static String[] convertStringTokebizerToArray(StringTokenizer tokenizer, String delimit) { throw new UnsupportedOperationException("placeholder"); }
  public static float[][] getHistogramData(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static void getHistogramData(float[] d, float[] bin, float[] histo) { throw new UnsupportedOperationException("placeholder"); }
  public static float[][] getMultiHistogramData(float[][] x) { throw new UnsupportedOperationException("placeholder"); }
  public static float[] getScale(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float[] getScale(float[][] d) { throw new UnsupportedOperationException("placeholder"); }
  public static void scaling2D_exclude_zero(float[] d, float f) { throw new UnsupportedOperationException("placeholder"); }
  public static float[] cascadeFloatArray(float[] a, float[] b) { throw new UnsupportedOperationException("placeholder"); }
  public static float exp2Conversion(float v) { throw new UnsupportedOperationException("placeholder"); }
  public static float[][] MAConversion1(float[] x, float[] y) { throw new UnsupportedOperationException("placeholder"); }
}
