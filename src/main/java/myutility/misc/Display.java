package myutility.misc;

/**
 * Console output used by every part of the program.
 */
public class Display {

  /** Prints the text as given, with no newline added. */
  public static void display(String text){
    System.out.print(text);
  }

  /** Prints the head, then the values tab-separated on one line. */
  public static void display(String head, float[] values){
    System.out.print(head + "\n");
    System.out.print(row(values) + "\n");
  }

  /** Prints the head, then each row of values tab-separated, a row per line. */
  public static void display(String head, float[][] values){
    System.out.print(head + "\n");
    for (int i=0; i<values.length; i++) System.out.print(row(values[i]) + "\n");
  }

  private static String row(float[] values){
    StringBuilder line = new StringBuilder();
    for (int i=0; i<values.length; i++){
      if (i > 0) line.append('\t');
      line.append(values[i]);
    }
    return line.toString();
  }
}
