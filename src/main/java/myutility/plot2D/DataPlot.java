package myutility.plot2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JFrame;
import javax.swing.JPanel;

import myutility.arrayObject.MyColor;

/**
 * The plot window: x-y series drawn with markers and/or joined lines over labelled axes, with a
 * title and a legend of the series names; or a grid of pairwise thumbnail scatter plots.
 * Made hidden; each plot call shows it.
 */
public class DataPlot extends JFrame {

  /** one series: its points, line and marker colours, name and what to draw */
  static class Series {
    float[] x, y;
    Color color, markColor;
    String name;
    boolean line, marker;

    Series(float[] x, float[] y, Color color, Color markColor, String name, boolean line, boolean marker){
      this.x = x; this.y = y; this.color = color;
      this.markColor = markColor == null ? color : markColor;
      this.name = name; this.line = line; this.marker = marker;
    }
  }

  // the current plot (the list is read by the painting thread while callers add to it)
  List<Series> series = new CopyOnWriteArrayList<Series>();
  String xLabel = "", yLabel = "", title = "";
  float[] xScale, yScale; // fixed axes {min, max}, null for the range of the data
  // the pairwise thumbnails, drawn instead of the series when pairData is not null
  float[][] pairData;
  String[] pairNames;
  float pairMax;
  Series pairStyle; // colours and what to draw in each thumbnail

  public DataPlot(){
    setTitle("Data Plot");
    setSize(760, 600);
    setContentPane(new PlotPanel());
  }

  /** Clears the plot and draws one series; a null markColor means color. */
  public void plotXY_profile(float[] x, float[] y, String xLabel, String yLabel, String title,
      Color color, Color markColor, String name, boolean line, boolean marker) {
    newPlot(xLabel, yLabel, title);
    plotXY_add(x, y, color, markColor, name, line, marker);
  }

  /** Adds a series to the current plot. */
  public void plotXY_add(float[] x, float[] y, Color color, Color markColor, String name, boolean line, boolean marker) {
    series.add(new Series(x, y, color, markColor, name, line, marker));
    showPlot();
  }

  /** Clears the plot and draws the counts y over the bin centres x. */
  public void plotXY_histogram(float[] x, float[] y, String xLabel, String yLabel, String title,
      Color color, Color markColor, String name, boolean line, boolean marker) {
    plotXY_profile(x, y, xLabel, yLabel, title, color, markColor, name, line, marker);
  }

  /** One series per row of ys over x; null colours come from MyColor; keep adds them to the
   *  current plot instead of clearing it. */
  public void plotXY_profile_multi(float[] x, float[][] ys, String xLabel, String yLabel, String title,
      boolean keep, Color[] colors, String[] names, boolean line, boolean marker) {
    if (!keep) newPlot(xLabel, yLabel, title);
    for (int i=0; i<ys.length; i++) {
      Color c = colors == null || colors[i] == null ? MyColor.getGeneColor(i) : colors[i];
      series.add(new Series(x, ys[i], c, null, names[i], line, marker));
    }
    showPlot();
  }

  /** A grid of thumbnail scatter plots of x[i] against x[j] for each pair i < j, axes 0..max. */
  public void plotXY_pair_wise_scatter_plot(float[][] x, String[] names, String title, Color lineColor,
      boolean line, Color markColor, boolean mark, float max) {
    newPlot("", "", title);
    pairStyle = new Series(null, null, lineColor, markColor, null, line, mark);
    pairData = x;
    pairNames = names;
    pairMax = max;
    showPlot();
  }

  /** Fixes the axes of the current plot to {min, max} of x and of y. */
  public void setScale(float[] xMinMax, float[] yMinMax) {
    xScale = xMinMax;
    yScale = yMinMax;
    repaint();
  }

  private void newPlot(String xLabel, String yLabel, String title){
    series.clear();
    pairData = null;
    xScale = yScale = null;
    this.xLabel = xLabel;
    this.yLabel = yLabel;
    this.title = title;
  }

  private void showPlot(){
    if (!isVisible()) setVisible(true);
    repaint();
  }

  /** Paints the current plot. */
  class PlotPanel extends JPanel {

    PlotPanel(){ setBackground(Color.white); }

