/*
 * Normalizes paired control (x) and treated (y) intensity arrays by fitting a curve to their
 * scatter and transforming the arrays in place. The fits come from DataModeling: a Gaussian
 * histogram fit, straight-line fits, and polynomial fits. For polynomial fits,
 * polynormialRegression tries both x-on-y and y-on-x and records the better direction in the
 * static fitPoly_with_x. The line builders and every adjustment method read that flag, so
 * polynormialRegression must run on the same data before them. The adjustments step down from a
 * polynomial stage to a quadratic stage to a linear stage, refitting between stages, and finish
 * with a loop that repeats the linear transformation until consecutive fits agree.
 */
package normalization;

import java.text.DecimalFormat;

import myutility.misc.Display;
import myutility.numerical.DataModeling;
import myutility.numerical.FGauss;
import myutility.numerical.FPoly;
import myutility.numerical.Sorting;
import myutility.statistics.Statistics;

public class SVNormalization {
  /**
   * Bin centres and bin values from the most recent histogramRegression call. They are static, so
   * each call overwrites the previous call's values.
   */
  public static float[] binCenter;
  public static float[]  bin;
  /**
   * True when the last polynomial fit of degree two or more modelled x as a function of y, false
   * when it modelled y as a function of x. A degree-1 call leaves the flag unchanged.
   */
  public static boolean fitPoly_with_x;

  /**
   * Row 0 holds the fitted Gaussian value at each x, and row 1 holds the absolute residual |y -
   * fit| at the same index. y must have at least x.length entries.
   */
  public static float[][] getHistogramRegressionLine(float[] fittingresult, float[] x, float[] y){
/*
 *  purpose:  get the data array for the current fitting function
 */
    float[][] regressionLine = new float[2][x.length];

    for (int i = 0; i<x.length; i++){
      regressionLine[0][i] = FGauss.getFGaussValue(x[i], fittingresult, 3);
      regressionLine[1][i] = Math.abs(y[i] - regressionLine[0][i]);
    }

    return regressionLine;
  }

  public static float[] histogramRegression(float[] r, float[] fittingResult){
    // Integer division gives one bin per 25 values, so 100 values give 4 bins and fewer than 25
    // values give 0 bins.
    int numBins = r.length/25;
    DataModeling dm = new DataModeling();

    // The argument is replaced by the histogram fit, so callers must use the returned array rather
    // than the one they passed in.
    fittingResult = dm.histogramFitting(r, numBins);

    binCenter = dm.getBinCenter();
    bin = dm.getBin();

    return fittingResult;
  }
  /**
   * Prints entries 0, 1 and 2 of a histogram fit as peak, mean and width, each with five decimals.
   */
  private static void displayHistogramFittingResult(float[] result){
    DecimalFormat df = new DecimalFormat("0.00000");
    Display.display("\nNormal Distribution Regression Result:");
    Display.display("\nPeak = \t" + df.format(result[0]) + "");
    Display.display("\nMean = \t" + df.format(result[1]) + "");
    Display.display("\nWidth = \t" + df.format(result[2]) + "\n");
  }

  /**
   * A null result prints nothing. Intercept and slope are formatted to five decimals, while any of
   * the four optional trailing entries that are present are printed unformatted.
   */
  public static void displayLinearRegressionResult(String head, float[] result){
    if (result == null) return;
    DecimalFormat df = new DecimalFormat("0.00000");
    Display.display(head + "\n");
    Display.display("Least squares linear regression fitting model y = a + bx:");
    Display.display("a (Interception) =\t"+ df.format(result[0]) +
                    "\nb (Slope) =\t" + df.format(result[1]));
    if (result.length > 2)
      Display.display("Error of a:\t" + result[2]);
    if (result.length > 3)
      Display.display("Error of b:\t" + result[3]);
    if (result.length > 4)
      Display.display("chi-square:\t" + result[4]);
    if (result.length > 5)
      Display.display("probability Q value:\t" + result[5]);
  }

  /**
   * Prints every coefficient on its own line, indexed from 0, with five decimals.
   */
  private static void displayPolynomialResilt(float[] result){
    DecimalFormat df = new DecimalFormat("0.00000");
    Display.display("Least squares polynormial regression fitting result:\n");
    for (int i=0; i<result.length; i++)
      Display.display("result[" + i + "] = " + df.format(result[i]) + "\n");
  }

