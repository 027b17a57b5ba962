package myutility.numerical;

public class FactorAnalysis {
  public static void decompositionOneFactorData(float[] d, int[][] index, float[][] out) { throw new UnsupportedOperationException("placeholder"); }
  public static void assemblingOneFactorData(float[] d, int[][] index, float[][] in) { throw new UnsupportedOperationException("placeholder"); }
  public static float[] assembleBioRepData(float[][] in, int[][] index) { throw new UnsupportedOperationException("placeholder"); }
}
