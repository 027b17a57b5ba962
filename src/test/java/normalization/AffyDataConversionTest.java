package normalization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Affymetrix merge and probe-set summaries, on three probes: s1, s2, s1; arrays a and b. */
public class AffyDataConversionTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File names, pm, mm;
  AffyDataConversion conv = new AffyDataConversion();

  @Before public void setUp() throws Exception {
    names = file("names.txt", "ProbeSetName\ns1\ns2\ns1\n");
    pm = file("pm.txt", "a\tb\n8\t2\n0.5\t32\n8\t2\n");
    mm = file("mm.txt", "a\tb\n4\t1\n4\t16\n2\t1\n");
  }

  File file(String name, String text) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

  static double log2(double v) { return Math.log(v) / Math.log(2); }

  @Test public void mergeWritesOneRowPerProbeWithPmThenMmColumns() throws Exception {
    File out = new File(tmp.getRoot(), "merged.txt");
    conv.probeNames_PM_MM_merge(names, pm, mm, out);
    assertEquals("ProbeName\ta_PM\tb_PM\ta_MM\tb_MM\ns1\t8\t2\t4\t1\ns2\t0.5\t32\t4\t16\ns1\t8\t2\t2\t1\n", read(out));
    conv.probeNames_PM_MM_merge(names, pm, null, out);
    assertEquals("ProbeName\ta_PM\tb_PM\ns1\t8\t2\ns2\t0.5\t32\ns1\t8\t2\n", read(out));
  }

  /** Both forms wrote the same table; it loads as one-channel data with rows s1, s2 for a, b. */
  void check(String method, File three, double[] s1, double[] s2) throws Exception {
    File fromMerged = new File(tmp.getRoot(), "m_" + method + ".txt");
    assertEquals(read(three), read(fromMerged));
    AffyDataNormalization affy = new AffyDataNormalization(fromMerged, null);
    affy.read_AffyCompiledFile();
    assertArrayEquals(new String[] {"a", "b"}, affy.getArrayName());
    for (int j = 0; j < 2; j++) {
      assertEquals(method, s1[j], affy.data[j][0], 1e-5);
      assertEquals(method, s2[j], affy.data[j][1], 1e-5);
    }
  }

  @Test public void summariesMatchHandComputationAndBothFormsAgree() throws Exception {
    File m = new File(tmp.getRoot(), "m.pm.txt"), out = new File(tmp.getRoot(), "out.txt");
    conv.probeNames_PM_MM_merge(names, pm, mm, m);
    // log-sum: log2 of the set's summed PM (or PM - MM); a sum below 1 (0.5, 0.5 - 4) gives 0
    conv.log_sum_pm(m);
    conv.probeNames_log_sum_pm(names, pm, out);
    check("log_sum_pm", out, new double[] {log2(8 + 8), log2(2 + 2)}, new double[] {0, log2(32)});
    conv.log_sum_pm_mm(m);
    conv.probeNames_log_sum_pm_mm(names, pm, mm, out);
    check("log_sum_pm_mm", out, new double[] {log2(4 + 6), log2(1 + 1)}, new double[] {0, log2(16)});
    // sum-log: summed log2 values over the probe count; log2 of 0.5 counts as 0, so s2 a is 0 - 2
    conv.sum_log_pm(m);
    conv.probeNames_sum_log_pm(names, pm, out);
    check("sum_log_pm", out, new double[] {3, 1}, new double[] {0, 5});
    conv.sum_log_pm_mm(m);
    conv.probeNames_sum_log_pm_mm(names, pm, mm, out);
    check("sum_log_pm_mm", out, new double[] {(3 - 2 + 3 - 1) / 2.0, 1}, new double[] {-2, 5 - 4});
  }
}
