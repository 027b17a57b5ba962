/*
 * Normalizes a tab-separated probe-by-array table against a reference profile and plots and saves
 * the result. read_AffyCompiledFile fills the shared state (data, arrayName, readinData,
 * startCol), and every other method reads it, so it must run first. The reference profile refData
 * is loaded from a file or built on first use as the per-probe mean of all arrays. The data can
 * then be background-subtracted, globally rescaled, fitted by iterated regression, or adjusted
 * locally in M-A space. Single-array operations keep a one-level snapshot in orignalData for undo.
 * save_affyData writes the table and, next to the input file, the background and reference values.
 */
package normalization;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import myutility.arrayObject.MyColor;
import myutility.io.FileIO;
import myutility.misc.Display;
import myutility.numerical.ConstantValue;
import myutility.numerical.DataConversion;
import myutility.numerical.NumericalAnalysis;
import myutility.plot2D.DataPlot;
import myutility.statistics.Correlation;
import myutility.statistics.Statistics;

/**
 * <p>Title: AffyDataNomrlization</p>
 * <p>Description: normlize Affy data</p>
 *
 */

public class AffyDataNormalization
{

	/**
	 * Created on first use by any plot method when the constructor was given null, then reused so
	 * later plots draw into the same window.
	 */
	DataPlot dataPlot;
	/**
	 * Indexed data[array][probe]: one row per array column of the input, one entry per data row.
	 * Values are log-scale once read_AffyCompiledFile has converted intensities.
	 */
	float[][] data;
	/**
	 * One value per probe, in the input's row order; every comparison pairs refData[i] with
	 * data[a][i].
	 */
	float[] refData;
	/**
	 * Single undo snapshot of one array's values, with no record of which array it came from.
	 */
	float[] orignalData;
	float[] mean;
	/**
	 * Background per array on the same log scale as data; it is converted back to linear before it
	 * is subtracted.
	 */
	float[] bkg_data;
	String[] arrayName;
	/**
	 * Raw input table; row 0 is the header and row i + 1 holds probe i.
	 */
	String[][] readinData;
	File file;
	/**
	 * Number of leading text columns before the first array column; recomputed from the header on
	 * read.
	 */
	int startCol = 1;
	/**
	 * Mean of refData, set by loadRefData and rescale_vs_refData and 0 before either runs.
	 */
	float refData_mean;
	float[] xVal_plot;

	/**
	 * dataPlot may be null; the plot methods create one when they need it.
	 */
	public AffyDataNormalization(File f, DataPlot _dataPlot)
	{
		file = f;
		dataPlot = _dataPlot;
	}

	public void generateRefData()
	{
		// For each probe, averages the value over all arrays. With three arrays holding 6, 8 and
		// 10 for one probe, its reference is 8.
		refData = new float[data[0].length];

		//loop throu all the gene/probe
		for (int i = 0; i < refData.length; i++)
		{
			float t = 0;
			for (int j = 0; j < data.length; j++)
			{
				t = t + data[j][i];
			}
			refData[i] = t / data.length;
		}
		Display.display("\nRefData generated.\n");
	}

	public void loadBKGData()
	{
		// Reads the last column of every row after the header. A cell that does not parse becomes
		// 0, which on this log scale still subtracts a linear background of 1, because exp(0) is
		// 1.
		File f = FileIO.openSingleFile();
		String[][] table = FileIO.read_txt(f, "\t");
		int col = table[0].length - 1;
		// Sized by the file's rows, not by the number of arrays. subtractionBackgroundAll reads
		// one entry per array, so the file needs at least one row per array, in array order.
		bkg_data = new float[table.length - 1];
		Display.display("number of BKG values:" + bkg_data.length + "\n");
		for (int i = 0; i < bkg_data.length; i++)
		{
			try
			{
				bkg_data[i] = Float.parseFloat(table[i + 1][col]);
			}
			catch (NumberFormatException e)
			{
				bkg_data[i] = 0;
			}
		}
		Display.display("\nBKGData loaded.\n");
	}

	public void loadRefData()
	{
		File f = FileIO.openSingleFile();
		String[][] table = FileIO.read_txt(f, "\t");
		// Same layout rule as the background file: last column, header skipped, unparseable cells
		// set to 0. The length is not checked against the number of probes in data.
		int col = table[0].length - 1;
		refData = new float[table.length - 1];

		for (int i = 0; i < refData.length; i++)
		{
			try
			{
				refData[i] = Float.parseFloat(table[i + 1][col]);
			}
			catch (NumberFormatException e)
			{
				refData[i] = 0;
			}
		}
		Display.display("\nRefData loaded.\n");
		// Kept so that getGlobalRescaleValue reports the loaded reference's mean.
		refData_mean = Statistics.mean(refData);
		Display.display("\nref data mean = " + refData_mean + "\n");
	}

	public String[] getArrayName()
	{
		return arrayName;
	}