  /**
   * Returns the result of dm.fitexy or dm.fit, with intercept and slope first, as
   * displayLinearRegressionResult prints them.
   */
  public static float[] linearRegression(float[] x_control, float[] y_treated, float[] sigx, float[] sigy){
    float[] fittingResult = null;
    DataModeling dm = new DataModeling();

    // fitexy runs only when both sigma arrays are present and sigx matches x in length. Otherwise
    // dm.fit runs with no sigma array, so the call still yields a fit when sigmas are absent or
    // mismatched.
    if (sigx != null && sigy != null && sigx.length == x_control.length)
      fittingResult = dm.fitexy(x_control, y_treated, x_control.length, sigx, sigy);
    else
      fittingResult = dm.fit(x_control, y_treated, x_control.length, null, false);

    return fittingResult;
  }
  public static float[] polynormialRegression(float[] x_control, float[] y_treated,
                                              float[] sigx, float[] sigy, int degree){
    // Degree 1 goes straight to the straight-line fit and leaves fitPoly_with_x at its previous
    // value.
    if (degree == 1) return linearRegression(x_control, y_treated, sigx, sigy);

    int numParameter = degree + 1;
    DataModeling dm = new DataModeling();
    FPoly fp = new FPoly();
    float[] fittingResultX = new float[numParameter], fittingResultY = new float[numParameter];
    // Every coefficient starts at 1, and the ia flags mark all degree+1 coefficients as free. For
    // example, degree 2 gives three coefficients.
    for (int i= 0; i<numParameter; i++) {
      fittingResultX[i] = 1.f;
      fittingResultY[i] = 1.f;
    }
    boolean[] ia = new boolean[numParameter];
    for (int i= 0; i<numParameter; i++) ia[i] = true;

    //try x fitting
    fittingResultX  = dm.lfit(y_treated, x_control, sigx, fittingResultX, ia, fp, DataModeling.Polynomial);
    // The chi-square is read right after each lfit, before the next fit on the same dm object.
    float chisqx = dm.getChiSquare();

    //try y fitting
    fittingResultY  = dm.lfit(x_control, y_treated, sigy, fittingResultY, ia, fp, DataModeling.Polynomial);
    float chisqy = dm.getChiSquare();

    // The direction with the smaller chi-square wins, and a tie goes to the y-on-x fit. The flag
    // records the choice for the line builders and the adjustment methods.
    if (chisqx < chisqy){
      fitPoly_with_x = true;
      return fittingResultX;
    }
    else{
      fitPoly_with_x = false;
      return fittingResultY;
    }
  }

  /**
   * Row 0 holds two x values and row 1 the matching y values from y = a + b x, starting at the
   * smallest and largest x. An endpoint whose y falls outside the y data range is moved along the
   * line to that bound. For example, a=0, b=2, x in [0,5] and y in [0,8] give (0,0) and (5,10).
   * Since 10 > 8, the upper end becomes y=8 with x=(8-0)/2=4.
   */
  public static float[][] getLinearRegressionLine(float[] fittingresult, float[] x, float[] y){
/*
 *  purpose:  get the data array for the current fitting function
 */
    float[][] regressionLine = new float[2][2];
    regressionLine[0][0] = Statistics.minVal(x);
    regressionLine[0][1] = Statistics.maxVal(x);

    regressionLine[1][0] = fittingresult[0] + fittingresult[1] * regressionLine[0][0];
    regressionLine[1][1] = fittingresult[0] + fittingresult[1] * regressionLine[0][1];

    float yScale = Statistics.minVal(y);
    // Only the first endpoint is compared with min(y), and only the second with max(y).
    if (regressionLine[1][0] < yScale){
      regressionLine[1][0] = yScale;
      regressionLine[0][0] = (regressionLine[1][0] - fittingresult[0]) / fittingresult[1];
    }
    yScale = Statistics.maxVal(y);
    if (regressionLine[1][1] > yScale){
      regressionLine[1][1] = yScale;
      regressionLine[0][1] = (regressionLine[1][1] - fittingresult[0]) / fittingresult[1];
    }
    return regressionLine;
  }

