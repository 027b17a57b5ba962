/*
 * Runs jobs L1 to L5 of the statistics library, plus checks on ties, zeros and formula values,
 * against expected values worked out in advance. Each test calls the static entry points of
 * Correlation, t_test, Signal_to_Noise_Analysis, Simulation, Statistics and StatisticsAnalysis
 * directly and compares results within a stated tolerance. Tests share only the X and Y constants.
 * The bootstrap test writes the static Signal_to_Noise_Analysis.pvalue field first, and L5
 * redirects System.out to capture the printed report.
 */
package myutility.statistics;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

/** Jobs L1-L5 of the statistics library, called the way a library user calls them. */
public class StatisticsLibraryTest {
  /**
   * X and Y are reused by zerosAreMissingValues, which inserts zeros into copies of them and
   * expects the same tutest result.
   */
  private static final float[] X = {1, 2, 3, 4, 5}, Y = {3, 4, 5, 6, 7.5f};

  @Test public void L1_pearsonAndSpearman() {
    float[] p = Correlation.pearsn(new float[]{1, 2, 3, 4, 5, 6}, new float[]{2, 1, 4, 3, 7, 8});
    assertEquals(0.9015, p[0], 1e-3);
    assertEquals(0.0141, p[1], 1e-3);
    float[] s = Correlation.spear(new float[]{1, 2, 3, 4, 5, 6}, new float[]{2, 1, 4, 3, 7, 8});
    assertEquals(4, s[0], 1e-6);
    assertEquals(-1.98, s[1], 0.01);               // z of d, and its p-value
    assertEquals(0.047, s[2], 0.001);
    assertEquals(0.8857, s[3], 1e-3);
    assertEquals(0.0188, s[4], 1e-3);
  }

  @Test public void L2_tTests() {
    float[] r = t_test.ttest(X, Y);
    // -2.1 is mean(X) - mean(Y) = 3 - 5.1.
    assertEquals(-2.1, r[0], 1e-5);
    assertEquals(0.0814, r[1], 5e-4);
    assertEquals(0.0817, t_test.tutest(X, Y)[1], 5e-4);
    assertEquals(3.0e-5, t_test.tptest(X, Y)[1], 1e-6);
    float[] d = {1, 2, 3, 4, 5, 3, 4, 5, 6, 7.5f, 9, 8, 10};
    // d[0..4] is X and d[5..9] is Y, so the first of the three group-pair rows must match ttest(X,
    // Y) above.
    float[][] rows = t_test.rowData_t_test(d, new int[][]{{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12}},
        new float[][]{new float[5], new float[5], new float[3]});
    assertEquals(3, rows.length);
    assertEquals(0.0814, rows[0][1], 5e-4);
  }

