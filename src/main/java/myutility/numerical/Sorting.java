package myutility.numerical;

import java.util.Arrays;

/**
 * Sorting of paired arrays: the key is sorted and the other array keeps its entries aligned.
 */
public class Sorting {

  /** Sorts key (ascending or descending), moving other[i] together with key[i]. */
  public static void quicksort(boolean ascending, float[] key, float[] other) {
    Integer[] order = new Integer[key.length];
    for (int i=0; i<order.length; i++) order[i] = i;
    Arrays.sort(order, (a, b) -> ascending ? Float.compare(key[a], key[b]) : Float.compare(key[b], key[a]));
    float[] k = key.clone();
    float[] o = other.clone();
    for (int i=0; i<order.length; i++){
      key[i] = k[order[i]];
      other[i] = o[order[i]];
    }
  }
}