 /**
  * Builds one fitted point per input point. In the x-on-y case the polynomial is evaluated at each
  * y to give a fitted x. In the y-on-x case it is evaluated at each x to give a fitted y. Row 0 is
  * always the x-axis and row 1 the y-axis.
  */
 public static float[][] getPolynormialRegressionLine(float[] fittingresult, float[] x, float[] y){
    float[][] regressionLine = new float[2][x.length];

    if (fitPoly_with_x){
      for (int i =0; i< x.length; i++)
        regressionLine[0][i] = FPoly.getYValue(y[i], fittingresult, fittingresult.length);

      for (int i =0; i< x.length; i++)
        regressionLine[1][i] = y[i];

      // Both rows go to Sorting.quicksort with row 0 first, so each fitted pair stays matched
      // after reordering.
      Sorting.quicksort(true, regressionLine[0], regressionLine[1]);
    }
    else{
      for (int i =0; i< x.length; i++)
        regressionLine[1][i] = FPoly.getYValue(x[i], fittingresult, fittingresult.length);

      for (int i =0; i< x.length; i++)
        regressionLine[0][i] = x[i];

      Sorting.quicksort(true, regressionLine[0], regressionLine[1]);
    }

    return regressionLine;
  }

   /**
    * Samples the fitted polynomial on an evenly spaced grid rather than at the data points. The
    * independent variable (y when fitPoly_with_x is set, x otherwise) runs from its minimum to its
    * maximum in steps of 0.01. Row 0 still holds x-axis values and row 1 y-axis values, and the
    * rows are not sorted.
    */
   public static float[][] getPolynormialRegressionLine_delta(float[] fittingresult, float[] x, float[] y){

    float[][] regressionLine = new float[2][];
    float min, max;
    int num;
    float delta = 0.01f;

    if (fitPoly_with_x){
      min = Statistics.minVal(y);
      max = Statistics.maxVal(y);
      // For example, min 2 and max 3 give floor(100)+1 = 101 samples, from 2.00 to 3.00. The
      // sample count grows with the range, so a range of 20 gives 2001 samples.
      num = (int) Math.floor((max - min)/0.01)+1;
      regressionLine[1] = new float[num];
      regressionLine[0] = new float[num];
      for (int i =0; i< num; i++) regressionLine[1][i] = min + i * delta;
      for (int i =0; i< num; i++)
        regressionLine[0][i] = FPoly.getYValue(regressionLine[1][i], fittingresult, fittingresult.length);
    }
    else{
      min = Statistics.minVal(x);
      max = Statistics.maxVal(x);
      num = (int) Math.floor((max - min)/0.01)+1;
      regressionLine[1] = new float[num];
      regressionLine[0] = new float[num];
      for (int i =0; i< num; i++) regressionLine[0][i] = min + i * delta;
      for (int i =0; i< num; i++)
        regressionLine[1][i] = FPoly.getYValue(regressionLine[0][i], fittingresult, fittingresult.length);
    }

    return regressionLine;
  }

