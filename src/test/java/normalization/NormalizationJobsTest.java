/*
 * Exercises TwoChannelDataNormalization and AffyDataNormalization on small tables written into a
 * temporary folder. It covers loading compiled and per-file two-channel data as log2, global
 * rescale, saving normalized and log2-ratio files, background subtraction with undo, saturation
 * removal, rescale against a reference and local adjustment. compiled builds the shared
 * eight-probe table with two hybridizations, while the other tests write their own inputs or set
 * arrays directly. Expected values are worked by hand from the written raw numbers through log2,
 * and saved files are found by suffixes added to the input name.
 */
package normalization;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import myutility.statistics.Statistics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two-channel loads and saves, background subtraction with undo, rescale and one-channel local
 * adjustment (G2, G3, G6, G7, G9, G10).
 */
public class NormalizationJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Float result, matching the float arrays the classes hold, so the tolerances can stay small.
   */
  private static float log2(double v) { return (float) (Math.log(v) / Math.log(2)); }

  private File write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    try (PrintWriter out = new PrintWriter(f)) { out.print(text); }
    return f;
  }

  /**
   * Probe i has hyb1 treated 400+100i and control 200+50i, hyb2 treated 300+i and control 600; the
   * first header row names each column's hybridization, the second its role, and true loads log2
   * values as the checks assume.
   */
  private TwoChannelDataNormalization compiled() throws Exception {
    StringBuilder t = new StringBuilder("GeneName\thyb1\thyb1\thyb2\thyb2\nGeneName\ttreated\tcontrol\ttreated\tcontrol\n");
    for (int i = 0; i < 8; i++) t.append("A_" + i + "\t" + (400 + 100 * i) + "\t" + (200 + 50 * i) + "\t" + (300 + i) + "\t600\n");
    TwoChannelDataNormalization two = new TwoChannelDataNormalization(write("two.txt", t.toString()), null);
    two.read_TwoChannelCompiledFile(true);
    return two;
  }

  @Test
  public void compiledTwoChannelLoadRescaleAndSave() throws Exception {
    TwoChannelDataNormalization two = compiled();
    assertArrayEquals(new String[]{"hyb1", "hyb2"}, two.getArrayName());
    // treated_data[0][1] is hyb1's probe 1, 400+100 = 500; control_data[1][3] is hyb2's constant
    // 600.
    assertEquals(log2(500), two.treated_data[0][1], 1e-5);
    assertEquals(log2(600), two.control_data[1][3], 1e-5);

    // After the rescale the mean of each hybridization's control array equals the reported factor.
    two.globel_rescale("");
    float factor = two.getGlobalRescaleFactor();
    assertEquals(factor, Statistics.mean(two.control_data[0]), 1e-4);
    assertEquals(factor, Statistics.mean(two.control_data[1]), 1e-4);

    // Writes two_norm.txt with both header rows, and two_log2Ratio.txt with one
    // treated-minus-control column per hybridization, next to two.txt.
    two.save_Data();
    List<String> norm = Files.readAllLines(new File(tmp.getRoot(), "two_norm.txt").toPath());
    assertEquals("GeneName\ttreated\tcontrol\ttreated\tcontrol", norm.get(1));
    assertEquals("A_0\t" + two.treated_data[0][0] + "\t" + two.control_data[0][0] + "\t"
        + two.treated_data[1][0] + "\t" + two.control_data[1][0], norm.get(2));
    List<String> ratio = Files.readAllLines(new File(tmp.getRoot(), "two_log2Ratio.txt").toPath());
    assertEquals("GeneName\thyb1\thyb2", ratio.get(0));
    assertEquals(two.treated_data[0][0] - two.control_data[0][0], Float.parseFloat(ratio.get(1).split("\t")[1]), 1e-6);
  }

  @Test
  public void multiFileLoadAndSave() throws Exception {
    File[] files = new File[2];
    // Six probes per file: treated 300+10i+k, control 200+i, and file 1 has NA as the control of
    // probe 4.
    for (int k = 0; k < 2; k++) {
      StringBuilder t = new StringBuilder("f" + k + "_nmg.txt\nProbeName\tGeneName\tDescription\tLog2Ratio\tTreated\tControl\tTreatedError\tControlError\n");
      for (int i = 0; i < 6; i++) t.append("A_" + i + "\tG" + i + "\td\t0\t" + (300 + 10 * i + k) + "\t" + (k == 1 && i == 4 ? "NA" : 200 + i) + "\t1\t1\n");
      files[k] = write("f" + k + "_nmg.txt", t.toString());
    }
    TwoChannelDataNormalization two = new TwoChannelDataNormalization(files, null);
    two.read_TwoChannelMultiFiles(true);
    assertArrayEquals(new String[]{"f0_nmg.txt", "f1_nmg.txt"}, two.getArrayName());
    // Array 1, probe 2: 300 + 20 + 1 = 321; array 0's probe 5 control is 205.
    assertEquals(log2(321), two.treated_data[1][2], 1e-5);
    assertEquals(log2(205), two.control_data[0][5], 1e-5);

    two.save_Data();
    // Index 4 is probe 2, after the file-name line and the header; field 3 is the log2 ratio and
    // field 4 treated.
    String[] row = Files.readAllLines(new File(tmp.getRoot(), "f1_nmg_norm.txt").toPath()).get(4).split("\t");
    assertEquals(two.treated_data[1][2] - two.control_data[1][2], Float.parseFloat(row[3]), 1e-6);
    assertEquals(two.treated_data[1][2], Float.parseFloat(row[4]), 0);
    // Index 6 is probe 4, whose control was NA.
    row = Files.readAllLines(new File(tmp.getRoot(), "f1_nmg_norm.txt").toPath()).get(6).split("\t");
    assertEquals(0, Float.parseFloat(row[3]), 0);                // no control value: no ratio
    // The compiled ratio table has its own header with pvalue and chromosome columns and one row
    // per probe: six plus the header.
    List<String> ratio = Files.readAllLines(new File(tmp.getRoot(), "compiledLog2Ratio.txt").toPath());
    assertEquals("ProbeName\tpvalue\tchromosome\tf0_nmg.txt\tf1_nmg.txt", ratio.get(0));
    assertEquals(7, ratio.size());
  }

  @Test
  public void backgroundSubtractionAndUndo() throws Exception {
    TwoChannelDataNormalization two = compiled();
    float[] control = two.control_data[0].clone();
    two.bkg_subtraction(0, "8", "7");                            // log2 backgrounds: 256 and 128
    // Subtraction works on raw values: 400 - 256 = 144 and 200 - 128 = 72, then back to log2.
    assertEquals(log2(400 - 256), two.treated_data[0][0], 1e-4);
    assertEquals(log2(200 - 128), two.control_data[0][0], 1e-4);
    // undo must give back the control values exactly as loaded, compared with the copy taken
    // before the subtraction.
    two.undo(0);
    assertArrayEquals(control, two.control_data[0], 0);

    // The last argument is a saturation limit in log2, 650 raw, so probe 2's treated 600 passes
    // unchanged.
    two.bkg_subtraction_satuationData_removal(0, "", "", log2(650) + "");
    assertEquals(0, two.treated_data[0][3], 0);                  // treated 700 is above the limit
    assertEquals(log2(600), two.treated_data[0][2], 1e-4);

    AffyDataNormalization one = new AffyDataNormalization(write("one.txt", "ProbeName\tchipA\np1\t1024\np2\t40\np3\t512\n"), null);
    one.read_AffyCompiledFile();
    // A one-channel background of 5 means 32: raw 1024, 40 and 512 become 992, 8 and 480, and undo
    // brings back 10, log2 40 and 9.
    one.bkg_subtraction(0, "5");
    assertArrayEquals(new float[]{log2(992), log2(8), log2(480)}, one.data[0], 1e-4f);
    one.undo(0);
    assertArrayEquals(new float[]{10, log2(40), 9}, one.data[0], 1e-4f);
    // With a constant reference of 8 the rescale must move the array's mean to 8.
    one.refData = new float[]{8, 8, 8};
    one.rescale_vs_refData();
    assertEquals(8, Statistics.mean(one.data[0]), 1e-4);
  }

  @Test
  public void localAdjustmentKeepsNoiseAndHalvesTrend() throws Exception {
    java.util.Random r = new java.util.Random(4);
    // 2000 probes: ref uniform on 6..14, plain is ref plus noise with SD 0.2, and trend is plain
    // shifted up by a constant 0.5.
    float[] ref = new float[2000], plain = new float[2000], trend = new float[2000];
    for (int i = 0; i < ref.length; i++) {
      ref[i] = 6 + 8 * r.nextFloat();
      plain[i] = ref[i] + 0.2f * (float) r.nextGaussian();
      trend[i] = plain[i] + 0.5f;
    }
    for (boolean mean : new boolean[]{true, false}) {
      // Built with no file, then given data and reference directly: array 0 plain, array 1 trend;
      // clones keep the originals for comparison.
      AffyDataNormalization one = new AffyDataNormalization(null, null);
      one.data = new float[][]{plain.clone(), trend.clone()};
      one.refData = ref;
      one.affyData_localAdjustment_vs_refData(mean);
      // Array 0 has no offset, so each value must stay within 0.1 of its input.
      for (int i = 0; i < ref.length; i++) assertEquals(plain[i], one.data[0][i], 0.1);
      float[] m = new float[ref.length];
      for (int i = 0; i < ref.length; i++) m[i] = one.data[1][i] - ref[i];
      // Array 1's mean offset against ref, 0.5 before, must end near 0.25, in both the mean and
      // non-mean modes.
      assertEquals(0.25, Statistics.mean(m), 0.05);
    }
  }
}