    protected void paintComponent(Graphics g0){
      super.paintComponent(g0);
      Graphics2D g = (Graphics2D) g0;
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 15));
      g.setColor(Color.black);
      FontMetrics fm = g.getFontMetrics();
      g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, fm.getAscent() + 6);
      g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
      int top = title.isEmpty() ? 10 : fm.getHeight() + 12;
      if (pairData == null) {
        float[] xr = xScale != null ? xScale : range(series, true);
        float[] yr = yScale != null ? yScale : range(series, false);
        drawPlot(g, 70, top, getWidth() - 90, getHeight() - top - 55, xr, yr, xLabel, yLabel, series);
        drawLegend(g, getWidth() - 30, top + 10, series);
        return;
      }
      // thumbnails: pair (i, j) in row i, column j-1 of an (n-1) x (n-1) grid
      int n = pairData.length - 1;
      int cw = (getWidth() - 10) / n, ch = (getHeight() - top) / n;
      float[] r = {0, pairMax};
      for (int i=0; i<=n; i++)
        for (int j=i+1; j<=n; j++) {
          Series s = new Series(pairData[i], pairData[j], pairStyle.color, pairStyle.markColor, null,
              pairStyle.line, pairStyle.marker);
          drawPlot(g, 10 + (j-1)*cw + 55, top + i*ch + 5, cw - 70, ch - 50, r, r,
              pairNames[i], pairNames[j], List.of(s));
        }
    }
  }

  /** Draws the frame, ticks, axis labels and the series (clipped to the frame) in the box. */
  private static void drawPlot(Graphics2D g, int left, int top, int w, int h, float[] xr, float[] yr,
      String xLabel, String yLabel, List<Series> all){
    if (w < 10 || h < 10) return;
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.black);
    g.drawRect(left, top, w, h);
    float step = tickStep(xr, w / 70);
    for (double v = Math.ceil(xr[0] / step) * step; v <= xr[1] + step * 1e-3; v += step) {
      int px = left + (int) ((v - xr[0]) / (xr[1] - xr[0]) * w);
      String s = tickText(v, step);
      g.drawLine(px, top + h, px, top + h + 4);
      g.drawString(s, px - fm.stringWidth(s) / 2, top + h + 5 + fm.getAscent());
    }
    step = tickStep(yr, h / 50);
    for (double v = Math.ceil(yr[0] / step) * step; v <= yr[1] + step * 1e-3; v += step) {
      int py = top + h - (int) ((v - yr[0]) / (yr[1] - yr[0]) * h);
      String s = tickText(v, step);
      g.drawLine(left - 4, py, left, py);
      g.drawString(s, left - 6 - fm.stringWidth(s), py + fm.getAscent() / 2 - 1);
    }
    g.drawString(xLabel, left + (w - fm.stringWidth(xLabel)) / 2, top + h + 8 + fm.getHeight() + fm.getAscent());
    Graphics2D gy = (Graphics2D) g.create();
    gy.translate(left - 45, top + (h + fm.stringWidth(yLabel)) / 2);
    gy.rotate(-Math.PI / 2);
    gy.drawString(yLabel, 0, 0);
    gy.dispose();

    Graphics2D gc = (Graphics2D) g.create();
    gc.clipRect(left, top, w + 1, h + 1);
    for (Series s : all) {
      int n = Math.min(s.x.length, s.y.length);
      int[] px = new int[n], py = new int[n];
      for (int i=0; i<n; i++) {
        px[i] = left + (int) ((s.x[i] - xr[0]) / (xr[1] - xr[0]) * w);
        py[i] = top + h - (int) ((s.y[i] - yr[0]) / (yr[1] - yr[0]) * h);
      }
      if (s.line) {
        gc.setColor(s.color);
        gc.setStroke(new BasicStroke(1.5f));
        gc.drawPolyline(px, py, n);
      }
      if (s.marker) {
        gc.setColor(s.markColor);
        for (int i=0; i<n; i++) gc.fillRect(px[i] - 2, py[i] - 2, 4, 4);
      }
    }
    gc.dispose();
  }

  /** A box of the series names, each after a sample of its line and/or marker, ending at right. */
  private static void drawLegend(Graphics2D g, int right, int top, List<Series> all){
    if (all.isEmpty()) return;
    FontMetrics fm = g.getFontMetrics();
    int w = 0, rowH = fm.getHeight() + 2;
    for (Series s : all) w = Math.max(w, fm.stringWidth(String.valueOf(s.name)));
    int left = right - w - 40;
    g.setColor(Color.white);
    g.fillRect(left, top, w + 40, all.size() * rowH + 6);
    g.setColor(Color.gray);
    g.drawRect(left, top, w + 40, all.size() * rowH + 6);
    for (int i=0; i<all.size(); i++) {
      Series s = all.get(i);
      int y = top + 4 + i * rowH + rowH / 2;
      if (s.line || !s.marker) {
        g.setColor(s.color);
        g.fillRect(left + 6, y - 1, 22, 3);
      }
      if (s.marker) {
        g.setColor(s.markColor);
        g.fillRect(left + 15, y - 2, 5, 5);
      }
      g.setColor(Color.black);
      g.drawString(String.valueOf(s.name), left + 34, y + fm.getAscent() / 2 - 1);
    }
  }

  /** {min, max} of the x (or y) values of all series, widened by 5%; {0, 1} when there are none. */
  private static float[] range(List<Series> all, boolean isX){
    float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
    for (Series s : all) {
      int n = Math.min(s.x.length, s.y.length);
      float[] d = isX ? s.x : s.y;
      for (int i=0; i<n; i++) {
        if (d[i] < min) min = d[i];
        if (d[i] > max) max = d[i];
      }
    }
    if (min > max) return new float[] {0, 1};
    float pad = max > min ? (max - min) * 0.05f : 0.5f;
    return new float[] {min - pad, max + pad};
  }

  /** A round tick step (1, 2 or 5 times a power of ten) giving about count ticks over r. */
  private static float tickStep(float[] r, int count){
    double raw = (r[1] - r[0]) / Math.max(count, 2);
    if (!(raw > 0)) return 1;
    double p = Math.pow(10, Math.floor(Math.log10(raw)));
    double f = raw / p;
    return (float) (p * (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10));
  }

  private static String tickText(double v, float step){
    int dec = (int) Math.max(0, -Math.floor(Math.log10(step)));
    return String.format("%." + dec + "f", Math.abs(v) < step * 1e-3 ? 0.0 : v);
  }
}
