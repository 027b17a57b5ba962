package myutility.plot2D;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

import myutility.arrayObject.MyColor;
import normalization.AffyDataNormalization;
import normalization.TwoChannelDataNormalization;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plots of the Plot panel (job G11), drawn through AffyDataNormalization into a DataPlot and
 * read back as pixels. Needs a display (xvfb-run in CI).
 */
public class PlotJobTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  DataPlot plot = new DataPlot();

  @After public void close() { plot.dispose(); }

  AffyDataNormalization load() throws Exception { return load(plot); }

  AffyDataNormalization load(DataPlot p) throws Exception {
    File f = tmp.newFile();
    try (PrintWriter w = new PrintWriter(f)) {
      w.println("ProbeName\ta\tb\tc");
      for (int i = 0; i < 40; i++) {
        double v = 100 * Math.pow(2, i / 8.0); // log2 values spread evenly over 6.6..11.5
        w.println("p" + i + "\t" + v + "\t" + 1.1 * v + "\t" + 0.9 * v);
      }
    }
    AffyDataNormalization n = new AffyDataNormalization(f, p);
    n.read_AffyCompiledFile();
    return n;
  }

  /** The plot's content as an image. */
  BufferedImage snap() {
    Container c = plot.getContentPane();
    BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = im.getGraphics();
    c.paint(g);
    g.dispose();
    return im;
  }

  /** Pixels of colour c in the left half, away from the legend at the top right. */
  static int count(BufferedImage im, Color c) {
    int n = 0;
    for (int x = 0; x < im.getWidth() / 2; x++)
      for (int y = 0; y < im.getHeight(); y++)
        if (im.getRGB(x, y) == c.getRGB()) n++;
    return n;
  }

  @Test
  public void scatterDrawsEachSeriesInItsColour_emptyNameDrawsNothing() throws Exception {
    AffyDataNormalization n = load();
    assertFalse(plot.isVisible());
    n.plot_scatter("a", "b", "", false, true);
    assertTrue(plot.isVisible());
    BufferedImage im = snap();
    assertTrue(count(im, Color.blue) > 100);
    assertEquals(0, count(im, Color.red));

    // x, y1 and y2: one series per y, coloured by MyColor
    n.plot_scatter("a", "b", "c", false, true);
    im = snap();
    assertTrue(count(im, MyColor.getGeneColor(0)) > 50);
    assertTrue(count(im, MyColor.getGeneColor(1)) > 50);

    // an empty x name leaves the plot as it was
    n.plot_scatter("", "b", "c", true, true);
    n.plot_scatter("  ", "b", "", true, true);
    BufferedImage after = snap();
    for (int x = 0; x < im.getWidth(); x++)
      for (int y = 0; y < im.getHeight(); y++)
        assertEquals(im.getRGB(x, y), after.getRGB(x, y));
  }

  @Test
  public void maPlotWithoutALoadedReferenceDrawsItsPeakLine() throws Exception {
    AffyDataNormalization n = load();
    n.plot_MA_refData_with_selectedArray("b", false, true);
    BufferedImage im = snap();
    assertTrue(count(im, Color.blue) > 100);
    assertTrue(count(im, Color.red) > 20);
    // an unknown name draws nothing
    n.plot_MA_refData_with_selectedArray("nosuch", false, true);
    load().plot_MA_scatter("nosuch", false, true);
    assertEquals(2, plot.series.size());
    load().plot_MA_scatter("b", false, true);
    assertEquals(Color.red, plot.series.get(1).color);
    // given no plot, a scatter plot makes its own
    load(null).plot_scatter("a", "b", "", false, true);
  }

  @Test
  public void multiHistogramDrawsEverySelectedArray() throws Exception {
    AffyDataNormalization n = load();
    n.plot_multi_histogram(new int[] {0, 1, 2}, true, false);
    BufferedImage im = snap();
    for (int i = 0; i < 3; i++) assertTrue(count(im, MyColor.getGeneColorBasic(i)) > 50);
  }

  @Test
  public void controlChannelHistogramCountsControlValues() throws Exception {
    File f = tmp.newFile("two.txt");
    try (PrintWriter w = new PrintWriter(f)) {
      w.println("GeneName\th1\th1\th2\th2");
      w.println("GeneName\ttreated\tcontrol\ttreated\tcontrol");
      for (int i = 0; i < 16; i++) w.println("A_" + i + "\t" + (5000 + i) + "\t" + (200 + i) + "\t5000\t" + (210 + i));
    }
    TwoChannelDataNormalization n = new TwoChannelDataNormalization(f, plot);
    n.read_TwoChannelCompiledFile(true);
    n.plot_multi_histogram_controlchannel(new int[] {0, 1}, true, false);
    float[] bins = plot.series.get(0).x;                 // shared bin centres, log2 of 200..225
    assertTrue(bins[0] > 7.6 && bins[bins.length - 1] < 7.9);
    n.arrayCorrelation(new int[] {0, 1});                // thumbnails of the control channels
    assertEquals(Math.log(210) / Math.log(2), plot.pairData[1][0], 1e-5);
    assertEquals(Math.log(225) / Math.log(2), plot.pairMax, 1e-5);
  }
}
