/*
 * Checks the numerical helpers the normalization jobs use: FileIO.read_txt keeping empty fields,
 * SVNormalization's linear and polynomial regression on exact data, its histogram fit on a normal
 * sample, and AffyDataNormalization's local adjustment on a generated one-channel table. Every
 * random input comes from a fixed seed, so the checked values repeat on each run.
 */
package normalization;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import myutility.io.FileIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs resting on myutility.numerical: file fields, regressions, histogram fit, local adjustment. */
public class NumericalJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readerKeepsEmptyFields() throws Exception {
    File f = tmp.newFile();
    try (PrintWriter out = new PrintWriter(f)) {
      out.println("a\t\tb");
      out.println("\tx\t");
    }
    // Leading, middle and trailing empty fields each stay as empty strings, so column positions
    // are kept.
    String[][] t = FileIO.read_txt(f, "\t");
    assertArrayEquals(new String[] {"a", "", "b"}, t[0]);
    assertArrayEquals(new String[] {"", "x", ""}, t[1]);
  }

  @Test
  public void linearAndPolynomialRegressionRecoverCoefficients() {
    float[] x = {1, 2, 3, 4, 5, 6, 7}, line = new float[7], quad = new float[7];
    // Exact data without noise on x = 1..7: line = 1 + 2x and quad = 0.5 - 1.5x + 0.25x^2, so the
    // fits must return these coefficients, constant first.
    for (int i=0; i<x.length; i++) {
      line[i] = 1 + 2*x[i];
      quad[i] = 0.5f - 1.5f*x[i] + 0.25f*x[i]*x[i];
    }
    float[] ab = SVNormalization.linearRegression(x, line, null, null);
    assertEquals(1, ab[0], 1e-4);
    assertEquals(2, ab[1], 1e-4);
    float[] c = SVNormalization.polynormialRegression(x, quad, null, null, 2);
    // fitPoly_with_x is static state shared across tests; after this fit it must read false.
    assertFalse(SVNormalization.fitPoly_with_x);
    assertArrayEquals(new float[] {0.5f, -1.5f, 0.25f}, c, 1e-3f);
  }

  @Test(timeout = 10000)
  public void histogramRegressionFindsNormalPeak() {
    Random r = new Random(2);
    float[] d = new float[2500];
    // 2500 draws with mean 7 and SD 0.8; the fit must put its peak centre, g[1], within 0.1 of 7.
    for (int i=0; i<d.length; i++) d[i] = (float) (7 + 0.8*r.nextGaussian());
    float[] g = SVNormalization.histogramRegression(d, null);
    assertEquals(100, SVNormalization.bin.length);
    assertEquals(7, g[1], 0.1);
    assertEquals(0.8, g[2]/Math.sqrt(2), 0.1);  // width is sqrt2 * sigma
  }

  // Array c2 = c1 + 0.8. A spread over 6..8.5 plus two dense levels, 9 and 11: the M-A bins between
  // the levels are empty and the peak line pools them; one missing value.
  File oneChannelTable() throws Exception {
    File f = tmp.newFile();
    Random r = new Random(3);
    try (PrintWriter out = new PrintWriter(f)) {
      out.println("ProbeName\tc1\tc2");
      for (int i=0; i<4000; i++) {
        // Every fifth probe from index 3 sits at 9 and from index 4 at 11, the rest uniform on
        // 6..8.5; c2 adds 0.8 to the same level.
        double ref = i % 5 == 3 ? 9 : i % 5 == 4 ? 11 : 6 + 2.5*r.nextDouble();
        // Probe 5 of c1 is written as 0, the missing value.
        String c1 = i == 5 ? "0" : "" + Math.pow(2, ref + 0.01*r.nextGaussian());
        out.println("p" + i + "\t" + c1 + "\t" + Math.pow(2, ref + 0.8 + 0.01*r.nextGaussian()));
      }
    }
    return f;
  }

  /**
   * Mean of y - ref over all probes: the array's average M offset against the reference.
   */
  static double meanM(float[] ref, float[] y) {
    double s = 0;
    for (int i=0; i<y.length; i++) s += y[i] - ref[i];
    return s/y.length;
  }

  @Test(timeout = 20000)
  public void localAdjustmentIsFiniteAndReducesOffset() throws Exception {
    for (boolean mean : new boolean[] {true, false}) {
      AffyDataNormalization affy = new AffyDataNormalization(oneChannelTable(), null);
      affy.read_AffyCompiledFile();
      // The reference is built from the loaded arrays, and c2's offset against it is measured
      // before and after the adjustment.
      affy.generateRefData();
      float[] ref = affy.refData;
      double before = meanM(ref, affy.data[1]);
      affy.affyData_localAdjustment_vs_refData(mean);
      for (float[] array : affy.data)
        for (float v : array) assertTrue("mean=" + mean, Float.isFinite(v));
      // Every value must stay finite, the pooled empty bins and the missing value included, and
      // c2's mean offset must drop below 70 percent of its starting size.
      assertTrue("mean=" + mean, Math.abs(meanM(ref, affy.data[1])) < 0.7*Math.abs(before));
    }
  }
}
