package myutility.numerical;

/**
 * Splits a column of data into its groups by an index table, and puts the groups back.
 */
public class FactorAnalysis {

  /** out[i][j] = d[index[i][j]]: the values of group i. */
  public static void decompositionOneFactorData(float[] d, int[][] index, float[][] out) {
    for (int i=0; i<index.length; i++)
      for (int j=0; j<index[i].length; j++)
        out[i][j] = d[index[i][j]];
  }

  /** d[index[i][j]] = in[i][j]: writes the groups back to their places in d. */
  public static void assemblingOneFactorData(float[] d, int[][] index, float[][] in) {
    for (int i=0; i<index.length; i++)
      for (int j=0; j<index[i].length; j++)
        d[index[i][j]] = in[i][j];
  }

  /** A new column (length = largest index + 1) with the groups written back to their places. */
  public static float[] assembleBioRepData(float[][] in, int[][] index) {
    int max = -1;
    for (int i=0; i<index.length; i++)
      for (int j=0; j<index[i].length; j++)
        if (index[i][j] > max) max = index[i][j];
    float[] d = new float[max+1];
    assemblingOneFactorData(d, index, in);
    return d;
  }
}