  @Test public void L3_signalToNoise() {
    float[] col = {1, 1.2f, 0.9f, 1.1f, 2, 2.3f, 1.8f, 2.1f, 1.5f, 1.4f, 1.6f, 1.5f};
    int[][] groups = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}};
    float[] r = Signal_to_Noise_Analysis.profile_max_signal_to_pooled_within_variance_analysis(col, groups, true, new float[3][4]);
    assertEquals(1.0, r[0], 1e-5);                 // range of the group means 1.05, 2.05, 1.5
    // r[2] is asserted to be the ratio r[0] / r[1].
    assertEquals(r[0] / r[1], r[2], 1e-4);
    assertTrue(r[3] > 0 && r[3] < 1 && r[4] >= 0 && r[4] <= 1);
    // The static array is replaced before the bootstrap calls, and its length equals the 100
    // rounds passed to both of them.
    Signal_to_Noise_Analysis.pvalue = new float[100];
    // Seeded Random objects keep the resampling repeatable, but only the [0, 1] range of each
    // result is asserted.
    float f = Signal_to_Noise_Analysis.rowData_SNR_bootstrapping_shuffle(col, new float[12], groups, new int[12], 100,
        new Random(1), new float[10], new float[10], true, new float[3][4], new ArrayList());
    float g = Signal_to_Noise_Analysis.profile_SNR_bootstrapping(col, new float[12], groups, new int[12], 100,
        new Random(2), new float[10], new float[10], true, new float[3][4]);
    assertTrue(f >= 0 && f <= 1 && g >= 0 && g <= 1);
  }

  /**
   * The 20000 ms timeout fails the test instead of letting it hang.
   */
  @Test(timeout = 20000) public void L4_simulation() {
    float[] d = new float[20];
    Simulation.avg_std_reserved_normalDeviates(d, new Random(3), 5, 2);
    assertEquals(5, Statistics.mean(d), 0.05);
    assertEquals(2, Statistics.stdDev(d), 0.05);
    // a short array or group with a wide spread ends within 1% of that spread
    d = new float[3];
    Simulation.avg_std_reserved_normalDeviates(d, new Random(4), 0, 20000);
    assertEquals(20000, Statistics.stdDev(d), 200);
    // The expected 20033 and 19950 are the input group's own mean and sample sd: (100 + 20000 +
    // 40000) / 3 = 20033.3, and the squared deviations sum to about 7.96e8, and 7.96e8 / 2 has
    // root about 19950.
    float[] wide = Simulation.avg_std_reserved_normalDeviates(new float[]{100, 20000, 40000}, new int[][]{{0, 1, 2}});
    assertEquals(20033, Statistics.mean(wide), 200);
    assertEquals(19950, Statistics.stdDev(wide), 200);
    // Zeros sit at indices 1 and 7; the loop requires non-zero inputs unchanged and every zero
    // replaced by a non-zero value.
    float[] z = {1, 0, 1.2f, 1.1f, 0.9f, 5, 5.2f, 0, 4.8f, 5.1f};
    float[] out = Simulation.normalDeviatesReplaceZero(z, new int[][]{{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}}, new float[2][5]);
    for (int i = 0; i < z.length; i++) {
      if (z[i] != 0) assertEquals(z[i], out[i], 0);
      else assertNotEquals(0, out[i], 0);
    }
  }

  @Test public void L5_reports() {
    // The finally block restores the real System.out even when a call throws, so later tests still
    // print normally.
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf));
    try {
      StatisticsAnalysis sa = new StatisticsAnalysis(new float[]{1, 2, 3, 4, 5, 6}, new float[]{2, 1, 4, 3, 7, 8});
      // For 1..9, 20 the mean is 65 / 10 = 6.5 and the median is (5 + 6) / 2 = 5.5, matching the
      // expected lines.
      sa.momentsOfDistribution(new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 20}, true);
      sa.pearsonLinearCorrelation();
    } finally {
      System.setOut(old);
    }
    String s = buf.toString();
    for (String line : new String[]{"mean value is 6.500", "median value is 5.500", "stdDev value is 5.401",
        "skewness value is 1.371", "kurtosis value is 1.088", "Anderson Darling value is 0.670",
        "Pearson's r value is 0.901", "same variance", "different variance", "paired samples"})
      assertTrue(line, s.contains(line));
  }

  @Test public void tiesGetTheirMeanRank() {
    // ranks 1, 2.5, 2.5, 4, 5 against 1, 3, 2, 4.5, 4.5: Pearson r of the ranks is 18/19
    float[] s = Correlation.spear(new float[]{1, 2, 2, 3, 4}, new float[]{1, 3, 2, 4, 4});
    assertEquals(18f / 19, s[3], 1e-5);
    // cells are averaged: rows (3, 2, 3) and (1, 2, 3) are uncorrelated
    float[] r = Correlation.profile_intraCorrelation(new float[]{1, 5, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3},
        new int[][][]{{{0, 1}, {2, 3}, {4, 5}}, {{6, 7}, {8, 9}, {10, 11}}});
    assertEquals(0, r[2], 1e-6);
  }

  @Test public void zerosAreMissingValues() {
    // Dropping the zeros leaves exactly X and Y, so both calls must return equal arrays.
    assertArrayEquals(t_test.tutest(X, Y), t_test.tutest(new float[]{1, 0, 2, 3, 4, 5}, new float[]{3, 4, 0, 0, 5, 6, 7.5f}), 1e-6f);
    // a group with one non-zero value zeroes every average
    float[] avg = Signal_to_Noise_Analysis.profileWithinGroupAverage(new float[]{2, 4, 0, 5, 0, 7},
        new int[][]{{0, 1, 2}, {3, 4, 5}}, new float[2][3]);
    // The non-zero means are (2 + 4) / 2 = 3 and (5 + 7) / 2 = 6.
    assertArrayEquals(new float[]{3, 6}, avg, 0);
    avg = Signal_to_Noise_Analysis.profileWithinGroupAverage(new float[]{2, 4, 0, 5, 0, 0},
        new int[][]{{0, 1, 2}, {3, 4, 5}}, new float[2][3]);
    assertArrayEquals(new float[]{0, 0}, avg, 0);
    // the normalization's M-A bins: an empty bin averages to 0, a single value keeps its value
    assertEquals(0, Statistics.mean(new float[0]), 0);
    // A single value has var 0, so |5 - 5| <= 3 * 0 keeps it and the mean is 5.
    assertEquals(5, Statistics.meanExcludeHigherZscoreData(new float[]{5}, 3), 0);
  }

  @Test public void formulasMatchTheirDefinitions() {
    float[] x = {2.1f, 3.4f, 1.9f, 5.6f, 4.2f, 6.8f, 3.3f, 7.1f}, y = {1.8f, 3.9f, 2.5f, 5.1f, 3.6f, 7.4f, 2.9f, 6.2f};
    assertEquals(0.6876, Correlation.partial_correlation(x, y, new float[]{0.5f, 1.1f, 0.9f, 2, 1.2f, 2.4f, 1.6f, 2.2f}), 1e-3);
    assertEquals(0.0202, t_test.ttest(new float[]{0.3f, -0.1f, 0.5f, 0.2f, 0.4f, 0.1f, 0.6f})[1], 5e-4);
    float[] p = Correlation.pearsn(new float[]{2.1f, 3.4f, 1.9f, 5.6f, 4.2f}, new float[]{1.8f, 3.9f, 2.5f, 5.1f, 3.6f}, 3);
    assertEquals(0.9800, p[0], 1e-3);
    assertEquals(1.96e-5, p[1], 1e-6);             // df counts the three zeros
    // Sum of |x - y| / (|x| + |y|): 1/4 + 3/3 + 1/5 + 2/2 + 1/7 = 2.5929.
    assertEquals(2.5929, Correlation.Canberra_distance(new float[]{1.5f, -2, 3, 0.5f, 4}, new float[]{2.5f, 1, 2, -1.5f, 3}), 1e-4);
    // the critical t of a tiny p is the observed t, so the type II error is one half
    float[] r = Signal_to_Noise_Analysis.profile_SNR(new float[][]{{1, 1.1f, 0.9f, 1.05f, 0.95f, 1}, {3, 3.1f, 2.9f, 3.05f, 2.95f, 3}}, true);
    assertTrue(r[3] < 1e-6);
    assertEquals(0.5, r[4], 0.01);
  }
}
