package normalization;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;

import myutility.io.FileIO;
import myutility.misc.Display;
import myutility.numerical.ConstantValue;

/**
 * Affymetrix probe-level conversion. The probe-name file (header, then the probe set of each
 * probe in column 0) and the PM and MM files (header of array names, one row per probe, one
 * column per array) are merged into one table, or summarized to one row per probe set.
 */
public class AffyDataConversion {

  /** The array names of a table header: every cell after the first (probe ID) column. */
  public static String[] getArrayName(String[] header) {
    String[] name = new String[header.length - 1];
    for (int i = 0; i < name.length; i++) name[i] = header[i + 1];
    return name;
  }

  /** Writes ProbeName, the PM columns as <array>_PM and, when mm is not null, <array>_MM. */
  public void probeNames_PM_MM_merge(File probeNames, File pm, File mm, File out) {
    String[][] names = FileIO.read_txt(probeNames, "\t");
    String[][] pmData = FileIO.read_txt(pm, "\t");
    String[][] mmData = mm == null ? null : FileIO.read_txt(mm, "\t");
    String[][] table = new String[names.length][];
    for (int i = 0; i < names.length; i++) {
      int n = pmData[i].length;
      table[i] = new String[1 + (mm == null ? n : 2 * n)];
      table[i][0] = i == 0 ? "ProbeName" : names[i][0];
      for (int j = 0; j < n; j++) {
        table[i][1 + j] = i == 0 ? pmData[0][j] + "_PM" : pmData[i][j];
        if (mm != null) table[i][1 + n + j] = i == 0 ? mmData[0][j] + "_MM" : mmData[i][j];
      }
    }
    write(table, out);
  }

  /** log2 of the summed PM per probe set, from a merged file. */
  public void log_sum_pm(File merged) { fromMerged(merged, true, false, "log_sum_pm"); }

  /** Mean log2 PM per probe set, from a merged file. */
  public void sum_log_pm(File merged) { fromMerged(merged, false, false, "sum_log_pm"); }

  /** log2 of the summed PM - MM per probe set, from a merged file. */
  public void log_sum_pm_mm(File merged) { fromMerged(merged, true, true, "log_sum_pm_mm"); }

  /** Mean of log2 PM - log2 MM per probe set, from a merged file. */
  public void sum_log_pm_mm(File merged) { fromMerged(merged, false, true, "sum_log_pm_mm"); }

  public void probeNames_log_sum_pm(File probeNames, File pm, File out) {
    fromFiles(probeNames, pm, null, true, out);
  }

  public void probeNames_sum_log_pm(File probeNames, File pm, File out) {
    fromFiles(probeNames, pm, null, false, out);
  }

  public void probeNames_log_sum_pm_mm(File probeNames, File pm, File mm, File out) {
    fromFiles(probeNames, pm, mm, true, out);
  }

  public void probeNames_sum_log_pm_mm(File probeNames, File pm, File mm, File out) {
    fromFiles(probeNames, pm, mm, false, out);
  }

  /** Summarizes a merged file into <name before the first dot>_<method>.txt beside it. */
  private void fromMerged(File merged, boolean logSum, boolean useMM, String method) {
    String[][] t = FileIO.read_txt(merged, "\t");
    int n = 0; // the _PM columns come first
    while (n + 1 < t[0].length && t[0][n + 1].endsWith("_PM")) n++;
    String[] arrays = new String[n];
    for (int j = 0; j < n; j++) arrays[j] = t[0][j + 1].substring(0, t[0][j + 1].length() - 3);
    String name = merged.getName();
    if (name.indexOf('.') >= 0) name = name.substring(0, name.indexOf('.'));
    summarize(names(t), arrays, values(t, 1, n), useMM ? values(t, 1 + n, n) : null,
        logSum, new File(merged.getParent(), name + "_" + method + ".txt"));
  }

  /** Summarizes the probe-name, PM and (if not null) MM files into out. */
  private void fromFiles(File probeNames, File pm, File mm, boolean logSum, File out) {
    String[][] pmData = FileIO.read_txt(pm, "\t");
    int n = pmData[0].length;
    summarize(names(FileIO.read_txt(probeNames, "\t")), pmData[0], values(pmData, 0, n),
        mm == null ? null : values(FileIO.read_txt(mm, "\t"), 0, n), logSum, out);
  }

  /** Column 0 of the rows after the header: the probe (set) names. */
  private static String[] names(String[][] t) {
    String[] c = new String[t.length - 1];
    for (int i = 1; i < t.length; i++) c[i - 1] = t[i][0];
    return c;
  }

  /** n value columns from column col, rows after the header, as [array][probe]; unparseable is 0. */
  private static float[][] values(String[][] t, int col, int n) {
    float[][] v = new float[n][t.length - 1];
    for (int j = 0; j < n; j++)
      for (int i = 1; i < t.length; i++) {
        try { v[j][i - 1] = Float.parseFloat(t[i][col + j]); }
        catch (NumberFormatException e) { v[j][i - 1] = 0; }
      }
    return v;
  }

  /**
   * One row per probe set (first-seen order) and array: log2 of the sum of PM (or PM - MM) when
   * logSum, else the sum of log2 PM (or log2 PM - log2 MM) divided by the set's probe count.
   */
  private void summarize(String[] probeSet, String[] arrays, float[][] pm, float[][] mm,
      boolean logSum, File out) {
    LinkedHashMap<String, Integer> sets = new LinkedHashMap<String, Integer>();
    for (int i = 0; i < probeSet.length; i++) sets.putIfAbsent(probeSet[i], sets.size());
    float[][] sum = new float[sets.size()][arrays.length];
    int[] count = new int[sets.size()];
    for (int i = 0; i < probeSet.length; i++) {
      int s = sets.get(probeSet[i]);
      count[s]++;
      for (int j = 0; j < arrays.length; j++) {
        if (logSum) sum[s][j] += mm == null ? pm[j][i] : pm[j][i] - mm[j][i];
        else sum[s][j] += mm == null ? log2(pm[j][i]) : log2(pm[j][i]) - log2(mm[j][i]);
      }
    }
    String[][] table = new String[sets.size() + 1][arrays.length + 1];
    table[0][0] = "ProbeName";
    for (int j = 0; j < arrays.length; j++) table[0][j + 1] = arrays[j];
    int s = 0;
    for (String set : sets.keySet()) {
      table[s + 1][0] = set;
      for (int j = 0; j < arrays.length; j++)
        table[s + 1][j + 1] = "" + (logSum ? log2(sum[s][j]) : sum[s][j] / count[s]);
      s++;
    }
    write(table, out);
  }

  /** log2 of v; a value below 1 counts as 0, the loaders' convention. */
  private static float log2(float v) {
    return v < 1 ? 0 : (float) Math.log(v) / ConstantValue.log2;
  }

  /** Writes the rows tab-separated; a null file (chooser cancelled) writes nothing. */
  private static void write(String[][] table, File f) {
    if (f == null) return;
    try {
      FileWriter wrt = new FileWriter(f);
      PrintWriter out = new PrintWriter(wrt);
      for (int i = 0; i < table.length; i++) out.print(String.join("\t", table[i]) + "\n");
      wrt.flush();
      wrt.close();
    } catch (IOException e) {
      Display.display(e.getMessage() + "\n");
    }
  }
}