	public void read_AffyCompiledFile()
	{

		readinData = FileIO.read_txt(file, "\t");
		arrayName = AffyDataConversion.getArrayName(readinData[0]);
		// Assumes the array columns are the last ones in the header. With 3 text columns and 4
		// array names the header has 7 fields, so startCol is 3 and array j is read from column 3
		// + j.
		startCol = readinData[0].length - arrayName.length;
		data = new float[arrayName.length][readinData.length - 1];
		// Replaces any loaded background with one 0 per array, so a background file must be loaded
		// after reading.
		bkg_data = new float[arrayName.length];
		//loop through all the probes
		for (int i = 1; i < readinData.length; i++)
		{
			for (int j = 0; j < arrayName.length; j++)
			{
				try
				{
					data[j][i - 1] = Float.parseFloat(readinData[i][j + startCol]);
				}
				catch (NumberFormatException e)
				{
					// Unparseable cells count as 0, the same value used below for intensities
					// under 1.
					data[j][i - 1] = 0;
				}
			}
		}
		// Decides from the first array only. The count is tested before each element is counted,
		// so with 1000 probes (N = 500) the flag is set on reaching the element after the 501st
		// value above 20.
		boolean intensity = false; // not an intensity but a ratio
		int N = data[0].length / 2;
		int num = 0;

		for (int i = 0; i < data[0].length; i++)
		{
			if (num > N)
			{
				intensity = true;
				break;
			}
			if (data[0][i] > 20)
				num++;
		}
		if (intensity)
		{//is not ratio, transferred to log2 values; ratios are left intact

			for (int i = 0; i < data.length; i++)
			{
				for (int j = 0; j < data[i].length; j++)
				{
					// Values below 1 map to 0 rather than to a negative log, so 0 marks a missing
					// or floor value throughout the other methods.
					if (data[i][j] < 1)
						data[i][j] = 0;

					else
						data[i][j] = (float) Math.log(data[i][j]) / ConstantValue.log2;

				}
			}
		}
	}

	public void plot_logIntensity_histogram(int selectedColum, boolean line, boolean marker)
	{

		if (data == null)
			return;
		if (dataPlot == null)
		{
			dataPlot = new DataPlot();

		}
		Display.display("\ncolumn " + selectedColum + " has average: " + Statistics.mean(data[selectedColum])
				+ "\nstandard deviation: " + Statistics.stdDev(data[selectedColum]));

		// Histogram bins come back as histoData[0] and the frequencies as histoData[1].
		float[][] histoData = DataConversion.getHistogramData(data[selectedColum]);

		dataPlot.plotXY_histogram(histoData[0], histoData[1], "Log2 Ratio", "Frequency", "Histogram", Color.red, null,
				arrayName[selectedColum], line, marker);

		dataPlot.repaint();
	}

	public void undo(int selectedColum)
	{

		if (data == null)
			return;

		// Restores the snapshot to whichever column is passed, so the caller must pass the index
		// the snapshot was taken from. Clearing it makes a second undo do nothing.
		if (orignalData != null)
		{
			data[selectedColum] = orignalData;
			orignalData = null;
		}
	}

	public void subtractionBackgroundAll()
	{
		for (int i = 0; i < data.length; i++)
		{
			// Converts the log background back to linear with exp(v * log2), the inverse of the
			// log(x) / log2 used on read, so the subtraction happens in linear units.
			float bk = (float) Math.exp(bkg_data[i] * ConstantValue.log2);
			for (int j = 0; j < data[i].length; j++)
			{
				//from log ratio to intensity
				data[i][j] = (float) Math.exp(data[i][j] * ConstantValue.log2);
				// A probe whose linear value is 300 against a background of 100 keeps the log of
				// 200. Results below 1 drop to 0 instead of going negative.
				data[i][j] -= bk;
				if (data[i][j] >= 1)
					data[i][j] = (float) Math.log(data[i][j]) / ConstantValue.log2;
				else
					data[i][j] = 0;
			}
		}
	}

	public void bkg_subtraction(int selectedColum, String bkg_text)
	{

		if (data == null)
			return;
		else
		{
			// The snapshot is taken before the text is parsed, so even an unparseable background
			// replaces the previous undo state, although the data stay unchanged.
			orignalData = new float[data[selectedColum].length];
			for (int i = 0; i < orignalData.length; i++)
			{
				orignalData[i] = data[selectedColum][i];
			}
		}
		float bkg;
		try
		{
			bkg = Float.parseFloat(bkg_text);
		}
		catch (NumberFormatException ee)
		{
			return;
		}
		// Stored in log form so save_bkg_value writes exactly what the user entered.
		bkg_data[selectedColum] = bkg;
		bkg = (float) Math.exp(bkg * ConstantValue.log2);
		for (int i = 0; i < data[selectedColum].length; i++)
		{
			data[selectedColum][i] = (float) Math.exp(data[selectedColum][i] * ConstantValue.log2);
			data[selectedColum][i] -= bkg;
			if (data[selectedColum][i] >= 1)
				data[selectedColum][i] = (float) Math.log(data[selectedColum][i]) / ConstantValue.log2;
			else
				data[selectedColum][i] = 0;
		}
	}

	public void save_bkg_value()
	{
		if (bkg_data == null)
			return;

		// Written into the input file's directory under a fixed name, one line per array,
		// overwriting any earlier file.
		String outputFile = "substractd_bkg_values.txt";
		//write the background values next to the input file
		try (FileWriter wrt = new FileWriter(new File(file.getParent(), outputFile)))
		{
			PrintWriter out = new PrintWriter(wrt);
			out.print("ArrayName\tbkg_values\n");
			for (int i = 0; i < bkg_data.length; i++)
			{
				out.print(arrayName[i] + "\t" + bkg_data[i] + "\n");

			}
			wrt.flush();
			wrt.close();
		}
		catch (FileNotFoundException e)
		{
			System.out.println("FileNotFoundException " + e.toString());
		}
		catch (IOException e)
		{
			System.out.println("IOException " + e.toString());
		}
	}

