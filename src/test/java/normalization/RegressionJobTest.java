/*
 * Tests the regression normalizations of AffyDataNormalization and TwoChannelDataNormalization on
 * data generated as 2^(a + b*ref + noise), so each array starts off the diagonal by a known
 * intercept and slope. After the regression, a linear fit of the array on ref, or of treated on
 * control, must have intercept near 0 and slope near 1. The two-channel test also requires each
 * spot's control + treated sum to stay and zeroed spots to stay at 0. One test checks that the
 * quadratic step moves full arrays as it moves marked copies, and one that a degree which is not a
 * number leaves the data unchanged.
 */
package normalization;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Regression jobs (G8): the fit of each array ends near y = x, through DataTransformation. */
public class RegressionJobTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Probes per array; reference() and every generated table use this count, so rows line up with
   * reference entries.
   */
  static final int N = 400;

  // log2 reference values 6..14 with a fixed seed
  static float[] reference(){
    // Seed 5 makes every call return the same reference.
    Random r = new Random(5);
    float[] ref = new float[N];
    for (int i=0; i<N; i++) ref[i] = 6 + 8 * r.nextFloat();
    return ref;
  }

  // raw intensity 2^(a + b*ref + noise)
  static double raw(float ref, double a, double b, Random r){
    return Math.pow(2, a + b * ref + 0.2 * r.nextGaussian());
  }

  /**
   * Fits y on x, requiring intercept within 0.1 of 0, slope within 0.01 of 1, and no NaN in y.
   */
  static void assertNearDiagonal(float[] x, float[] y){
    float[] fit = SVNormalization.linearRegression(x, y, null, null);
    assertEquals(0, fit[0], 0.1);
    assertEquals(1, fit[1], 0.01);
    for (float v : y) assertFalse(Float.isNaN(v));
  }

  /**
   * chip1 has intercept 0.1 and slope 0.9, chip2 -0.6 and 1.06; the reference is set as a copy, so
   * changes made by the regression do not reach the caller's array.
   */
  AffyDataNormalization loadOneChannel(float[] ref) throws Exception {
    File f = tmp.newFile();
    Random r = new Random(7);
    try (PrintWriter out = new PrintWriter(f)){
      out.println("ProbeName\tchip1\tchip2");
      for (int i=0; i<N; i++)
        out.println("p" + i + "\t" + raw(ref[i], 0.1, 0.9, r) + "\t" + raw(ref[i], -0.6, 1.06, r));
    }
    AffyDataNormalization affy = new AffyDataNormalization(f, null);
    affy.read_AffyCompiledFile();
    affy.refData = ref.clone();
    return affy;
  }

  @Test(timeout = 20000)
  public void oneChannelRegressionVsReferenceEndsOnDiagonal() throws Exception {
    float[] ref = reference();
    // Degree strings 1 and 3 both must end on the diagonal.
    for (String degree : new String[]{"1", "3"}){
      AffyDataNormalization affy = loadOneChannel(ref);
      affy.regression_vs_refData(degree);
      for (float[] array : affy.data) assertNearDiagonal(ref, array);
    }
  }

  @Test(timeout = 20000)
  public void twoChannelRegressionEndsOnDiagonalKeepingEachSpotsSum() throws Exception {
    File f = tmp.newFile();
    float[] ref = reference();
    Random r = new Random(11);
    try (PrintWriter out = new PrintWriter(f)){
      out.println("GeneName\thyb1\thyb1");
      out.println("GeneName\ttreated\tcontrol");
      // Treated has intercept 1.2 and slope 0.9 against ref; control is ref plus noise.
      for (int i=0; i<N; i++)
        out.println("g" + i + "\t" + raw(ref[i], 1.2, 0.9, r) + "\t" + raw(ref[i], 0, 1, r));
    }
    for (String degree : new String[]{"1", "2", "3"}){
      TwoChannelDataNormalization two = new TwoChannelDataNormalization(f, null);
      two.read_TwoChannelCompiledFile(true);
      for (int i=0; i<N; i+=40) two.control_data[0][i] = two.treated_data[0][i] = 0;   // missing spots
      float[] sum = new float[N];
      // Sums are taken after zeroing, so the zeroed spots must sum to 0 afterwards as well.
      for (int i=0; i<N; i++) sum[i] = two.control_data[0][i] + two.treated_data[0][i];
      two.regression_control_vs_treated(degree);
      assertNearDiagonal(two.control_data[0], two.treated_data[0]);
      // each spot moves along the anti-diagonal: its control + treated stays
      for (int i=0; i<N; i++)
        assertEquals(sum[i], two.control_data[0][i] + two.treated_data[0][i], 1e-3);
      // Each zeroed spot must keep both values at 0, not only a zero sum.
      for (int i=0; i<N; i+=40) assertEquals(0, Math.abs(two.control_data[0][i]) + Math.abs(two.treated_data[0][i]), 0);
    }
  }

  @Test
  public void quadraticStepMovesTheFullArraysAsTheMarkedOnes() {
    // y = x - 0.05x^2: x + y is at most 20, so the first point's sum 22 has no point on the curve
    float[] x = {11, 3, 5, 6, 4, 7}, y = {11, 4, 5.5f, 8, 3.5f, 7.2f};
    float[] xMarked = x.clone(), yMarked = y.clone();
    // Sets the shared static flag before the call, since other tests leave it in whatever state
    // their fits produce.
    SVNormalization.fitPoly_with_x = false;
    // The marked arrays are copies of x and y; with coefficients 0, 1 and -0.05, both pairs must
    // come out equal, including the first point, whose sum has no point on the curve.
    SVNormalization.polynormialRegressionAdjustment_on_selectedGenes(xMarked, yMarked, null, null,
        new float[]{0, 1, -0.05f}, x, y);
    assertArrayEquals(xMarked, x, 1e-3f);
    assertArrayEquals(yMarked, y, 1e-3f);
  }

  @Test(timeout = 20000)
  public void degreeThatIsNotANumberLeavesDataUnchanged() throws Exception {
    float[] ref = reference();
    AffyDataNormalization affy = loadOneChannel(ref);
    float[] before = affy.data[0].clone();
    // The degree is not a number, so the data must stay exactly as loaded.
    affy.regression_vs_refData("two");
    assertArrayEquals(before, affy.data[0], 0f);
  }
}
