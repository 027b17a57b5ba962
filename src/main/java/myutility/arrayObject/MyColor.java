package myutility.arrayObject;

import java.awt.Color;

/**
 * A colour per series index, taken from a small palette and cycling past its end.
 */
public class MyColor {

  private static final Color[] basic = {Color.red, Color.blue, Color.green, Color.magenta,
      Color.orange, Color.cyan, Color.black, Color.pink};

  private static final Color[] gene = {Color.blue, Color.red, new Color(0, 150, 0),
      Color.magenta, new Color(200, 120, 0), new Color(0, 150, 150), Color.darkGray,
      new Color(120, 60, 180)};

  public static Color getGeneColorBasic(int i){
    return basic[Math.abs(i) % basic.length];
  }

  public static Color getGeneColor(int i){
    return gene[Math.abs(i) % gene.length];
  }
}
