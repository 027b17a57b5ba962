/*
 * Runs AgilentDataConversion's static conversions on small tab-separated files written into a
 * JUnit temporary folder, then reads the outputs back as lines and compares them with exact text.
 * feFile builds a feature-extraction file with three probes, and its k shifts the first probe's
 * green signals so two files differ. Converted files are then merged or loaded with
 * TwoChannelDataNormalization and the loaded arrays are checked. Outputs are found in the same
 * folder, either by the suffixes the conversions add to the input name (_nmg, _Non_A_nmg) or by
 * fixed names.
 */
package normalization;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Agilent, two-colour and column conversions (G12, G14). */
public class ConversionJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The feature table's column header; the DATA rows in feFile follow this order, so after DATA
   * come FeatureNum, ProbeName, GeneName, Description, LogRatio, then green and red processed
   * signals, errors, means, pixel counts and backgrounds.
   */
  private static final String FEATURES = "FEATURES\tFeatureNum\tProbeName\tGeneName\tDescription\tLogRatio\t"
      + "gProcessedSignal\trProcessedSignal\tgProcessedSigError\trProcessedSigError\tgMeanSignal\trMeanSignal\t"
      + "gNumPix\trNumPix\tgBGMeanSignal\trBGMeanSignal\n";

  /**
   * Writes the text as given into the temporary folder, so inputs and the outputs derived from
   * them share one directory.
   */
  private File write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    try (PrintWriter out = new PrintWriter(f)) { out.print(text); }
    return f;
  }

  private List<String> read(String name) throws Exception {
    return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
  }

  /**
   * k changes only the first probe's gProcessedSignal (100+k) and gMeanSignal (110+k), which the
   * merge and one-channel checks use to tell files apart; NiehsTes-7 and DarkCorner are expected
   * in different outputs below.
   */
  private File feFile(String name, int k) throws Exception {
    return write(name, "TYPE\ttext\nFEPARAMS\tProtocol_Name\nDATA\tGE2\n*\n" + FEATURES
        + "DATA\t1\tA_23_P1\tG1\td\t0.1\t" + (100 + k) + "\t200\t1\t2\t" + (110 + k) + "\t210\t60\t61\t30\t40\n"
        + "DATA\t2\tNiehsTes-7\tG2\td\t-0.2\t300\t400\t3\t4\t310\t410\t60\t61\t30\t40\n"
        + "DATA\t3\tDarkCorner\tG3\td\t0\t50\t60\t5\t6\t55\t65\t60\t61\t30\t40\n");
  }

  @Test
  public void agilentTwoChannelFilesConvertMergeAndLoad() throws Exception {
    File[] fe = {feFile("hyb1.txt", 0), feFile("hyb2.txt", 1)};
    AgilentDataConversion.agilentFileConversion(fe, false, true);      // cy3 treated, with background
    // Index 2 skips the file-name line and the header; with background kept, the row carries every
    // signal column as read, with only the LogRatio sign flipped from 0.1 to -0.1.
    assertEquals("A_23_P1\tG1\td\t-0.1\t100\t200\t1\t2\t110\t210\t60\t61\t30\t40", read("hyb1_nmg.txt").get(2));
    assertTrue(read("hyb1_nmg.txt").get(3).startsWith("NiehsTes-7\tG2\td\t0.2\t"));   // the ratio negated
    // Rerunning with red as treated overwrites hyb1_nmg.txt; without background the row shrinks to
    // eight fields, with red (200, error 2) before green (100, error 1) and the ratio kept as
    // read.
    AgilentDataConversion.agilentFileConversion(fe, true, false);      // cy5 treated
    List<String> nmg = read("hyb1_nmg.txt");
    assertEquals(List.of("hyb1.txt", "ProbeName\tGeneName\tDescription\tLog2Ratio\tTreated\tControl\tTreatedError\tControlError",
        "A_23_P1\tG1\td\t0.1\t200\t100\t2\t1", "NiehsTes-7\tG2\td\t-0.2\t400\t300\t4\t3"), nmg);
    // DarkCorner is absent from hyb1_nmg.txt and goes to the Non_A file instead, in the same
    // column layout.
    assertEquals("DarkCorner\tG3\td\t0\t60\t50\t6\t5", read("hyb1_Non_A_nmg.txt").get(0));

    File[] converted = {new File(tmp.getRoot(), "hyb1_nmg.txt"), new File(tmp.getRoot(), "hyb2_nmg.txt")};
    AgilentDataConversion.mergeMultiFilesToOneIntensityFile(converted);
    TwoChannelDataNormalization compiled = new TwoChannelDataNormalization(new File(tmp.getRoot(), "TwoChannleIntensity.txt"), null);
    compiled.read_TwoChannelCompiledFile(false);
    assertArrayEquals(new String[]{"hyb1_nmg.txt", "hyb2_nmg.txt"}, compiled.getArrayName());
    // control_data is indexed [array][probe]; array 1 is hyb2, whose control after the cy5
    // conversion is green, 100+1 for the first probe, and false leaves the values as written
    // rather than log2.
    assertArrayEquals(new float[]{101, 300}, compiled.control_data[1], 0);

    // Reading the converted files one by one gives the same layout; array 0's treated is red, 200
    // and 400.
    TwoChannelDataNormalization multi = new TwoChannelDataNormalization(converted, null);
    multi.read_TwoChannelMultiFiles(false);
    assertArrayEquals(new float[]{200, 400}, multi.treated_data[0], 0);
  }

  @Test
  public void oneChannelAndBioFilesToOneTable() throws Exception {
    File[] fe = {feFile("s1.txt", 0), feFile("s2.txt", 5)};
    // One table for both inputs, one row per probe: only A_23_P1 is expected, with the green mean
    // signal 110+k, that is 110 and 115 for k = 0 and 5.
    AgilentDataConversion.agilentFileOneChannelConversion(fe, false);
    assertEquals(List.of("ProbeName\ts1.txt\ts2.txt", "A_23_P1\t110\t115"), read("agilentOneChannleIntensity.txt"));

    String title = "Block\tGene Name\tGene ID\tS Median-635\tS Mean-635\tMedian S-B-635\tMean S-B-635\tS Median-532\t"
        + "S Mean-532\tMedian S-B-532\tMean S-B-532\tRatio of Medians (635/532)\tRatio of Means (635/532)\t"
        + "log Ratio of Medians (635/532)\tlog Ratio of Means (635/532)\n";
    File[] bio = new File[2];
    for (int k = 0; k < 2; k++)
      bio[k] = write("slide" + k + ".txt", "Scanner\tX\nStart\n" + title
          + "1\tG0\tID0\t9\t9\t" + (600 + k) + "\t" + (602 + k) + "\t9\t9\t400\t403\t1\t1\t0\t0\nEnd\n");
    // Each slide has one spot; the expected row keeps Gene ID, takes Mean S-B-635 as treated
    // (602+k) and Mean S-B-532 as control (403), and nothing from the lines before the title or
    // the End line.
    AgilentDataConversion.BioFileTwoChannelConversion(bio, false);
    assertEquals(List.of("ArrayName\tslide0.txt_treated\tslide0.txt_control\tslide1.txt_treated\tslide1.txt_control",
        "Gene ID\ttreated\tcontrol\ttreated\tcontrol", "ID0\t602\t403\t603\t403"), read("bioTwoChannleIntensity.txt"));
  }

  @Test
  public void selectedColumnsAndAProbeFilter() throws Exception {
    File fe = feFile("hyb.txt", 0);
    // The selection file's first row names input columns and its second the names to write; the
    // output keeps A_23_P1 and NiehsTes-7 with processed green and red.
    AgilentDataConversion.get_selectedColumnFiles(write("sel.txt", "ProbeName\tgProcessedSignal\trProcessedSignal\nProbe\tGreen\tRed\n"),
        new File[]{fe});
    assertEquals(List.of("hyb_nmg.txt", "Probe\tGreen\tRed", "A_23_P1\t100\t200", "NiehsTes-7\t300\t400"), read("hyb_nmg.txt"));
    // DarkCorner is expected at index 2 of the Non_A file, after the file-name line and the
    // header.
    assertEquals("DarkCorner\t50\t60", read("hyb_Non_A_nmg.txt").get(2));

    File f = write("t.txt", "x\ty\nProbeName\tDescription\tv\nA_1\t\t1\n\t\t9\nB_2\t\t2\nC_3\tkept\t3\n");   // row 4: empty ProbeName
    // The file is rewritten in place: both header lines stay, A_1 and C_3 stay, and B_2 and the
    // row with an empty ProbeName go.
    AgilentDataConversion.saveAgilentFileWith_A_probeName(f);
    assertEquals(List.of("x\ty", "ProbeName\tDescription\tv", "A_1\t\t1", "C_3\tkept\t3"), read("t.txt"));
  }
}