	public void rescale_vs_refData()
	{

		if (data == null)
			return;

		if (refData == null)
			//refData is calculated from averging all samples
			generateRefData();

		// Allocated once and reused on later calls; the array count does not change after reading.
		if (mean == null)
			mean = new float[data.length];

		//loop through all the arrays
		for (int i = 0; i < mean.length; i++)
		{
			mean[i] = Statistics.mean(data[i]);

			Display.display("\narray " + arrayName[i] + " has mean = " + mean[i] + "\n");
		}
		refData_mean = Statistics.mean(refData);

		Display.display("\nref data mean = " + refData_mean);
		for (int i = 0; i < data.length; i++)
		{
			// Each array is scaled by refData_mean / mean[i]. With a reference mean of 8 and an
			// array mean of 10, the factor is 0.8, which brings the array's mean to the
			// reference's.
			DataConversion.scaling2D_exclude_zero(data[i], (refData_mean / mean[i]));
		}
	}

	public float getGlobalRescaleValue()
	{
		return refData_mean;
	}

	public void regression_vs_refData(String str_degree)
	{

		if (refData == null)
			generateRefData();

		int degree = 1;
		try
		{
			// Non-integer text leaves every array untouched. Degree 1 or less applies only the
			// linear fit.
			degree = Integer.parseInt(str_degree);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		// One scratch buffer shared by every array's polynomial step.
		float[][] maData = new float[2][refData.length];
		for (int i = 0; i < data.length; i++)
		{
			System.out.print("Regression: " + arrayName[i] + "\n");
			// Linear regression always runs first; the polynomial pass then works on its output.
			data[i] = linearRegression_vs_refData(refData, data[i]);
			if (degree > 1)
				data[i] = polynomialRegression_vs_refData(refData, data[i], degree, maData);

		}
	}

	public void regression_vs_refData_with_plot(String str_degree, int selectedArray)
	{

		if (refData == null)
			generateRefData();
		// Snapshot for undo of the selected array before it is modified.
		if (orignalData == null || orignalData.length != data[selectedArray].length)
			orignalData = new float[data[selectedArray].length];

		for (int i = 0; i < orignalData.length; i++)
		{
			orignalData[i] = data[selectedArray][i];
		}
		int degree = 1;
		try
		{
			degree = Integer.parseInt(str_degree);
		}
		catch (NumberFormatException e)
		{
			return;
		}

		if (orignalData == null || orignalData.length != data[selectedArray].length)
			orignalData = new float[data[selectedArray].length];

		for (int i = 0; i < orignalData.length; i++)
		{
			orignalData[i] = data[selectedArray][i];
		}
		if (dataPlot == null)
			dataPlot = new DataPlot();
		// The before state is plotted from the snapshot in red, and the after state in blue once
		// data has been adjusted.
		dataPlot.plotXY_profile(refData, orignalData, "Ref Data", arrayName[selectedArray],
				"Log2 intensity scatter plot", Color.red, null, "before regression", false, true);

		//data is modified in place, orignalData keeps the values before regression
		data[selectedArray] = linearRegression_vs_refData(refData, data[selectedArray]);
		float[][] maData = new float[2][refData.length];
		if (degree > 1)
			data[selectedArray] = polynomialRegression_vs_refData(refData, data[selectedArray], degree, maData);

		dataPlot.plotXY_add(refData, data[selectedArray], Color.blue, null, "after regression", false, true);
		dataPlot.repaint();

	}

	/**
	 * Fits treated against the reference and adjusts it. It then refits against the unaltered
	 * reference and repeats until the first coefficient is within 0.1 and the second within 0.01
	 * of 1. It returns the same array it was given.
	 */
	private float[] linearRegression_vs_refData(float control_original[], float treated[])
	{
		// Working copy of the reference, so control_original is never handed to the adjustment
		// calls.
		float[] control = new float[control_original.length];
		for (int i = 0; i < control_original.length; i++)
			control[i] = control_original[i];

		float[] fittingResult = SVNormalization.linearRegression(control, treated, null, null);

		fittingResult = SVNormalization.linearRegressionAdjustment(control, treated, null, null, fittingResult);

		// Convergence is judged by a fresh linear fit of the adjusted data against the untouched
		// reference, not against the working copy.
		float[] newfittingResult = SVNormalization.linearRegression(control_original, treated, null, null);
		//repeat the adjustment until the fit against the reference is close to y = x
		while (Math.abs(newfittingResult[0]) > 0.1f || Math.abs(newfittingResult[1] - 1) > 0.01f)
		{

			// The working copy is refilled before each pass, so every pass starts from the
			// reference values.
			for (int i = 0; i < control_original.length; i++)
				control[i] = control_original[i];

			fittingResult = SVNormalization.linearRegression(control, treated, null, null);

			fittingResult = SVNormalization.linearRegressionAdjustment(control, treated, null, null, fittingResult);

			newfittingResult = SVNormalization.linearRegression(control_original, treated, null, null);
			SVNormalization.displayLinearRegressionResult("after normalization", newfittingResult);

		}
		return treated;

	}

	private float[] polynomialRegression_vs_refData(float control_original[], float treated[], int degree,
			float[][] maData)
	{

		float[] control = new float[control_original.length];
		for (int i = 0; i < control_original.length; i++)
			control[i] = control_original[i];

		// The first polynomial adjustment's return value is not kept; later passes assign it
		// before the next check.
		float[] fittingResult = SVNormalization.polynormialRegression(control, treated, null, null, degree);

		SVNormalization.polynormialRegressionAdjustment_delta(control, treated, null, null, fittingResult, maData);

		// Stops under the same test as the linear method: a linear fit against the reference whose
		// intercept is within 0.1 of 0 and whose slope is within 0.01 of 1.
		float[] newfittingResult = SVNormalization.linearRegression(control_original, treated, null, null);
		while (Math.abs(newfittingResult[0]) > 0.1f || Math.abs(newfittingResult[1] - 1) > 0.01f)
		{

			for (int i = 0; i < control_original.length; i++)
				control[i] = control_original[i];

			fittingResult = SVNormalization.polynormialRegression(control, treated, null, null, degree);

			fittingResult = SVNormalization.polynormialRegressionAdjustment_delta(control, treated, null, null,
					fittingResult, maData);

			newfittingResult = SVNormalization.linearRegression(control_original, treated, null, null);
			SVNormalization.displayLinearRegressionResult("after normalization", newfittingResult);

		}

		return treated;

	}

	public void affyData_localAdjustment_vs_refData(boolean mean)
	{

		if (data == null)
			return;

		if (refData == null)
			generateRefData();

		//loop through all the arrays
		for (int i = 0; i < data.length; i++)
		{
			// true picks the binned-mean trend of ma_adjustment_mean; false picks the
			// histogram-peak trend of ma_adjustment_histogram.
			if (mean)
				data[i] = ma_adjustment_mean(refData, data[i]);

			else
				data[i] = ma_adjustment_histogram(refData, data[i]);
		}
	}

	private float[] ma_adjustment_mean(float[] refData, float[] treated)
	{

		float[] a_x = new float[treated.length];
		float[] m_y = new float[treated.length];
		for (int i = 0; i < a_x.length; i++)
		{
			// Zero or negative values on either side are 0 after log conversion and are excluded
			// from the M-A transform by giving them A = M = 0; they are set to 0 again at the end.
			if ((treated[i] <= 0) || (refData[i] <= 0))
			{
				a_x[i] = 0;
				m_y[i] = 0;
			}
			else
			{
				a_x[i] = (treated[i] + refData[i]) * 0.5f;
				m_y[i] = treated[i] - refData[i];
			}
		}
		// The range includes the zeroed points, so when any exist a_minX is 0.
		float a_minX = Statistics.minVal(a_x);
		float a_maxX = Statistics.maxVal(a_x);

		float max_min = a_maxX - a_minX;
		int N = 200;
		// Splits A into 200 equal bins. A bin holds points with start < A <= end, so points whose
		// A equals a_minX fall in no bin and keep their M.
		float delta = max_min / N;
		float[] a_ave_x = new float[N];
		float[] m_ave_y = new float[N];
		float start_x, end_x;
		float delta_y = 0.1f;
		float[][] xx_histo = new float[N][];
		//collect the M values of every A interval
		for (int i = 0; i < N; i++)
		{
			start_x = a_minX + i * delta;
			end_x = start_x + delta;
			int num = 0;
			a_ave_x[i] = (start_x + end_x) * 0.5f;

			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
					num++;
			}
			xx_histo[i] = new float[num];
			num = 0;
			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
				{
					xx_histo[i][num] = m_y[j];
					num++;
				}
			}
		}
		for (int i = 0; i < a_ave_x.length; i++)
		{
			// Empty bins contribute a trend of 0. Others use
			// Statistics.meanExcludeHigherZscoreData with a cutoff of 3.0.
			if (xx_histo[i].length < 1)
			{
				m_ave_y[i] = 0;
				continue;
			}
			else
				m_ave_y[i] = Statistics.meanExcludeHigherZscoreData(xx_histo[i], 3.0f);
		}

