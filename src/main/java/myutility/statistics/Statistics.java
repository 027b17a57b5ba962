package myutility.statistics;

import java.util.ArrayList;
import java.util.Random;

public class Statistics {
  public static int nonZeroDataNumber;
  public static float mean(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float median(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float stdDev(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float var(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float minVal(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float maxVal(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float skewness(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float kurtosis(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float Anderson_Darling(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float meanExcludeZero(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float var_excludeZero(float[] d) { throw new UnsupportedOperationException("placeholder"); }
  public static float meanExcludeHigherZscoreData(float[] d, float z) { throw new UnsupportedOperationException("placeholder"); }
  public static float betai(float a, float b, float x) { throw new UnsupportedOperationException("placeholder"); }
  public static float erfcc(float x) { throw new UnsupportedOperationException("placeholder"); }
  public static float crank(float[] w) { throw new UnsupportedOperationException("placeholder"); }
  public static float pooled_variance(float[][] x, int[] wg_df, float[] wg_mean) { throw new UnsupportedOperationException("placeholder"); }
  public static float pooled_variance(float avg1, float std1, int N1, float avg2, float std2, int N2) { throw new UnsupportedOperationException("placeholder"); }
  public static float get_ttest_Beta(int df, float tailShare, float alpha, float sigma, float delta) { throw new UnsupportedOperationException("placeholder"); }
  public static void getRepIndexedData(float[] d, int[][] index, float[][] out) { throw new UnsupportedOperationException("placeholder"); }
  public static float[][] getRepIndexedData(float[] d, int[][] index) { throw new UnsupportedOperationException("placeholder"); }
  public static float[][] getCellLineIndexData(float[] data, int[][][] index) { throw new UnsupportedOperationException("placeholder"); }
  public static void Shuffle(int[] a, Random r, ArrayList scratch) { throw new UnsupportedOperationException("placeholder"); }
  public static void Shuffled_data(float[] d, float[] out, int[] idx) { throw new UnsupportedOperationException("placeholder"); }
  public static void Random_data(float[] d, float[] out, int[] idx) { throw new UnsupportedOperationException("placeholder"); }
  public static void Random_index(int[] idx, Random r) { throw new UnsupportedOperationException("placeholder"); }
}
