package myutility.plot2D;

import java.awt.Color;
import javax.swing.JFrame;

public class DataPlot extends JFrame {
  public void plotXY_profile(float[] x, float[] y, String xLabel, String yLabel, String title,
      Color color, Color markColor, String name, boolean line, boolean marker) { throw new UnsupportedOperationException("placeholder"); }
  public void plotXY_add(float[] x, float[] y, Color color, Color markColor, String name, boolean line, boolean marker) { throw new UnsupportedOperationException("placeholder"); }
  public void plotXY_histogram(float[] x, float[] y, String xLabel, String yLabel, String title,
      Color color, Color markColor, String name, boolean line, boolean marker) { throw new UnsupportedOperationException("placeholder"); }
  public void plotXY_profile_multi(float[] x, float[][] ys, String xLabel, String yLabel, String title,
      boolean b, Color[] colors, String[] names, boolean line, boolean marker) { throw new UnsupportedOperationException("placeholder"); }
  public void plotXY_pair_wise_scatter_plot(float[][] x, String[] names, String title, Color lineColor,
      boolean line, Color markColor, boolean mark, float max) { throw new UnsupportedOperationException("placeholder"); }
  public void setScale(float[] xMinMax, float[] yMinMax) { throw new UnsupportedOperationException("placeholder"); }
}