		// Fifteen passes of NumericalAnalysis.getSmoothData with width 5, so the trend changes
		// gradually from bin to bin.
		for (int k = 0; k < 15; k++)
			m_ave_y = NumericalAnalysis.getSmoothData(m_ave_y, 5);

		for (int i = 0; i < N; i++)
		{
			start_x = a_minX + i * delta;
			end_x = start_x + delta;
			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
					m_y[j] = m_y[j] - m_ave_y[i];

			}
		}

		for (int i = 0; i < a_x.length; i++)
		{
			if ((refData[i] <= 0) || (treated[i] <= 0))
			{
				treated[i] = 0;
				continue;
			}

			// Rebuilds the value as A + M/2. With treated 6 and reference 8, A is 7 and M is -2. A
			// trend of -0.5 leaves M at -1.5, giving 6.25, so half the trend is taken off the
			// treated value.
			treated[i] = (a_x[i] + m_y[i] / 2);
		}
		return treated;
	}

	private float[] ma_adjustment_histogram(float[] refData, float[] treated)
	{

		//first convert refData and mdata to M-A structure
		float[][] maData = DataConversion.MAConversion1(refData, treated);
		int N = 50;
		// A 50-point peak line of M against A, smoothed; see increament_histopeak.
		float[][] histoPeak = increament_histopeak(maData[0], maData[1], N);

		//calculate the dirivative values of histoPeak
		float[] firstDerivative = new float[maData[0].length];
		//get first derivative of the peak line
		NumericalAnalysis.getDerivativeData(histoPeak[0], histoPeak[1], firstDerivative);
		float[] secondDerivative = new float[maData[0].length];
		//get second derivative of the peak line
		NumericalAnalysis.getDerivativeData(histoPeak[0], firstDerivative, secondDerivative);
		float peakPosition;
		for (int i = 0; i < refData.length; i++)
		{
			//try to find maData[0][i] in histoPeak[0 then interpolate to get the value of histoPeak[1]
			peakPosition = NumericalAnalysis.splint(histoPeak[0], histoPeak[1], secondDerivative, maData[0][i]);
			maData[1][i] -= peakPosition;
			// Same A + M/2 rebuild as the mean variant. There is no zero check here, so zeroed
			// probes are rebuilt from whatever MAConversion1 gives them.
			treated[i] = (maData[0][i] + maData[1][i] / 2);
		}

		return treated;
	}

	public void affyData_localAdjustment_vs_refData_with_plot(int selectedArray, boolean mean)
	{

		if (data == null)
			return;

		if (refData == null)
			generateRefData();
		// Snapshot for undo before the selected array changes.
		if (orignalData == null || orignalData.length != data[selectedArray].length)
			orignalData = new float[data[selectedArray].length];

		for (int i = 0; i < orignalData.length; i++)
		{
			orignalData[i] = data[selectedArray][i];
		}
		if (dataPlot == null)
			dataPlot = new DataPlot();

		dataPlot.plotXY_profile(refData, orignalData, "Ref Data log2Intensity", arrayName[selectedArray]
				+ " log2Intensity", arrayName[selectedArray] + "scatter plot", Color.red, null, "before regression",
				false, true);

		if (mean)
			data[selectedArray] = ma_adjustment_mean(refData, data[selectedArray]);

		else
			data[selectedArray] = ma_adjustment_histogram(refData, data[selectedArray]);

		dataPlot.plotXY_add(refData, data[selectedArray], Color.blue, null, "after regression", false, true);
		dataPlot.repaint();

	}

	/**
	 * Same binning, smoothing and A + M/2 rebuild as ma_adjustment_mean. With treated 10 and
	 * reference 8, A is 9 and M is 2, which gives back 10 when the trend is 0. A trend of 0.4 gives
	 * 9.8, so half the trend is removed.
	 */
	private float[] ma_adjustment(float[] control, float[] treated)
	{
		float[] a_x = new float[treated.length];
		float[] m_y = new float[treated.length];
		for (int i = 0; i < a_x.length; i++)
		{
			// Both inputs must be positive to take part. Any other probe gets A = M = 0 and is set
			// to 0 on output.
			if ((treated[i] <= 0) || (control[i] <= 0))
			{
				a_x[i] = 0;
				m_y[i] = 0;
			}
			else
			{
				a_x[i] = (treated[i] + control[i]) * 0.5f;
				m_y[i] = treated[i] - control[i];

			}
		}
		float a_minX = Statistics.minVal(a_x);
		float a_maxX = Statistics.maxVal(a_x);

		float max_min = a_maxX - a_minX;
		int N = 200;
		float delta = max_min / N;
		float[] a_ave_x = new float[N];
		float[] m_ave_y = new float[N];
		float start_x, end_x;
		float delta_y = 0.1f;
		float[][] xx_histo = new float[N][];
		//collect the M values of every A interval
		for (int i = 0; i < N; i++)
		{
			start_x = a_minX + i * delta;
			end_x = start_x + delta;
			int num = 0;
			a_ave_x[i] = (start_x + end_x) * 0.5f;

			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
					num++;
			}
			xx_histo[i] = new float[num];
			num = 0;
			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
				{
					xx_histo[i][num] = m_y[j];
					num++;
				}
			}
		}
		for (int i = 0; i < a_ave_x.length; i++)
		{
			if (xx_histo[i].length < 1)
			{
				m_ave_y[i] = 0;
				continue;
			}
			else
				m_ave_y[i] = Statistics.meanExcludeHigherZscoreData(xx_histo[i], 3.0f);
		}

		for (int k = 0; k < 15; k++)
			m_ave_y = NumericalAnalysis.getSmoothData(m_ave_y, 5);

		for (int i = 0; i < N; i++)
		{
			start_x = a_minX + i * delta;
			end_x = start_x + delta;
			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] > start_x && a_x[j] <= end_x)
					m_y[j] = m_y[j] - m_ave_y[i];

			}
		}

		for (int i = 0; i < a_x.length; i++)
		{
			if ((control[i] <= 0) || (treated[i] <= 0))
			{
				treated[i] = 0;
				continue;
			}
			// treated is changed in place, and the same array is returned.
			treated[i] = (a_x[i] + m_y[i] / 2);
		}
		return treated;

	}

	private void write(String[] names, PrintWriter out)
	{
		// Joins the fields with tabs and ends the line after the last one. An empty array prints
		// nothing, not even a newline.
		for (int i = 0; i < names.length; i++)
		{
			if (i == names.length - 1)
			{
				out.print(names[i] + "\n");

			}
			else
			{
				out.print(names[i] + "\t");

			}
		}
	}

	private void write(String[] names, float[][] data, int startCol, int rowNum, PrintWriter out)
	{

		// Copies the row's first startCol text fields as they are, then writes each array's value
		// for this probe, so the output keeps the input's column layout.
		for (int i = 0; i < startCol; i++)
		{
			out.print(names[i] + "\t");
		}
		for (int i = 0; i < data.length; i++)
		{
			if (i == data.length - 1)
			{
				out.print(data[i][rowNum] + "\n");

			}
			else
			{
				out.print(data[i][rowNum] + "\t");

			}
		}
	}

	public void save_affyData()
	{

		File f = FileIO.saveSingleFile();
		if (f == null || readinData == null)
			return;
		try
		{
			//write the header and the normalized data to the chosen file
			FileWriter wrt = new FileWriter(new File(f.getParent(), f.getName()));
			PrintWriter out = new PrintWriter(wrt);
			write(readinData[0], out);
			for (int i = 1; i < readinData.length; i++)
			{
				write(readinData[i], data, startCol, i - 1, out);

			}
			wrt.flush();
			wrt.close();
		}
		catch (IOException e)
		{
			Display.display(e.getMessage() + "\n");
		}
		save_bkg_value();

		save_ref_data();

	}

	public String getArrayName(int selectedColum)
	{
		return arrayName[selectedColum];
	}

	int getSelectedIndexData(String name)
	{
		// Exact, case-sensitive match. The first of any duplicate names wins, and -1 means not
		// found.
		for (int i = 0; i < arrayName.length; i++)
		{
			if (name.equals(arrayName[i]))
				return i;
		}
		return -1;
	}

	float[] getSelectedNameData(String name)
	{
		int index;
		index = getSelectedIndexData(name);
		if (index == -1)
			return null;
		// Returns the live row, so callers that change it change data.
		return data[index];
	}

	public void plot_scatter(String arrayName_x1, String arrayName_y1, String arrayName_y2, boolean line,
			boolean marker)
	{
		if (dataPlot == null)
			dataPlot = new DataPlot();

		// Both the x and first y names are required. A name that is missing or unknown makes the
		// method return with nothing drawn.
		if (arrayName_x1 == null || arrayName_x1.trim().equals("") || arrayName_y1 == null
				|| arrayName_y1.trim().equals(""))
			return ;
		else if (arrayName_y2 == null || arrayName_y2.trim().equals(""))
		{
			float[] x = getSelectedNameData(arrayName_x1);
			if (x == null)
				return;
			float[] y = getSelectedNameData(arrayName_y1);
			if (y == null)
				return;
			dataPlot.plotXY_profile(x, y, arrayName_x1, arrayName_y1, "X-Y plot", Color.blue, null, arrayName_y1, line,
					marker);
			dataPlot.repaint();
		}
		else
		{ //there are three arrayName inputed

			float[] x = getSelectedNameData(arrayName_x1);
			if (x == null)
				return;
			float[][] yvals = new float[2][];
			yvals[0] = getSelectedNameData(arrayName_y1);
			if (yvals[0] == null)
				return;
			yvals[1] = getSelectedNameData(arrayName_y2);
			if (yvals[1] == null)
				return;
			String[] profilename = new String[2];
			profilename[0] = arrayName_y1;
			profilename[1] = arrayName_y2;
			// Two y series share one x axis; their names become the legend entries.
			dataPlot.plotXY_profile_multi(x, yvals, arrayName_x1, arrayName_y1 + "/" + arrayName_y2, "X-Y plot", false,
					null, profilename, line, marker);

			dataPlot.repaint();

		}
	}

	public void plot_scatter_refData_with_selectedArray(String arrayName_x1, String arrayName_y2, String arrayName_y3,
			boolean line, boolean marker)
	{

		if (refData == null)
			generateRefData();
		if (dataPlot == null)
			dataPlot = new DataPlot();

		// The reference is always the x axis. The first name is the first y series, and a third
		// name is used only when a second is also given.
		if (arrayName_x1 == null || arrayName_x1.trim().equals(""))
			return ;
		else if (arrayName_y2 == null || arrayName_y2.trim().equals(""))
		{ //there is only one arrayName inputed

			float[] x = refData;
			float[] y = getSelectedNameData(arrayName_x1);
			if (y == null)
				return;
			dataPlot.plotXY_profile(x, y, "refData", arrayName_x1, "X-Y plot", Color.blue, null, arrayName_x1, line,
					marker);
			dataPlot.repaint();
		}
		else if (arrayName_y3 == null || arrayName_y3.trim().equals(""))
		{

			//there are two arrayNames inputed
			float[] x = refData;
			float[][] yvals = new float[2][];
			yvals[0] = getSelectedNameData(arrayName_x1);
			if (yvals[0] == null)
				return;
			yvals[1] = getSelectedNameData(arrayName_y2);
			if (yvals[1] == null)
				return;
			String[] profilename = new String[2];
			profilename[0] = arrayName_x1;
			profilename[1] = arrayName_y2;
			dataPlot.plotXY_profile_multi(x, yvals, "refData", arrayName_x1 + "/" + arrayName_y2, "X-Y plot", false,
					null, profilename, line, marker);
			dataPlot.repaint();
		}
		else
		{ //there are three arrayNames inputed

			float[] x = refData;
			float[][] yvals = new float[3][];
			yvals[0] = getSelectedNameData(arrayName_x1);
			if (yvals[0] == null)
				return;
			yvals[1] = getSelectedNameData(arrayName_y2);
			if (yvals[1] == null)
				return;
			yvals[2] = getSelectedNameData(arrayName_y3);
			if (yvals[2] == null)
				return;
			String[] profilename = new String[3];
			profilename[0] = arrayName_x1;
			profilename[1] = arrayName_y2;
			profilename[2] = arrayName_y3;
			dataPlot.plotXY_profile_multi(x, yvals, "refData", arrayName_x1 + "/" + arrayName_y2 + "/" + arrayName_y3,
					"X-Y plot", false, null, profilename, line, marker);

			dataPlot.repaint();
		}
	}

	public void plot_MA_refData_with_selectedArray(String arrayName_x1, boolean line, boolean marker)
	{

		if (refData == null)
			generateRefData();
		if (dataPlot == null)
			dataPlot = new DataPlot();

		if (arrayName_x1 == null || arrayName_x1.trim().equals(""))
			return;
		else
		{ //there are only one arrayName inputed

			float[] x = refData;
			float[] y = getSelectedNameData(arrayName_x1);
			if (y == null)
				return;
			// M-A points of the reference against the named array, with the smoothed
			// histogram-peak line drawn over them in red, the same trend line
			// ma_adjustment_histogram subtracts.
			float[][] maData = DataConversion.MAConversion1(x, y);
			int N = 50;
			float[][] histoPeak = increament_histopeak(maData[0], maData[1], N);

			dataPlot.plotXY_profile(maData[0], maData[1], "RefData - Log2Intensity", arrayName_x1
					+ " - Log2Intensity", "M-A plot", Color.blue, null, arrayName_x1, line, marker);

			dataPlot.plotXY_add(histoPeak[0], histoPeak[1], Color.red, null, "Peak line", true, false);

			dataPlot.repaint();
		}
	}

	public void plot_multi_histogram(int[] selectedArray, boolean line, boolean marker)
	{
		if (selectedArray == null || selectedArray.length == 0)
			return;
		if (dataPlot == null)
		{
			dataPlot = new DataPlot();
		}
		// Rows are the live data arrays, so each histogram reflects the current normalization.
		float[][] x = new float[selectedArray.length][];
		Display.display("\nStatistics evaluation\tmean\tstd\tskewness\tkurtosis");
		for (int i = 0; i < x.length; i++)
		{
			x[i] = data[selectedArray[i]];
		}
		float[][] histoData = DataConversion.getMultiHistogramData(x);

		// Up to three arrays start with MyColor.getGeneColorBasic(0); more arrays start in green.
		// Later series take palette colors from index 1.
		if (selectedArray.length <= 3)
		{

			dataPlot.plotXY_histogram(histoData[0], histoData[1], "Log2 Ratio", "Frequency", "Histogram",
					MyColor.getGeneColorBasic(0), null, arrayName[selectedArray[0]], line, marker);
			for (int i = 1; i < selectedArray.length; i++)
				dataPlot.plotXY_add(histoData[0], histoData[i + 1], MyColor.getGeneColorBasic(i), null,
						arrayName[selectedArray[i]], line, marker);

		}
		else
		{

			dataPlot.plotXY_histogram(histoData[0], histoData[1], "Log2 Ratio", "Frequency", "Histogram", Color.green,
					null, arrayName[selectedArray[0]], line, marker);

			for (int i = 1; i < selectedArray.length; i++)
				dataPlot.plotXY_add(histoData[0], histoData[i + 1], MyColor.getGeneColorBasic(i), null,
						arrayName[selectedArray[i]], line, marker);
		}

		// The y scale is taken over every frequency row and leaves out histoData[0], the bin
		// positions, so all histograms fit one axis.
		float[][] d = new float[histoData.length - 1][];
		for (int i = 0; i < d.length; i++)
			d[i] = histoData[i + 1];
		dataPlot.setScale(DataConversion.getScale(histoData[0]), DataConversion.getScale(d));

		dataPlot.repaint();
	}

	public void arrayCorrelation(int[] selectedArray)
	{

		if (selectedArray == null || selectedArray.length < 2)
			return;

		float[][] x = new float[selectedArray.length][];
		float[] xmax = new float[selectedArray.length];
		float max;
		String[] selectedColumnName;
		selectedColumnName = new String[selectedArray.length];
		int numPairs;
		for (int i = 0; i < x.length; i++)
		{
			x[i] = data[selectedArray[i]];
			xmax[i] = Statistics.maxVal(x[i]);
			selectedColumnName[i] = arrayName[selectedArray[i]];
		}
		// The largest value over all selected arrays serves as a common axis limit for every
		// pairwise panel.
		max = Statistics.maxVal(xmax);

		int num = 0;
		float rValue[];
		// One r-value per unordered pair. Four arrays give 6, computed in the order (0,1), (0,2),
		// (0,3), (1,2), (1,3), (2,3).
		numPairs = (x.length * (x.length - 1) / 2);
		rValue = new float[numPairs];

		for (int i = 0; i < x.length; i++)
		{
			for (int j = i + 1; j < x.length; j++)
			{
				rValue[num++] = Correlation.pearsonCorrelation_rValue(x[i], x[j]);
			}
		}

		Display.display("\npair wised correlation r-values", rValue);

		float avgRvalue = Statistics.mean(rValue);
		float minRvalue = Statistics.minVal(rValue);
		float maxRvalue = Statistics.maxVal(rValue);
		Display.display("\naverage r-value = " + avgRvalue + " minimum r-value = " + minRvalue + " maximum r-value = "
				+ maxRvalue);

		boolean line = false;
		boolean mark = true;
		Color lineColor = Color.blue;
		Color markColor = Color.blue;
		if (dataPlot == null)
			dataPlot = new DataPlot();

		dataPlot.plotXY_pair_wise_scatter_plot(x, selectedColumnName, "", lineColor, line, markColor, mark, max);

		dataPlot.repaint();
	}

	public void save_ref_data()
	{

		if (refData == null || readinData == null)
			return;

		String outputFile = "ref_data.txt";
		//write the reference data next to the input file
		try (FileWriter wrt = new FileWriter(new File(file.getParent(), outputFile)))
		{
			PrintWriter out = new PrintWriter(wrt);
			out.print("ProbeID\trefData\n");
			for (int i = 0; i < refData.length; i++)
			{
				// refData[i] is paired with the probe ID in the first field of input row i + 1, so
				// a loaded reference must follow the input's probe order and be no longer than it.
				out.print(readinData[i + 1][0] + "\t" + refData[i] + "\n");

			}
			wrt.flush();
			wrt.close();
		}
		catch (FileNotFoundException e)
		{
			System.out.println("FileNotFoundException " + e.toString());
		}
		catch (IOException e)
		{
			System.out.println("IOException " + e.toString());
		}
	}

	public void plot_MA_scatter(String arrayname_x1, boolean line, boolean marker)
	{

		if (refData == null)
			generateRefData();
		if (dataPlot == null)
			dataPlot = new DataPlot();

		if (arrayname_x1 == null || arrayname_x1.trim().equals(""))
			return;
		else
		{ //there are only one arrayName inputed

			float[] x = refData;
			float[] y = getSelectedNameData(arrayname_x1);
			if (y == null)
				return;
			float[][] maData = DataConversion.MAConversion1(x, y);
			int N = 50;
			float[][] histoPeak = increament_histopeak(maData[0], maData[1], N);

			// Same M-A plot and peak line as plot_MA_refData_with_selectedArray, with a different
			// title.
			dataPlot
					.plotXY_profile(maData[0], maData[1], "RefData - Log2Intensity", arrayname_x1
							+ " - Log2Intensity", "X-Y plot", Color.blue, null, arrayname_x1, line, marker);

			dataPlot.plotXY_add(histoPeak[0], histoPeak[1], Color.red, null, "Peak line", true, false);
			dataPlot.repaint();
		}
	}

	private float[][] increament_histopeak(float[] a_x, float[] m_y, int N)
	{
		float min_x = Float.MAX_VALUE;
		float max_x = Float.MIN_VALUE;
		for (int i = 0; i < a_x.length; i++)
		{
			// Zero A values, the excluded probes, are left out of the minimum, so when the minimum
			// is above 0 they fall below the first bin and are ignored.
			if (a_x[i] != 0 && a_x[i] < min_x)
				min_x = a_x[i];
			if (a_x[i] > max_x)
				max_x = a_x[i];
		}
		float max_min = max_x - min_x;
		float delta = max_min / N;
		float[] a_ave_x = new float[N];
		float[] m_peak_y = new float[N];
		float start_x, end_x;
		float m_peak;
		float[] merged_m_y_in_delta = null;
		int start_i = -1;
		int end_i = -1;
		//bins with too few points are merged and share one histogram peak
		for (int i = 0; i < N; i++)
		{
			start_x = min_x + i * delta;
			end_x = start_x + delta;
			int num = 0;
			a_ave_x[i] = (start_x + end_x) * 0.5f;

			for (int j = 0; j < a_x.length; j++)
			{
				// Bins here are [start, end), unlike the (start, end] bins of the mean adjustment.
				if (a_x[j] >= start_x && a_x[j] < end_x)
					num++;
			}
			float[] m_y_in_delta = new float[num];
			num = 0;
			for (int j = 0; j < a_x.length; j++)
			{
				if (a_x[j] >= start_x && a_x[j] < end_x)
				{
					m_y_in_delta[num] = m_y[j];
					num++;
				}
			}
			// A bin with 150 or more points gets its own peak: the histogram position with the
			// highest count, taking the first position on a tie. Before that, any pending run of
			// sparse bins is resolved.
			if (m_y_in_delta.length >= 150)
			{
				if (merged_m_y_in_delta != null)
				{
					float[][] m_y_in_delta_histo = DataConversion.getHistogramData(merged_m_y_in_delta);

					float max = Statistics.maxVal(m_y_in_delta_histo[1]);
					m_peak = 0;
					for (int k = 0; k < m_y_in_delta_histo[0].length; k++)
					{
						if (max == m_y_in_delta_histo[1][k])
						{
							m_peak = m_y_in_delta_histo[0][k];
							break;

						}
					}
					// Bins start_i through end_i get the pooled peak. A run of a single sparse bin
					// leaves end_i at -1, so this loop does nothing and that bin keeps its own
					// mean.
					for (int k = start_i; k <= end_i; k++)
						m_peak_y[k] = m_peak;

					start_i = -1;
					end_i = -1;
					merged_m_y_in_delta = null;
				}
				float[][] m_y_in_delta_histo = DataConversion.getHistogramData(m_y_in_delta);

				float max = Statistics.maxVal(m_y_in_delta_histo[1]);
				for (int k = 0; k < m_y_in_delta_histo[0].length; k++)
				{
					if (max == m_y_in_delta_histo[1][k])
					{
						m_peak_y[i] = m_y_in_delta_histo[0][k];
						break;

					}
				}
			}
			else
			{
				//cascade with m_y_in_delta
				if (merged_m_y_in_delta == null)
				{
					// Sparse bins are pooled until the next dense bin or the last bin. If bins 3,
					// 4 and 5 hold 40, 60 and 30 points and bin 6 holds 200, bins 3 to 5 share the
					// peak of the 130 pooled values.
					merged_m_y_in_delta = m_y_in_delta;
					start_i = i;
				}
				else
				{
					merged_m_y_in_delta = DataConversion.cascadeFloatArray(merged_m_y_in_delta, m_y_in_delta);
					end_i = i;
				}
				// Provisional value, overwritten when the pooled run is resolved.
				m_peak_y[i] = Statistics.mean(m_y_in_delta);
			}
			//try to handle the last element
			if (i == N - 1 && merged_m_y_in_delta != null)
			{
				float[][] m_y_in_delta_histo = DataConversion.getHistogramData(merged_m_y_in_delta);

				float max = Statistics.maxVal(m_y_in_delta_histo[1]);
				m_peak = 0;
				for (int k = 0; k < m_y_in_delta_histo[0].length; k++)
				{
					if (max == m_y_in_delta_histo[1][k])
					{
						m_peak = m_y_in_delta_histo[0][k];
						break;

					}
				}
				for (int k = start_i; k <= end_i; k++)
					m_peak_y[k] = m_peak;

				start_i = -1;
				end_i = -1;
				merged_m_y_in_delta = null;
			}
		}
		float[][] histoPeak = new float[2][];
		histoPeak[0] = a_ave_x;
		// The same 15 passes of width-5 smoothing as the mean adjustment, applied to the 50 peak
		// values before they are returned with the bin centres.
		for (int k = 0; k < 15; k++)
			m_peak_y = NumericalAnalysis.getSmoothData(m_peak_y, 5);
		histoPeak[1] = m_peak_y;
		return histoPeak;
	}

}
