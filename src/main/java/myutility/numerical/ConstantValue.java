package myutility.numerical;

public class ConstantValue {
  /** ln 2: log2(v) = Math.log(v)/log2 and 2^v = Math.exp(v*log2). */
  public static final float log2 = (float) Math.log(2.);
}
