package normalization;

import java.io.File;

public class AffyDataConversion {
  public static String[] getArrayName(String[] header) { throw new UnsupportedOperationException("placeholder"); }
  public void probeNames_PM_MM_merge(File probeNames, File pm, File mm, File out) { throw new UnsupportedOperationException("placeholder"); }
  public void log_sum_pm(File merged) { throw new UnsupportedOperationException("placeholder"); }
  public void sum_log_pm(File merged) { throw new UnsupportedOperationException("placeholder"); }
  public void log_sum_pm_mm(File merged) { throw new UnsupportedOperationException("placeholder"); }
  public void sum_log_pm_mm(File merged) { throw new UnsupportedOperationException("placeholder"); }
  public void probeNames_log_sum_pm(File probeNames, File pm, File out) { throw new UnsupportedOperationException("placeholder"); }
  public void probeNames_sum_log_pm(File probeNames, File pm, File out) { throw new UnsupportedOperationException("placeholder"); }
  public void probeNames_log_sum_pm_mm(File probeNames, File pm, File mm, File out) { throw new UnsupportedOperationException("placeholder"); }
  public void probeNames_sum_log_pm_mm(File probeNames, File pm, File mm, File out) { throw new UnsupportedOperationException("placeholder"); }
}
