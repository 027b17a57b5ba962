package myutility.numerical;

public class Sorting {
  public static void quicksort(boolean ascending, float[] key, float[] other) { throw new UnsupportedOperationException("placeholder"); }
}