  /**
   * The marked arrays are the subset that is fitted. Each correction found on them is applied to
   * both the marked arrays and the full arrays, in place. fitPoly_with_x must still describe the
   * direction of newFittingResult when this method is called.
   */
  public static float[] polynormialRegressionAdjustment_on_selectedGenes
   (float[] x_control_marked, float[] y_treated_marked,
    float[] sigx_marked, float[] sigy_marked,
    float[] newFittingResult,
    float[] x_control, float[] y_treated){

  // The coefficient count picks the starting stage: more than 3 starts with the polynomial stage,
  // 3 with the quadratic stage, and 2 with the linear stage only. Fewer than 2 returns null and
  // changes nothing.
  int numberParameters = newFittingResult.length;

  if (numberParameters > 3){
    DataTransformation.log2Intensity_PolynormialAdjustment
      (fitPoly_with_x, x_control_marked, y_treated_marked, newFittingResult);
    DataTransformation.log2Intensity_PolynormialAdjustment
      (fitPoly_with_x, x_control, y_treated, newFittingResult);

    // Refitting a quadratic on the already adjusted marked data also resets fitPoly_with_x. The
    // quadratic adjustments below therefore use the direction of this new fit, not the one used
    // for the polynomial stage.
    float[] quadarticFittingResult = polynormialRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked, 2);
    DataTransformation.log2Intensity_QuardraticAdjustment
      (fitPoly_with_x, x_control_marked, y_treated_marked, quadarticFittingResult);
    // The full arrays go through quardraticAdjustment_exclude_zero, which leaves (0, 0) points
    // untouched.
    SVNormalization.quardraticAdjustment_exclude_zero(x_control, y_treated, quadarticFittingResult);

    // The linear stage is refit on the marked data after the quadratic correction has been
    // applied.
    float[] linearFittingresult = SVNormalization.linearRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked);
    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
       linearFittingresult, x_control, y_treated);
  }
  else if (numberParameters == 3){
    // With exactly three coefficients the passed fit is used directly as the quadratic, and no
    // refit happens before the quadratic correction.
    DataTransformation.log2Intensity_QuardraticAdjustment
      (fitPoly_with_x, x_control_marked, y_treated_marked, newFittingResult);
    SVNormalization.quardraticAdjustment_exclude_zero(x_control, y_treated, newFittingResult);

    float[] linearFittingresult = SVNormalization.linearRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked);

    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
       linearFittingresult, x_control, y_treated);
  }
  else if (numberParameters == 2){
    // Two coefficients are taken as intercept and slope and go straight into the iterative linear
    // adjustment.
    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
        newFittingResult, x_control, y_treated);
  }
  else
    return null;
  }


  /**
   * Same stages as polynormialRegressionAdjustment_on_selectedGenes. The difference is that the
   * polynomial stage passes a curve sampled every 0.01, together with maData_marked or maData, to
   * DataTransformation.
   */
  public static float[] polynormialRegressionAdjustment_on_selectedGenes_delta
   (float[] x_control_marked, float[] y_treated_marked,
    float[] sigx_marked, float[] sigy_marked,
    float[] newFittingResult,
    float[] x_control, float[] y_treated, float[][] maData_marked, float[][] maData){

    float[][] polyregressionLine;

  int numberParameters = newFittingResult.length;

  if (numberParameters > 3){
    // The curve is sampled over the range of the marked data only, and that same curve is used for
    // both the marked and the full arrays.
    polyregressionLine = getPolynormialRegressionLine_delta(newFittingResult, x_control_marked, y_treated_marked);
    // Prints the lengths of maData_marked[0] and the marked x array, so the two can be compared.
    Display.display("maData_marked num =" + maData_marked[0].length + ". x_control_marked num = " + x_control_marked.length + "\n");
    DataTransformation.log2Intensity_PolynormialAdjustment_delta
      (fitPoly_with_x, x_control_marked, y_treated_marked, polyregressionLine[0], polyregressionLine[1], maData_marked);
    DataTransformation.log2Intensity_PolynormialAdjustment_delta
      (fitPoly_with_x, x_control, y_treated, polyregressionLine[0], polyregressionLine[1], maData);

    // As in the non-delta version, this quadratic refit resets fitPoly_with_x before the quadratic
    // corrections run.
    float[] quadarticFittingResult = polynormialRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked, 2);
    DataTransformation.log2Intensity_QuardraticAdjustment
      (fitPoly_with_x, x_control_marked, y_treated_marked, quadarticFittingResult);
    SVNormalization.quardraticAdjustment_exclude_zero(x_control, y_treated, quadarticFittingResult);

    float[] linearFittingresult = SVNormalization.linearRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked);
    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
       linearFittingresult, x_control, y_treated);
  }
  else if (numberParameters == 3){
    // With three coefficients the sampled curve is not used at all, so this path matches the
    // non-delta version.
    DataTransformation.log2Intensity_QuardraticAdjustment
      (fitPoly_with_x, x_control_marked, y_treated_marked, newFittingResult);
    SVNormalization.quardraticAdjustment_exclude_zero(x_control, y_treated, newFittingResult);

    float[] linearFittingresult = SVNormalization.linearRegression(x_control_marked, y_treated_marked,
        sigx_marked, sigy_marked);

    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
       linearFittingresult, x_control, y_treated);
  }
  else if (numberParameters == 2){
    // The linear-only path is the same as in the non-delta version.
    return linearRegressionAdjustment_on_selectedGenes
      (x_control_marked, y_treated_marked, sigx_marked, sigy_marked,
        newFittingResult, x_control, y_treated);
  }
  else
    return null;
  }

  // moves each point onto the quadratic fit by rotating around the 45-degree diagonal
  private static void quardraticAdjustment_exclude_zero(float[] x_control, float[] y_treated,
                                              float[] newFittingResult){

    // Each point is moved along its own anti-diagonal, so x+y = s is kept fixed. The method finds
    // the curve point with the same sum s, measures how far that curve point lies from the x=y
    // diagonal, and shifts the data point by that distance so the curve point would land on the
    // diagonal.
    float my_x, my_y, dum1, dum2, dum3=0;
    int numItem = x_control.length;
    float sqrt2 = (float) Math.sqrt(2.);

    if (fitPoly_with_x){
      for (int i=0; i<numItem; i++){
        // Points at (0, 0) are skipped and keep their values.
        if (x_control[i] == 0 && y_treated[i] == 0) continue;

        // The curvature coefficient is the same for every point. If its magnitude is 1e-7 or less,
        // the method returns at the first nonzero point, so no point is changed.
        if (Math.abs(newFittingResult[2]) > 1.e-7)
          dum3 = 0.5f/newFittingResult[2];
        else
          return;
          
        dum1 = (newFittingResult[1]+1) * (newFittingResult[1]+1);
        // With x = c0 + c1 y + c2 y², the curve point with the same sum s solves c2 y² + (c1+1) y
        // + (c0 - s) = 0. dum1 - dum2 is that equation's discriminant.
        dum2 = 4 * newFittingResult[2]*(newFittingResult[0] - x_control[i] - y_treated[i]);
        // In this branch a negative discriminant sets the root term to 0 instead of skipping the
        // point.
        dum2 = (dum1 >= dum2) ? (float) Math.sqrt(dum1 - dum2) : 0;
        my_y = (-(newFittingResult[1]+1) + dum2) * dum3;
        // The other coordinate comes from the fixed sum, which keeps the curve point on the
        // point's anti-diagonal.
        my_x = x_control[i] + y_treated[i] - my_y;

        dum1 = (float) Math.atan(my_y/my_x);
        // An angle below 45 degrees puts the curve point under the diagonal, so the data point
        // moves up-left. Above 45 degrees it moves down-right. The distance moved is r·sin of the
        // angle gap.
        if (dum1 <= Math.PI/4){
          dum1 = (float)(Math.PI/4) - dum1;
          dum2 = (float) Math.sqrt(my_x * my_x + my_y * my_y) * (float) Math.sin(dum1);
          // Adding and subtracting d/√2 moves the point a distance d along the anti-diagonal while
          // keeping x+y unchanged.
          x_control[i] -= sqrt2* 0.5f * dum2;
          y_treated[i] += sqrt2* 0.5f * dum2;
        }
        else{
          dum1 -= (float)(Math.PI/4);
          dum2 = (float) Math.sqrt(my_x * my_x + my_y * my_y) * (float) Math.sin(dum1);
          x_control[i] += sqrt2* 0.5f * dum2;
          y_treated[i] -= sqrt2* 0.5f * dum2;
        }
      }
    }
    else{
      for (int i = 0; i< numItem; i++){
        if (x_control[i] == 0 && y_treated[i] == 0) continue;
        if (Math.abs(newFittingResult[2]) > 1.e-7)
          dum3 = 0.5f/newFittingResult[2];
        else
          return;

        // Here the curve is y = c0 + c1 x + c2 x², solved for x. For example, with y = x² and the
        // point (2,4), s = 6 and the root term is √(1+24) = 5. That gives my_x = (-1+5)/2 = 2 and
        // my_y = 4.
        dum1 = (newFittingResult[1]+1) * (newFittingResult[1]+1);
        dum2 = 4 * newFittingResult[2]*(newFittingResult[0] - x_control[i] - y_treated[i]);
        // A negative discriminant means no point of the curve has this sum: the point stays, as
        // DataTransformation leaves it.
        if (dum1 >= dum2)
          dum2 = (float) Math.sqrt(dum1 - dum2);
        else
          continue;

        my_x = (-(newFittingResult[1]+1) + dum2)*dum3;
        my_y = x_control[i] + y_treated[i] - my_x;

        // Continuing the example: atan(4/2) ≈ 1.107, which is more than π/4. The gap is 0.322, r =
        // √20 ≈ 4.472 and d ≈ 1.414, so x becomes 3 and y becomes 3. The point (2,4) maps onto the
        // diagonal at (3,3).
        dum1 = (float) Math.atan(my_y/my_x);
        if (dum1 <= Math.PI/4){
          dum1 = (float)(Math.PI/4) - dum1;
          dum2 = (float) Math.sqrt(my_x * my_x + my_y * my_y) * (float) Math.sin(dum1);
          x_control[i] -= sqrt2* 0.5f * dum2;
          y_treated[i] += sqrt2* 0.5f * dum2;
        }
        else{
          dum1 -= (float)(Math.PI/4);
          dum2 = (float) Math.sqrt(my_x * my_x + my_y * my_y) * (float) Math.sin(dum1);
          x_control[i] += sqrt2* 0.5f * dum2;
          y_treated[i] -= sqrt2* 0.5f * dum2;
        }
      }
    }
  }

  /**
   * Repeats a loop: apply the current line to the marked and full arrays through
   * DataTransformation, then refit the line on the marked data. It stops when two consecutive fits
   * agree within 0.01 in intercept and 0.001 in slope. It returns the last fit that was applied.
   */
  public static float[] linearRegressionAdjustment_on_selectedGenes
  (float[] x_control_marked, float[] y_treated_marked,
   float[] sigx_marked, float[] sigy_marked, float[] newFittingResult,
   float[] x_control, float[] y_treated){

      float[] fittingResult;
      fittingResult = new float[newFittingResult.length];
      // The -1000 entries act as a previous fit that the first comparison cannot match unless the
      // new fit lies within tolerance of -1000, so the loop normally makes at least one refit.
      for (int i=0; i< newFittingResult.length; i++) fittingResult[i] = -1000.f;

      int iteration = 0;
      boolean moreFitting = true;
      while (moreFitting){
	// Passes 0 to 50 can transform and refit. Pass 51 applies the last fit once more and stops, so
	// the transformation is applied at most 52 times.
	if (iteration > 50) {
	  moreFitting = false;
	  fittingResult = newFittingResult;
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	    x_control_marked, y_treated_marked);
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	     x_control, y_treated);
	  Display.display("CAUTION: MAX iteration is reached.\n");
	}
	else if ((Math.abs(newFittingResult[0] - fittingResult[0]) < 0.01 &&
	    Math.abs(newFittingResult[1] - fittingResult[1]) < 0.001)){
	  // On convergence the agreeing fit is still applied once more before the method returns it.
	  moreFitting = false;
	  fittingResult = newFittingResult;
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	    x_control_marked, y_treated_marked);
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	     x_control, y_treated);
	}
	else{
	  // fittingResult now refers to the same array as the applied fit, and the next comparison
	  // measures the refit against it.
	  fittingResult = newFittingResult;
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	    x_control_marked, y_treated_marked);
	  DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
	     x_control, y_treated);
	  newFittingResult = linearRegression(x_control_marked, y_treated_marked, sigx_marked, sigy_marked);
	}
	iteration ++;
      }
      return fittingResult;
    }


  /**
   * This is the single-dataset form of polynormialRegressionAdjustment_on_selectedGenes: each
   * stage is fitted on and applied to the same arrays. Its quadratic stage uses DataTransformation
   * alone. It returns null for fewer than two coefficients.
   */
  public static float[] polynormialRegressionAdjustment
   (float[] x_control, float[] y_treated, float[] sigx, float[] sigy,
    float[] newFittingResult){

    int numberParameters = newFittingResult.length;

    if (numberParameters > 3){
      DataTransformation.log2Intensity_PolynormialAdjustment
        (fitPoly_with_x, x_control, y_treated, newFittingResult);
      // This refit also resets fitPoly_with_x, and the quadratic transformation right below uses
      // the new value.
      float[] quadarticFittingResult = polynormialRegression(x_control, y_treated, sigx, sigy, 2);
      DataTransformation.log2Intensity_QuardraticAdjustment
        (fitPoly_with_x, x_control, y_treated, quadarticFittingResult);

      float[] linearFittingresult = linearRegression(x_control, y_treated, sigx, sigy);

      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, linearFittingresult);
    }
    else if (numberParameters == 3){
      DataTransformation.log2Intensity_QuardraticAdjustment
        (fitPoly_with_x, x_control, y_treated, newFittingResult);
      float[] linearFittingresult = linearRegression(x_control, y_treated, sigx, sigy);

      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, linearFittingresult);
    }
    else if (numberParameters == 2){
      // Two coefficients are taken as intercept and slope and go directly into the iterative
      // linear adjustment.
      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, newFittingResult);
    }
    else
      return null;
  }

  /**
   * Like polynormialRegressionAdjustment, except the polynomial stage applies a curve sampled
   * every 0.01 over the data's own range, together with maData.
   */
  public static float[] polynormialRegressionAdjustment_delta
   (float[] x_control, float[] y_treated, float[] sigx, float[] sigy,
    float[] newFittingResult, float[][] maData){

    int numberParameters = newFittingResult.length;
    float[][] polyregressionLine;

    if (numberParameters > 3){
      // The curve is sampled from these arrays before they are adjusted, and the adjustment then
      // reads it in place.
      polyregressionLine = getPolynormialRegressionLine_delta(newFittingResult, x_control, y_treated);
      DataTransformation.log2Intensity_PolynormialAdjustment_delta
        (fitPoly_with_x, x_control, y_treated, polyregressionLine[0], polyregressionLine[1], maData);

      float[] quadarticFittingResult = polynormialRegression(x_control, y_treated, sigx, sigy, 2);
      DataTransformation.log2Intensity_QuardraticAdjustment
        (fitPoly_with_x, x_control, y_treated, quadarticFittingResult);

      float[] linearFittingresult = linearRegression(x_control, y_treated, sigx, sigy);

      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, linearFittingresult);
    }
    else if (numberParameters == 3){
      DataTransformation.log2Intensity_QuardraticAdjustment
        (fitPoly_with_x, x_control, y_treated, newFittingResult);
      float[] linearFittingresult = linearRegression(x_control, y_treated, sigx, sigy);

      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, linearFittingresult);
    }
    else if (numberParameters == 2){
      return linearRegressionAdjustment
        (x_control, y_treated, sigx, sigy, newFittingResult);
    }
    else
      return null;
  }
 /**
  * Runs the same loop as linearRegressionAdjustment_on_selectedGenes, with the same stopping
  * rules, on one pair of arrays that is both fitted and transformed.
  */
 public static float[] linearRegressionAdjustment
  (float[] x_control, float[] y_treated, float[] sigx, float[] sigy,
   float[] newFittingResult){

      float[] fittingResult;
      fittingResult = new float[newFittingResult.length];
      // The same -1000 entries stand in for a previous fit, so the first pass normally refits.
      for (int i=0; i< newFittingResult.length; i++) fittingResult[i] = -1000.f;

      int iteration = 0;
      boolean moreFitting = true;
      // This test picks between two loops that run the same steps. The choice between fitexy and
      // fit is made again inside linearRegression with the same test.
      if (sigx != null && sigy != null && sigx.length == x_control.length){
        while (moreFitting){
          if (iteration > 50) {
            moreFitting = false;
            fittingResult = newFittingResult;
            DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
              x_control, y_treated);
            Display.display("CAUTION: MAX iteration is reached.\n");
          }
          else if ((Math.abs(newFittingResult[0] - fittingResult[0]) < 0.01 &&
                Math.abs(newFittingResult[1] - fittingResult[1]) < 0.001)){
            moreFitting = false;
            fittingResult = newFittingResult;
            DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
              x_control, y_treated);
          }
          else{
            fittingResult = newFittingResult;
            DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
              x_control, y_treated);
            // Each refit sees the data after every transformation so far. The loop stops when
            // consecutive fits differ by less than 0.01 in intercept and 0.001 in slope.
            newFittingResult = linearRegression(x_control, y_treated, sigx, sigy);
          }
          iteration ++;
        }
      }
      else{
          while (moreFitting){
            if (iteration > 50) {
              moreFitting = false;
              fittingResult = newFittingResult;
              DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
                x_control, y_treated);
              Display.display("CAUTION: MAX iteration is reached.\n");
            }
            else if ((Math.abs(newFittingResult[0] - fittingResult[0]) < 0.01 &&
                  Math.abs(newFittingResult[1] - fittingResult[1]) < 0.001)){
              moreFitting = false;
              fittingResult = newFittingResult;
              DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
                x_control, y_treated);
            }
            else{
              fittingResult = newFittingResult;
              DataTransformation.log2Intensity_LinearTransformation(fittingResult[0], fittingResult[1],
                x_control, y_treated);
              newFittingResult = linearRegression(x_control, y_treated, sigx, sigy);
            }
            iteration ++;
          }
      }
      return fittingResult;
    }
}
