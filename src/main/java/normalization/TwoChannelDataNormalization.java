/*
 * Loads two-channel spot data, treated and control, from either one compiled tab-delimited table
 * or several per-array files, then normalizes it, plots it and writes the results back out.
 * Reading fills control_data and treated_data, indexed by array and then by spot, along with
 * arrayName and startRow; for separate files it also fills the header columnIndex. Every later
 * method works in place on those shared arrays. After a read, the normalization steps may be
 * applied in any order: background subtraction with optional saturation removal, global rescaling,
 * MA-domain adjustment, and linear or polynomial regression. The plotting variants first back up
 * one array so that undo can restore it, and save_Data comes last, writing normalized intensities,
 * log2 ratios and background values next to the inputs.
 */
package normalization;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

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
 * One instance serves one input set. The read method that matches the constructor must run before
 * any plot, normalization or save call, because they all dereference the data arrays it fills.
 */
public class TwoChannelDataNormalization {

	/**
	 * Target of every plot call; it is only stored here, so it must be non-null before any plot
	 * method runs.
	 */
	DataPlot dataPlot;
	/**
	 * Per-array channel values: the first index is the array (a file, or a column pair of the
	 * compiled table) and the second is the spot in data-row order. The error arrays exist only
	 * for separate files whose header has error columns.
	 */
	float control_data[][], treated_data[][], control_data_error[][], treated_data_error[][];
	/**
	 * Treated minus control per array and spot, or 0 where either channel is not positive;
	 * allocated by the compiled read, or by save_Data for separate files.
	 */
	float log2ratio[][];
	float selected_control_data[][], selected_treated_data[][];
	float selected_control_data_error[][], selected_treated_data_error[][];
	//compiled TwoChannel data
	String readInData[][];
	/**
	 * Exactly one of compiledFile and multiFiles is non-null, as set by the constructor; methods
	 * branch on which one is set to choose the compiled path or the per-file path.
	 */
	File compiledFile; //or multifiles
	File[] multiFiles;

	/**
	 * startRow is the index of the first data row in readInData: 2 for compiled tables, or the row
	 * after the detected header for separate files. startCol is the number of leading label
	 * columns in a compiled table.
	 */
	int startRow, startCol;

	/**
	 * Array labels, taken from the compiled table's header cells or from the separate files'
	 * names; getSelectedIndex matches names against them.
	 */
	String[] arrayName;//columname
	/**
	 * Only the first entry of each of these lists is read, to recognise the header row by its
	 * first cell.
	 */
	String[] nmg_columnName_clone = {"CLONE", "CLUST", "TITLE", "CAL_RATIO", 
			"SAMPLE_MEAN_R", "SAMPLE_MEAN_G", "SAMPLE_DEV_R", "SAMPLE_DEV_G",
			"SAMPLE_TOTAL_R", "SAMPLE_TOTAL_G", "SAMPLE_SIZE_R", "SAMPLE_SIZE_G",
			"BKG_MEAN_R", "BKG_MEAN_G"};

	String[] nmg_columnName_probeName = {"ProbeName", "GeneName", "Description", "Log2Ratio",
			"Treated", "Control", 
			"TreatedError", "ControlError", "TreatedMeanSignal", "ControlMeanSignal", 
			"TreatedNumPix", "ControlNumPix",
			"TreatedBGMeanSignal", "ControlBGMeanSignal"};

	/**
	 * Records which header style was found; the multi-file read sets both flags together, and they
	 * pick the channel column names and the first header cell of the combined output.
	 */
	boolean nmg_CLONE = false;
	boolean nmg_ProbeName = false;
	/**
	 * True when the header holds the error column; this switches columnIndex to four entries and
	 * makes the reader fill the error arrays.
	 */
	boolean errorData = false;
	/**
	 * Starts true and is cleared when a re-read first file differs in row count or first-column
	 * names; once it is false, save_bkg_value and save_log2ratioData write nothing.
	 */
	boolean multiFiles_has_SameGeneList = true;
	/**
	 * Remembers the log2Intensity flag of the last read. The background methods take it to mean
	 * the stored values are logarithms that must be undone before subtracting.
	 */
	boolean _log2Intensity = true;

	/**
	 * orignalControlData and orignalTreatedData hold a backup of one array for undo. control_mean
	 * holds the per-array control means from the last rescale, and the two bkg arrays hold
	 * background values as typed, stored at the array's index.
	 */
	float[] orignalControlData, orignalTreatedData, control_mean, control_bkg_data, treated_bkg_data;
	/**
	 * Header positions of the channel columns in the separate files, found from the first file and
	 * reused for every file and when saving. Its length, 2 or 4, tells the save code whether error
	 * columns are present.
	 */
	int[] columnIndex; //in the multi files
	/**
	 * Reference mean from the last globel_rescale; save_bkg_value also writes it out for compiled
	 * input.
	 */
	float global_rescale_factor;
	/**
	 * These are positions inside columnIndex, not column numbers in the file.
	 */
	private static final int treatedIndex = 0 ;
	private static final int controlIndex = 1;
	private static final int treatedErrorIndex = 2;
	private static final int controlErrorIndex = 3;

	/**
	 * constructor for Compiled Data 
	 */
	public TwoChannelDataNormalization(File f, DataPlot _dataPlot) {
		// Only stores the references; nothing is read until read_TwoChannelCompiledFile is called.
		compiledFile = f; multiFiles = null;
		dataPlot = _dataPlot;	
	}

	/**
	 * constructor for Multiple Files 
	 */
	public TwoChannelDataNormalization(File[] f, DataPlot _dataPlot) {
		// Only stores the references; nothing is read until read_TwoChannelMultiFiles is called.
		multiFiles = f; compiledFile = null;
		dataPlot = _dataPlot;
	}

	/**
	 * Exact, case-sensitive match against any header cell; used to detect whether the error
	 * columns are present.
	 */
	private boolean testErrorData(String[] header, String name) {
		for (int i=0; i<header.length; i++) {
			if (header[i].equals(name)) return true;
		}
		return false;
	}

	/**
	 * find the col index by col name
	 */
	private int getColumnIndex(String[] header, String name) {
		// Returns the first matching position, or -1 when the name is absent.
		for (int i=0; i<header.length; i++) {
			if (header[i].equals(name)) return i;
		}
		return -1;
	}

	private int[] getColumnIndex(String[] header) {
		// Fills the shared columnIndex field as well as returning it, so the save path later sees
		// the same positions and their count.
		if (errorData) {
			columnIndex = new int[4];
			// For CLONE headers the _R columns are taken as treated and the _G columns as control.
			if (nmg_CLONE) {
				columnIndex[treatedIndex] = getColumnIndex(header, "SAMPLE_MEAN_R");
				columnIndex[controlIndex] = getColumnIndex(header, "SAMPLE_MEAN_G");
				columnIndex[treatedErrorIndex] = getColumnIndex(header, "SAMPLE_DEV_R");
				columnIndex[controlErrorIndex] = getColumnIndex(header, "SAMPLE_DEV_G");
			} else { //nmg_ProbeName
				columnIndex[treatedIndex] = getColumnIndex(header, "Treated");
				columnIndex[controlIndex] = getColumnIndex(header, "Control");
				columnIndex[treatedErrorIndex] = getColumnIndex(header, "TreatedError");
				columnIndex[controlErrorIndex] = getColumnIndex(header, "ControlError");
			}
		} else {
			columnIndex = new int[2];
			if (nmg_CLONE) {
				columnIndex[treatedIndex] = getColumnIndex(header, "SAMPLE_MEAN_R");
				columnIndex[controlIndex] = getColumnIndex(header, "SAMPLE_MEAN_G");
			} else { 
				columnIndex[treatedIndex] = getColumnIndex(header, "Treated");
				columnIndex[controlIndex] = getColumnIndex(header, "Control");
			}
		}
		return columnIndex;
	}

	private boolean testGeneNameList(String[][] rows1, String[][] rows2) {
		// Compares the first column row by row over rows1's length; the caller checks first that
		// the row counts are equal, so rows2 is never shorter.
		for (int i=0; i<rows1.length; i++) {
			if (!rows1[i][0].equals(rows2[i][0])) return false;
		}
		return true;
	}

	/**
	 * Same as FileIO.read_txt.
	 */
	public static String[][] read_txt(File f, String delimit) {
		return FileIO.read_txt(f, delimit);
	}

	/**
	 * Read multiFiles
	 */
	public void read_TwoChannelMultiFiles(boolean log2Intensity) {

		// Does nothing for an instance built with a compiled file.
		if (multiFiles == null) return;
		_log2Intensity = log2Intensity;
		arrayName = new String[multiFiles.length];
		// Background arrays get one slot per file; the values stay 0 until a background method
		// sets them.
		control_bkg_data = new float[multiFiles.length];
		treated_bkg_data = new float[multiFiles.length];
		for (int i=0; i<multiFiles.length; i++) {
			arrayName[i] = multiFiles[i].getName();
		}

		int[] columnIndex = null;
		// On the first call the first file becomes the header source. On a later call the first
		// file is read again and compared with the rows currently held in readInData, and any
		// difference clears multiFiles_has_SameGeneList.
		if (readInData == null && multiFiles_has_SameGeneList) {
			readInData = FileIO.read_txt(multiFiles[0], "\t");
			System.out.print(multiFiles[0].getName()+" has number of lines " + readInData.length+"\n");
		} else {
			String[][] test = read_txt(multiFiles[0], "\t");
			if (test.length != readInData.length) multiFiles_has_SameGeneList = false;
			else if (!testGeneNameList(readInData, test)) multiFiles_has_SameGeneList = false;
		}

		// Takes the first row whose first cell is CLONE or ProbeName as the header, and setting i
		// to the length ends the scan at that row. Without such a row the local columnIndex stays
		// null and startRow keeps its earlier value.
		for (int i=0; i<readInData.length; i++) {
			if (readInData[i][0].equals(nmg_columnName_clone[0])) {
				nmg_CLONE = true;
				nmg_ProbeName = false;
				startRow = i+1;
				errorData = testErrorData(readInData[i], "SAMPLE_DEV_R");
				columnIndex = getColumnIndex(readInData[i]);
				i = readInData.length;
			} else if (readInData[i][0].equals(nmg_columnName_probeName[0])) {
				nmg_CLONE = false;
				nmg_ProbeName = true;
				startRow = i+1;
				errorData = testErrorData(readInData[i], "ControlError");
				columnIndex = getColumnIndex(readInData[i]);
				i = readInData.length;
			}		
		}

		// add data from multiFiles
		control_data = new float[multiFiles.length][];
		treated_data = new float[multiFiles.length][];
		if (errorData) {
			control_data_error = new float[multiFiles.length][];
			treated_data_error = new float[multiFiles.length][];
		}

		// The first file's rows are already in readInData, so that file is loaded here and the
		// loop below starts at file 1.
		if (errorData) {			
			// Each array holds one value per data row of its own file, so files with different
			// lengths give arrays of different lengths.
			int numDataRow = readInData.length - startRow;
			control_data[0] = new float[numDataRow];
			treated_data[0] = new float[numDataRow];
			control_data_error[0] = new float[numDataRow];
			treated_data_error[0] = new float[numDataRow];
			loadData_one_from_multifiles(readInData, columnIndex, control_data[0], treated_data[0],
					control_data_error[0], treated_data_error[0], log2Intensity);
		} else {
			int numDataRow = readInData.length - startRow;
			control_data[0] = new float[numDataRow];
			treated_data[0] = new float[numDataRow];
			loadData_one_from_multifiles(readInData, columnIndex, control_data[0], treated_data[0], log2Intensity);
		}

		// Every later file reuses the first file's startRow and columnIndex, so all files must
		// share the first file's header layout. readInData is replaced on each pass and ends up
		// holding the last file's rows, which save_log2ratioData takes its spot labels from.
		for (int i=1; i<multiFiles.length; i++) {
			readInData = FileIO.read_txt(multiFiles[i], "\t");
			System.out.print(multiFiles[i].getName()+" has number of lines " + readInData.length+"\n");

			if (errorData) {
				int numDataRow = readInData.length - startRow;
				control_data[i] = new float[numDataRow];
				treated_data[i] = new float[numDataRow];
				control_data_error[i] = new float[numDataRow];
				treated_data_error[i] = new float[numDataRow];
				loadData_one_from_multifiles(readInData, columnIndex, control_data[i], treated_data[i],
						control_data_error[i], treated_data_error[i], log2Intensity);
			} else {
				int numDataRow = readInData.length - startRow;
				control_data[i] = new float[numDataRow];
				treated_data[i] = new float[numDataRow];
				loadData_one_from_multifiles(readInData, columnIndex, control_data[i], treated_data[i], log2Intensity);
			}
		}

	}

	/**
	 * Parses the four columns of each data row into the arrays at offset i - startRow. An
	 * unparsable intensity becomes 0 and an unparsable error becomes 1.
	 */
	private void loadData_one_from_multifiles(String[][] rows, 
			int[] index, float[] control, float[] treated,
			float[] control_error, float[] treated_error, boolean log2Intensity) {

		for (int i=startRow; i<rows.length; i++) {		
			try {
				control[i-startRow] = Float.parseFloat(rows[i][index[controlIndex]]);
			} catch (NumberFormatException e) {
				control[i-startRow] = 0;
			}
			try {
				treated[i-startRow] = Float.parseFloat(rows[i][index[treatedIndex]]);
			} catch (NumberFormatException e) {
				treated[i-startRow] = 0;
			}
			try {
				control_error[i-startRow] = Float.parseFloat(rows[i][index[controlErrorIndex]]);
			} catch (NumberFormatException e) {
				control_error[i-startRow] = 1;
			}
			try {
				treated_error[i-startRow] = Float.parseFloat(rows[i][index[treatedErrorIndex]]);
			} catch (NumberFormatException e) {
				treated_error[i-startRow] = 1;
			}
		}

		//check log2 conversion
		boolean intensity = false;
		// The data count as raw intensities only when more than half of the control values exceed
		// 100. The count is tested before each element: with 10 values N is 5, and the flag is set
		// once six values above 100 have been counted and at least one element remains to be
		// visited.
		int N = control.length / 2;
		int num = 0;
		for (int i=0; i<control.length; i++) {
			if (num > N) {
				intensity = true;
				break;
			} else {
				if (control[i] > 100) num++;
			}
		}		

		// Logs are taken only when the caller asked for them and the data looked like raw
		// intensities. An intensity of 1 or less becomes 0, and an error of 1 or less becomes 1
		// instead of its logarithm.
		if (intensity && log2Intensity) {
			for (int i=0; i<control.length; i++) {
				if (control[i] > 1) {
					control[i] = (float)Math.log(control[i])/ConstantValue.log2;
				} else {
					control[i] = 0;
				}
				if (treated[i] > 1) {
					treated[i] = (float)Math.log(treated[i])/ConstantValue.log2;
				} else {
					treated[i] = 0;
				}
				if (control_error[i] > 1) {
					control_error[i] = (float)Math.log(control_error[i])/ConstantValue.log2;
				} else {
					control_error[i] = 1;
				}
				if (treated_error[i] > 1) {
					treated_error[i] = (float)Math.log(treated_error[i])/ConstantValue.log2;
				} else {
					treated_error[i] = 1;
				}
			}
		} 
	}

	/**
	 * Two-channel form for headers without error columns: parses both channels, with 0 on failure,
	 * then runs the same raw-intensity test and optional log conversion as the four-array loader.
	 */
	private void loadData_one_from_multifiles(String[][] rows, 
			int[] index, float[] control, float[] treated, boolean log2Intensity) {

		for (int i=startRow; i<rows.length; i++) {
			try {
				control[i-startRow] = Float.parseFloat(rows[i][index[controlIndex]]);
			} catch (NumberFormatException e) {
				control[i-startRow] = 0;
			}
			try {
				treated[i-startRow] = Float.parseFloat(rows[i][index[treatedIndex]]);
			} catch (NumberFormatException e) {
				treated[i-startRow] = 0;
			}
		}

		//check log2 conversion
		boolean intensity = false;
		int N = control.length / 2;
		int num = 0;
		for (int i=0; i<control.length; i++) {
			if (num > N) {
				intensity = true;
				break;
			} else {
				if (control[i] > 100) num++;
			}
		}		

		if (intensity && log2Intensity) {
			for (int i=0; i<control.length; i++) {
				if (control[i] > 1) {
					control[i] = (float)Math.log(control[i])/ConstantValue.log2;
				} else {
					control[i] = 0;
				}
				if (treated[i] > 1) {
					treated[i] = (float)Math.log(treated[i])/ConstantValue.log2;
				} else {
					treated[i] = 0;
				}
			}
		} 
	}

	/** use this function to return arrayName */
	public String[] getArrayName() {
		return arrayName;
	}

	/**
	 * No range check is done; i must be below arrayName.length.
	 */
	public String getArrayName(int i) {
		return arrayName[i];
	}

	/** 
	 * if the return is -1, this means the given name is wrong.
	 * if the total size of multifiles is unknown, call base on arrayName.length 
	 * @return : 0 to arrayName.length-1 
	 */
	int getSelectedIndex(String name) {
		// Linear search that returns the index of the first array whose name equals the given one.
		for (int i=0; i<arrayName.length; i++) {
			if (name.equals(arrayName[i])) return i;
		}
		return -1;
	}

	//visualization function listed here

	/**
	 * MA scatter plot of one array with its peak line
	 */
	public void plot_MA_scatter(String arrayname_x1, boolean line, boolean marker) {

		// A blank or unknown name returns without touching the plot.
		if (arrayname_x1 == null || arrayname_x1.trim().equals("")) {
			return;
		}

		int index = getSelectedIndex(arrayname_x1);
		if (index == -1) return;

		// Converts the pair to MA form, plots it in blue, and overlays in red the histogram-peak
		// trend over 50 segments of the first coordinate.
		float[][] maData = DataConversion.MAConversion1(control_data[index], treated_data[index]);

		float histoPeak[][] = increament_histopeak(maData[0], maData[1], 50);

		dataPlot.plotXY_profile( maData[0], maData[1], 
				"Control" + " - " + "Log2Intensity", "Treated" + " - " + "Log2Intensity", "X-Y plot",
				Color.blue, null, arrayname_x1, line, marker );

		dataPlot.plotXY_add(histoPeak[0], histoPeak[1], Color.red, null, "Peak line", true, false);
		dataPlot.repaint();

	}

	/** 
	 * control vs treated scatter plot of up to three arrays;
	 * empty names at the end are skipped
	 */
	public void plot_scatter(String arrayname_x1, String arrayname_y1, 
			String arrayname_y2, boolean line, boolean marker) {
		// Cases are tried from all three names down to the first one alone. A blank later name
		// only drops that series, while any non-blank name missing from arrayName aborts the whole
		// plot.
		if (arrayname_x1 != null && !arrayname_x1.trim().equals("") &&
				arrayname_y1 != null && !arrayname_y1.trim().equals("") &&
				arrayname_y2 != null && !arrayname_y2.trim().equals("")) {
			int index_x1 = getSelectedIndex(arrayname_x1);
			if (index_x1 == -1) return;
			int index_y1 = getSelectedIndex(arrayname_y1);
			if (index_y1 == -1) return;
			int index_y2 = getSelectedIndex(arrayname_y2);
			if (index_y2 == -1) return;

			dataPlot.plotXY_profile(control_data[index_x1], treated_data[index_x1], 
					"Control" + " - " + "Log2Intensity", "Treated" + " - " + "Log2Intensity", "X-Y plot",
					Color.blue, null, arrayname_x1, line, marker);
			dataPlot.plotXY_add(control_data[index_y1], treated_data[index_y1], 
					Color.red, null, arrayname_y1, line, marker);
			dataPlot.plotXY_add(control_data[index_y2], treated_data[index_y2], 
					Color.green, null, arrayname_y2, line, marker);

			dataPlot.repaint();		
		} else if (arrayname_x1 != null && !arrayname_x1.trim().equals("") &&
				arrayname_y1 != null && !arrayname_y1.trim().equals("")) {
			int index_x1 = getSelectedIndex(arrayname_x1);
			if (index_x1 == -1) return;
			int index_y1 = getSelectedIndex(arrayname_y1);
			if (index_y1 == -1) return;
			dataPlot.plotXY_profile(control_data[index_x1], treated_data[index_x1], 
					"Control" + " - " + "Log2Intensity", "Treated" + " - " + "Log2Intensity", "X-Y plot",
					Color.blue, null, arrayname_x1, line, marker);
			dataPlot.plotXY_add(control_data[index_y1], treated_data[index_y1], 
					Color.red, null, arrayname_y1, line, marker);

			dataPlot.repaint();
		} else if (arrayname_x1 != null && !arrayname_x1.trim().equals("")) {
			int index = getSelectedIndex(arrayname_x1);
			if (index == -1) return;

			dataPlot.plotXY_profile(control_data[index], treated_data[index], 
					"Control" + " - " + "Log2Intensity", "Treated" + " - " + "Log2Intensity", "X-Y plot",
					Color.blue, null, arrayname_x1, line, marker);

			dataPlot.repaint();
		}
	}

	/** 
	 * get data from compiled file
	 */
	public void read_TwoChannelCompiledFile(boolean log2Intensity) {

		// Does nothing for an instance built with separate files.
		if (compiledFile == null) return;
		_log2Intensity = log2Intensity;

		readInData = FileIO.read_txt(compiledFile, "\t");
		// Layout: column 0 holds the spot label, followed by a treated column and a control column
		// for each array. Row 0 carries the array names above each treated column, and data start
		// at row 2.
		startCol = 1;

		int totalRowNum = readInData.length;
		int totalColNum = readInData[0].length;		
		// A trailing unpaired column is dropped: with 8 columns, (8 - 1) / 2 = 3 arrays, named
		// from columns 1, 3 and 5.
		int numArray = (readInData[0].length - startCol)/2;
		arrayName = new String[numArray];
		for (int i=0; i<arrayName.length; i++) {
			arrayName[i] = readInData[0][i*2+startCol];
		}
		startRow = 2;
		int numData = readInData.length - startRow;
		treated_bkg_data = new float[numData];
		control_bkg_data = new float[numData];
		treated_data = new float[numArray][numData];
		control_data = new float[numArray][numData];
		// log2ratio is allocated here for compiled input; for separate files save_Data allocates
		// it.
		log2ratio = new float[numArray][numData];

		for (int i=0; i<numArray; i++) {
			for (int j=0; j<numData; j++) {
				// There is no parse guard here, so a non-numeric data cell throws
				// NumberFormatException out of the read.
				treated_data[i][j] = Float.parseFloat(readInData[j+startRow][i*2+startCol]);
				control_data[i][j] = Float.parseFloat(readInData[j+startRow][i*2+startCol+1]);
			}
		}


		//check log2 conversion
		boolean intensity = false;
		// The raw-intensity test looks only at the first array's control channel, and its result
		// then applies to every array.
		int N = control_data[0].length / 2;
		int num = 0;
		for (int i=0; i<control_data[0].length; i++) {
			if (num > N) {
				intensity = true;
				break;
			} else {
				if (control_data[0][i] > 100) num++;
			}
		}		

		if (intensity && log2Intensity) {
			for (int i=0; i<control_data.length; i++) {
				for (int j=0; j<control_data[i].length; j++) {
					// In log mode each channel is checked on its own: a value below 1 becomes 0,
					// and any other value is replaced by its logarithm.
					if (control_data[i][j] < 1) {
						control_data[i][j] = 0;
					} else {
						control_data[i][j] = (float)Math.log(control_data[i][j])/ConstantValue.log2;
					}
					if (treated_data[i][j] < 1) {
						treated_data[i][j] = 0;
					} else {
						treated_data[i][j] = (float)Math.log(treated_data[i][j])/ConstantValue.log2;
					}
				}
			}
		} else {
			// Without log conversion, a spot is zeroed in both channels when either channel is
			// below 1.
			for (int i=0; i<control_data.length; i++) {
				for (int j=0; j<control_data[i].length; j++) {
					if (control_data[i][j] < 1 || treated_data[i][j] < 1) {
						control_data[i][j] = 0;
						treated_data[i][j] = 0;
					}
				}
			}
		}
	}

	/** 
	 * Plot multi-histograms based on multiarray data
	 * @param selectedArray is the index of the array
	 */
	public void plot_multi_histogram(int selectedArray, boolean line, boolean marker) {


		// Histograms the treated and control channels of one array together. Row 0 of the result
		// is the shared x axis, and rows 1 and 2 follow the input order, treated then control.
		float[][] x = new float[2][];
		x[0] = treated_data[selectedArray];
		x[1] = control_data[selectedArray];
		float[][] histoData = DataConversion.getMultiHistogramData(x);

		dataPlot.plotXY_histogram(histoData[0], histoData[1], 
				"Log2 Ratio", "Frequency", "Histogram",
				Color.red, null, arrayName[selectedArray], line, marker); 

		dataPlot.plotXY_add(histoData[0], histoData[2], 
				Color.green, null, arrayName[selectedArray], line, marker); 

		// The y scale is taken from all frequency rows, leaving out row 0, so that both curves
		// fit.
		float[][] d = new float[histoData.length-1][];
		for (int i=0; i<d.length; i++) {
			d[i] = histoData[i+1];
		}

		dataPlot.setScale(DataConversion.getScale(histoData[0]), DataConversion.getScale(d));
		dataPlot.repaint();
	}

	/**
	 * plot histogram for control channel only
	 */
	public void plot_multi_histogram_controlchannel(int[] selectedArray, boolean line, boolean marker) {


		// Needs at least one index. The first array opens the plot, and each further array is
		// added in its own colour from MyColor.getGeneColor.
		float[][] x = new float[selectedArray.length][];
		for (int i=0; i<x.length; i++) {
			x[i] = control_data[selectedArray[i]];
		}
		float[][] histoData = DataConversion.getMultiHistogramData(x);

		dataPlot.plotXY_histogram(histoData[0], histoData[1], 
				"Log2 Intensity - control", "Frequency", "Histogram",
				MyColor.getGeneColor(0), null, arrayName[selectedArray[0]], line, marker); 

		for (int i=1; i<x.length; i++) {
			dataPlot.plotXY_add(histoData[0], histoData[i+1], 
					MyColor.getGeneColor(i), null, arrayName[selectedArray[i]], line, marker); 
		}
		
		float[][] d = new float[histoData.length-1][];
		for (int i=0; i<d.length; i++) {
			d[i] = histoData[i+1];
		}

		dataPlot.setScale(DataConversion.getScale(histoData[0]), DataConversion.getScale(d));
		dataPlot.repaint();
	}

	public void arrayCorrelation(int[] selectedArray) {
		// Needs two or more arrays; otherwise nothing is computed or plotted.
		if (selectedArray == null || selectedArray.length < 2) return;

		// the control channels of the selected arrays, as plot_multi_histogram_controlchannel shows them
		float[][] x = new float[selectedArray.length][];
		float[] xmax = new float[selectedArray.length];
		String[] selectedColumnName = new String[selectedArray.length];
		for (int i=0; i<x.length; i++) {
			x[i] = control_data[selectedArray[i]];
			xmax[i] = Statistics.maxVal(x[i]);
			selectedColumnName[i] = arrayName[selectedArray[i]];
		}
		// The largest control value across all selected arrays is passed to the pair-wise plot as
		// max.
		float max = Statistics.maxVal(xmax);

		int num = 0;
		// One r-value per unordered pair: 4 arrays give 4 * 3 / 2 = 6 values, in the order (0,1),
		// (0,2), (0,3), (1,2), (1,3), (2,3).
		float[] rValue = new float[x.length * (x.length - 1) / 2];
		for (int i=0; i<x.length; i++) {
			for (int j=i+1; j<x.length; j++) {
				rValue[num++] = Correlation.pearsonCorrelation_rValue(x[i], x[j]);
			}
		}
		Display.display("\npair wised correlation r-values", rValue);
		Display.display("\naverage r-value = " + Statistics.mean(rValue) + " minimum r-value = "
				+ Statistics.minVal(rValue) + " maximum r-value = " + Statistics.maxVal(rValue));

		dataPlot.plotXY_pair_wise_scatter_plot(x, selectedColumnName, "", Color.blue, false, Color.blue, true, max);
		dataPlot.repaint();
	}

	public void bkg_subtraction(int selectedArray, String bkg1_treated, String bkg2_control) {

		// Backs up the array before changing it, reusing the backup buffers when the length
		// matches. Only one array's backup is kept, so a later backed-up step on another array
		// replaces it.
		if ( orignalControlData == null || orignalControlData.length != control_data[selectedArray].length) {
			orignalControlData = new float[control_data[selectedArray].length];
			orignalTreatedData = new float[control_data[selectedArray].length];
		}
		for (int i=0; i<orignalControlData.length; i++) {
			orignalControlData[i] = control_data[selectedArray][i];
			orignalTreatedData[i] = treated_data[selectedArray][i];
		}
		// Background text that does not parse counts as 0.
		float bkg_control, bkg_treated;
		try {
			bkg_control = Float.parseFloat(bkg2_control);
		} catch (NumberFormatException ee ) {
			bkg_control = 0;
		}
		try {
			bkg_treated = Float.parseFloat(bkg1_treated);
		} catch (NumberFormatException ee ) {
			bkg_treated = 0;
		}

		// Stores the background as typed, before any conversion, for save_bkg_value.
		control_bkg_data[selectedArray] = bkg_control;
		treated_bkg_data[selectedArray] = bkg_treated;

		// In log mode, the background and each value are taken out of log scale with exp(x ·
		// ConstantValue.log2), then subtracted and logged again, and a result below 1 zeroes both
		// channels of the spot. If control is zeroed first, treated restarts from exp(0) = 1, so a
		// positive treated background drives it to 0 too, and a zero background gives log(1) = 0.
		if ( _log2Intensity) {
			// A background of 0 or less is left as it is rather than converted.
			if (bkg_control> 0) bkg_control = (float)Math.exp(bkg_control*ConstantValue.log2);
			if (bkg_treated> 0) bkg_treated = (float)Math.exp(bkg_treated*ConstantValue.log2);

			for (int i=0; i<control_data[selectedArray].length; i++) {
				control_data[selectedArray][i] = (float)Math.exp(control_data[selectedArray][i]*ConstantValue.log2);					
				control_data[selectedArray][i] = control_data[selectedArray][i] - bkg_control;
				if (control_data[selectedArray][i] >= 1) {
					control_data[selectedArray][i] = (float)Math.log(control_data[selectedArray][i])/ConstantValue.log2;
				} else {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}
				treated_data[selectedArray][i] = (float)Math.exp(treated_data[selectedArray][i]*ConstantValue.log2);
				treated_data[selectedArray][i] = treated_data[selectedArray][i] - bkg_treated;
				if (treated_data[selectedArray][i] >= 1) {
					treated_data[selectedArray][i] = (float)Math.log(treated_data[selectedArray][i])/ConstantValue.log2;					
				} else {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}

			}
		} else {
			// In linear mode the backgrounds are subtracted directly, and a spot is zeroed when
			// either result falls below 1. For example, control 150 and treated 90 with
			// backgrounds 100 and 95 give 50 and -5, so both channels become 0.
			for (int i=0; i<control_data[selectedArray].length; i++) {
				control_data[selectedArray][i] = control_data[selectedArray][i] - bkg_control;
				treated_data[selectedArray][i] = treated_data[selectedArray][i] - bkg_treated;				
				if (control_data[selectedArray][i] < 1 || treated_data[selectedArray][i] < 1 ) {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}
			}			
		}
	}

	public void bkg_subtraction_satuationData_removal(int selectedArray, String bkg1_treated, String bkg2_control, String saturation) {

		// Saturation text that does not parse falls back to plain background subtraction, which
		// makes its own backup.
		float satuationValue = Float.MAX_VALUE;
		try {
			satuationValue = Float.parseFloat(saturation);
		} catch (NumberFormatException ee) {
			bkg_subtraction(selectedArray, bkg1_treated, bkg2_control);
			return;
		}

		if ( orignalControlData == null || orignalControlData.length != control_data[selectedArray].length) {
			orignalControlData = new float[control_data[selectedArray].length];
			orignalTreatedData = new float[control_data[selectedArray].length];
		}
		for (int i=0; i<orignalControlData.length; i++) {
			orignalControlData[i] = control_data[selectedArray][i];
			orignalTreatedData[i] = treated_data[selectedArray][i];
		}

		float bkg_control, bkg_treated;
		try {
			bkg_control = Float.parseFloat(bkg2_control);
		} catch (NumberFormatException ee ) {
			bkg_control = 0;
		}
		try {
			bkg_treated = Float.parseFloat(bkg1_treated);
		} catch (NumberFormatException ee ) {
			bkg_treated = 0;
		}

		control_bkg_data[selectedArray] = bkg_control;
		treated_bkg_data[selectedArray] = bkg_treated;

		if ( _log2Intensity) {
			if (bkg_control> 0) bkg_control = (float)Math.exp(bkg_control*ConstantValue.log2);
			if (bkg_treated> 0) bkg_treated = (float)Math.exp(bkg_treated*ConstantValue.log2);

			for (int i=0; i<control_data[selectedArray].length; i++) {

				// In log mode the saturation limit is compared with the stored values as typed. A
				// spot above it in either channel is zeroed before subtraction and then stays at 0
				// through the clipping below.
				if (control_data[selectedArray][i] > satuationValue || 
						treated_data[selectedArray][i] > satuationValue) {
					control_data[selectedArray][i] = 0;
					treated_data[selectedArray][i] = 0;					
				}

				control_data[selectedArray][i] = (float)Math.exp(control_data[selectedArray][i]*ConstantValue.log2);					
				control_data[selectedArray][i] = control_data[selectedArray][i] - bkg_control;
				if (control_data[selectedArray][i] >= 1) {
					control_data[selectedArray][i] = (float)Math.log(control_data[selectedArray][i])/ConstantValue.log2;
				} else {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}				
				treated_data[selectedArray][i] = (float)Math.exp(treated_data[selectedArray][i]*ConstantValue.log2);
				treated_data[selectedArray][i] = treated_data[selectedArray][i] - bkg_treated;
				if (treated_data[selectedArray][i] >= 1) {
					treated_data[selectedArray][i] = (float)Math.log(treated_data[selectedArray][i])/ConstantValue.log2;					
				} else {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}
			}
		} else {
			// In linear mode a limit below 20 is read as a log value and converted with exp(value
			// · ConstantValue.log2) before the comparison.
			if (satuationValue < 20) {
				satuationValue = (float)Math.exp(satuationValue*ConstantValue.log2);
			}
			for (int i=0; i<control_data[selectedArray].length; i++) {
				if (control_data[selectedArray][i] > satuationValue || 
						treated_data[selectedArray][i] > satuationValue) {
					control_data[selectedArray][i] = 0;
					treated_data[selectedArray][i] = 0;					
				}

				control_data[selectedArray][i] = control_data[selectedArray][i] - bkg_control;
				treated_data[selectedArray][i] = treated_data[selectedArray][i] - bkg_treated;				
				if (control_data[selectedArray][i] < 1 || treated_data[selectedArray][i] < 1 ) {
					control_data[selectedArray][i] = 0; treated_data[selectedArray][i] = 0;
				}
			}				
		}
	}

	/**
	 * Undo the bkg_subtraction() function
	 */
	public void undo(int selectedArray) {

		// Puts the backup back into the given index by reference and clears it, so a second undo
		// does nothing; the caller must pass the index of the array that was backed up. Only the
		// two background methods and the two _with_plot methods make backups.
		if (orignalControlData != null ) {
			control_data[selectedArray] = orignalControlData;
			orignalControlData = null;
		} 
		if (orignalTreatedData != null) {
			treated_data[selectedArray] = orignalTreatedData;
			orignalTreatedData = null;
		}
	}

	public float getGlobalRescaleFactor() {
		return global_rescale_factor;
	}

	public void globel_rescale(String global_rescale) {
		// rescale every array so that its control mean matches the reference value

		if (control_mean == null || control_mean.length != control_data.length) {
			// The means array is reallocated only when the number of arrays has changed.
			control_mean = new float[control_data.length]; 
		}

		for (int i=0; i<control_mean.length; i++) {
			control_mean[i] = Statistics.mean(control_data[i]);
			Display.display("array " + arrayName[i] + " has mean = " + control_mean[i] + "\n");
		}
		
		// The per-array means are recomputed on every call. The reference is the parsed text, or
		// the mean of those means when the text is blank or does not parse.
		if (global_rescale != null && !global_rescale.trim().equals("") ) {
			try {
				global_rescale_factor = Float.parseFloat(global_rescale);
			} catch ( NumberFormatException e) {
				global_rescale_factor = Statistics.mean(control_mean); 	
			}
		} else {			
			global_rescale_factor = Statistics.mean(control_mean); 
		}

		Display.display("\nref data mean = " + global_rescale_factor);

		// Both channels of an array use the factor reference / control mean. For example, means 8
		// and 10 with no text give a reference of 9 and factors of 1.125 and 0.9.
		for (int i=0; i<control_data.length; i++) {
			DataConversion.scaling2D_exclude_zero(control_data[i], global_rescale_factor/control_mean[i]);
			DataConversion.scaling2D_exclude_zero(treated_data[i], global_rescale_factor/control_mean[i]);
		}
	}

	private void intensity_sorting() {

		float[] meanIntensity = new float[control_data[0].length ];
		for (int i=0; i<control_data[0].length; i++) {
			for (int j=0; j<control_data.length; j++) {
				meanIntensity[i] += (control_data[j][i] + treated_data[j][i]) * 0.5;
			}
			meanIntensity[i] /= control_data.length;
		}
		
	}

	private float[] get_meanIntensity(float[] first, float[] second) {

		float average[] = new float[first.length];
		for (int i=0; i<average.length; i++) {
			average[i] = (first[i]+second[i]) * 0.5f;
		}
		return average;
	}

	/**
	 * ma-f adjustment: for each spot(array), get control_data and treated_data, 
	 * correction in MA-domain in order to minimize regression.
	 */
	public void localAdjustment_control_vs_treated(boolean mean) {
		
		// Compiled and separate-file inputs are handled alike: every array is adjusted in place by
		// either the bin-mean method or the histogram-peak method, and no backup is taken.
		if (compiledFile !=null) {

			for (int i=0; i<control_data.length;i++) {
				if (mean) ma_adjustment_mean(control_data[i], treated_data[i]);
				else ma_adjustment_histogram(control_data[i], treated_data[i]);
			}

		} else {

			for (int i=0; i<control_data.length; i++) { 
				if (mean) ma_adjustment_mean(control_data[i], treated_data[i]);
				else ma_adjustment_histogram(control_data[i], treated_data[i]);
			}
		}
	}

	/** 
	 * make plot ,regression by sorted column mean or histogram
	 */
	public void localAdjustment_control_vs_treated_with_plot(int selectedArray, boolean mean) {

		// Backs up the chosen array, plots it in red, adjusts it in place and overlays the result
		// in blue; undo restores the red data.
		if (orignalControlData == null || orignalControlData.length != control_data[selectedArray].length) {
			orignalControlData = new float[control_data[selectedArray].length];
			orignalTreatedData = new float[control_data[selectedArray].length];
		}
		for (int i=0; i<orignalControlData.length; i++) {
			orignalControlData[i] = control_data[selectedArray][i];
			orignalTreatedData[i] = treated_data[selectedArray][i];
		}
		dataPlot.plotXY_profile(orignalControlData, orignalTreatedData, "Control Log2Intensity", "Treated Log2Intensity", arrayName[selectedArray] + " Scatter plot",
				Color.red, null, "before regression", false, true);
		if (mean) ma_adjustment_mean(control_data[selectedArray], treated_data[selectedArray]);
		else ma_adjustment_histogram(control_data[selectedArray], treated_data[selectedArray]);	

		dataPlot.plotXY_add(control_data[selectedArray], treated_data[selectedArray],
				Color.blue, null, "after regression", false, true);			
		dataPlot.repaint();
	}

	/**
	 * N, number of segments 
	 */
	private float[][] increament_histopeak(float[] a_x, float[] m_y, int N) {

		// Finds the range of the nonzero first coordinates; zeros mark dropped spots and are
		// skipped.
		float min_x = Float.MAX_VALUE;
		float max_x = Float.MIN_VALUE;
		for (int i=0; i<a_x.length; i++) {
			if (a_x[i] == 0) continue;
			if (a_x[i]<min_x) {
				min_x = a_x[i];
			}
			if (a_x[i]>max_x) {
				max_x = a_x[i];
			}
		}
		float max_min = max_x-min_x;
		float delta = max_min/N;
		float[] a_ave_x = new float[N];
		float[] m_peak_y = new float[N];
		float[] merged_m_y_in_delta = null;
		int start_i = -1;
		int end_i = -1;

		// Segments are half-open [start, end), so a point exactly at the maximum falls in no
		// segment. A segment with 150 or more points gets its own histogram peak. Thinner segments
		// first get their mean and are pooled into a run, and when the next full segment or the
		// last segment is reached, the run's combined histogram peak replaces those means.
		for(int i=0; i<N; i++) { // for each segment
			float start_x = min_x+i*delta;
			float end_x = start_x+delta;
			int num = 0;				
			a_ave_x[i] = (start_x+end_x)*0.5f;

			for (int j=0; j<a_x.length; j++) {
				if (a_x[j]>=start_x && a_x[j]<end_x) num++;
			}
			float m_y_in_delta[] = new float[num];
			num = 0;
			for (int j=0; j<a_x.length; j++) {
				if (a_x[j]>=start_x && a_x[j]<end_x) {
					m_y_in_delta[num] = m_y[j];
					num++;
				}
			}

			//First, get peak position
			Display.display(i + ", x=" + a_ave_x[i] + ", num in delta = " + num +
					"\n");

			if (m_y_in_delta.length >= 150) {

				//give pervious merged one
				if (merged_m_y_in_delta != null) {
					float[][] m_y_in_delta_histo = DataConversion.getHistogramData(merged_m_y_in_delta);
					Display.display(start_i + " to " + end_i + ", histodata = ", m_y_in_delta_histo);
					float max = Statistics.maxVal(m_y_in_delta_histo[1]);
					float m_peak = 0;
					// The peak is the centre of the first histogram bin that has the highest
					// count.
					for (int k=0; k<m_y_in_delta_histo[0].length; k++) {
						if (max == m_y_in_delta_histo[1][k]) {
							m_peak = m_y_in_delta_histo[0][k]; break;
						}
					}
					//give current m_y
					for (int k=start_i; k<=end_i; k++) {
						m_peak_y[k] = m_peak;
					}
					//reset
					start_i = -1; end_i = -1; merged_m_y_in_delta = null;
				}
				//give current m_y
				float[][] m_y_in_delta_histo = DataConversion.getHistogramData(m_y_in_delta);
				Display.display(i + ", histodata = ", m_y_in_delta_histo);
				float max = Statistics.maxVal(m_y_in_delta_histo[1]);
				for (int k=0; k<m_y_in_delta_histo[0].length; k++) {
					if (max == m_y_in_delta_histo[1][k]) {
						m_peak_y[i] = m_y_in_delta_histo[0][k]; break;
					}
				}
			} else {
				//give previous merged one
				if (merged_m_y_in_delta == null) {
					// A run's first segment sets only start_i, and end_i is set from the second
					// segment on. A run of one segment therefore writes nothing back and keeps its
					// own mean.
					merged_m_y_in_delta = m_y_in_delta; start_i = i;
				} else {
					merged_m_y_in_delta = DataConversion.cascadeFloatArray(merged_m_y_in_delta, m_y_in_delta);
					end_i = i;
				}
				//give current
				m_peak_y[i] = Statistics.mean(m_y_in_delta);
			}

			// After the last segment, any open run is flushed so that its members also receive the
			// pooled peak.
			if (i == N-1 && merged_m_y_in_delta != null) {

				//give previous merged one
				float[][] m_y_in_delta_histo = DataConversion.getHistogramData(merged_m_y_in_delta);
				Display.display(start_i + " to " + end_i + ", histodata = ", m_y_in_delta_histo);
				float max = Statistics.maxVal(m_y_in_delta_histo[1]);
				float m_peak = 0;
				for (int k=0; k<m_y_in_delta_histo[0].length; k++) {
					if (max == m_y_in_delta_histo[1][k]) {
						m_peak = m_y_in_delta_histo[0][k]; break;
					}
				}
				//give current m_y
				for (int k=start_i; k<=end_i; k++) {
					m_peak_y[k] = m_peak;
				}
				//reset
				start_i = -1; end_i = -1; merged_m_y_in_delta = null;

			}
		}

		float[][] histoPeak = new float[2][];
		histoPeak[0] = a_ave_x;
		// The peak curve is smoothed fifteen times with window 5 before the method returns
		// [segment centres, peaks].
		for(int k=0; k<15; k++) 
			m_peak_y = NumericalAnalysis.getSmoothData(m_peak_y, 5);
		histoPeak[1] = m_peak_y;
		return histoPeak;
	}

	/**
	 * calculate the average value for each small interval
	 */
	private void ma_adjustment_mean(float[] control, float[] treated) {

		// Spots with a non-positive channel get A = 0 and M = 0 here, and are zeroed again on
		// write-back.
		float[] a_x = new float[treated.length];
		float[] m_y = new float[treated.length];

		for (int i=0; i<a_x.length; i++) {
			if (treated[i] <= 0 || control[i] <= 0) {
				a_x[i] = 0; m_y[i] = 0;
				continue;
			}
			a_x[i] = (treated[i] + control[i])*0.5f;
			m_y[i] = treated[i] - control[i];
		}

		// The range includes those zero placeholders, so a_minX is 0 whenever any spot was
		// dropped.
		float a_minX = Statistics.minVal(a_x);
		float a_maxX = Statistics.maxVal(a_x);

		final int N=200; // num of interval

		float max_min = a_maxX-a_minX;
		float delta = max_min/N;
		float[] a_ave_x = new float[N];
		float[] m_ave_y = new float[N];

		float delta_y = 0.1f;

		float[][] xx_histo = new float[N][];

		// Bins are (start, end], so a value equal to a_minX, including every zero placeholder,
		// lands in no bin and is not corrected.
		for(int i=0; i<N; i++) { // for each interval

			float start_x = a_minX+i*delta;
			float end_x = start_x+delta;
			int num = 0;					
			a_ave_x[i] = (start_x+end_x)*0.5f;

			for (int j=0; j<a_x.length; j++) {
				if (a_x[j] > start_x && a_x[j] <= end_x) num++;
			}

			xx_histo[i] = new float[num];
			num = 0;
			for (int j=0; j<a_x.length; j++) {
				if (a_x[j] > start_x && a_x[j] <= end_x) {
					xx_histo[i][num] = m_y[j];
					num++;
				}
			}
		}

		// Each bin's trend is its mean after dropping points with a z-score above 3, and an empty
		// bin counts as 0; the trend is then smoothed fifteen times with window 5.
		for(int i=0; i<a_ave_x.length; i++) {
			if (xx_histo[i].length<1) {
				m_ave_y[i] = 0;
			} else {
				m_ave_y[i] = Statistics.meanExcludeHigherZscoreData(xx_histo[i], 3.0f);				
			}
		}

		for(int k=0; k<15; k++) 
			m_ave_y = NumericalAnalysis.getSmoothData(m_ave_y, 5);

		// Subtracts the smoothed trend of a bin from M of every spot in that bin.
		for(int i=0; i<N; i++) {

			float start_x = a_minX+i*delta;
			float end_x = start_x+delta;
			for (int j=0; j<a_x.length; j++) {
				if (a_x[j] > start_x && a_x[j] <= end_x) {
					m_y[j] = m_y[j] - m_ave_y[i];
				}
			}
		}

		// Rebuilds the channels from A and the corrected M. For example, control 8 and treated 10
		// give A 9 and M 2; a trend of 0.5 leaves M at 1.5, so treated becomes 9.75 and control
		// 8.25.
		for (int i=0; i<a_x.length;i++) {
			if (control[i] <= 0 || treated[i] <= 0) {
				treated[i] = 0;
				control[i] = 0;
				continue;
			}
			treated[i] = (a_x[i]+ (m_y[i])/2);
			control[i] = (a_x[i]- (m_y[i])/2);
		}
	}

	private void ma_adjustment_histogram(float[] control, float[] treated) {
		// Fits the histogram-peak line of the MA data over 50 segments and derives second
		// derivatives for spline interpolation. It then subtracts the interpolated peak at each
		// spot's first coordinate from the second, and rebuilds control as A - M/2 and treated as
		// A + M/2.
		float[][] maData = DataConversion.MAConversion1(control, treated);
		float histoPeak[][] = increament_histopeak(maData[0], maData[1], 50);
		float[] firstDerivative = new float[maData[0].length];
		NumericalAnalysis.getDerivativeData(histoPeak[0], histoPeak[1], firstDerivative);
		float[] secondDerivative = new float[maData[0].length];
		NumericalAnalysis.getDerivativeData(histoPeak[0], firstDerivative, secondDerivative);

		//apply
		for (int i=0; i<control.length; i++) {
			float peakPosition = NumericalAnalysis.splint(histoPeak[0], histoPeak[1], secondDerivative, maData[0][i]);
			maData[1][i] -= peakPosition;
			control[i] = maData[0][i]-0.5f*maData[1][i];
			treated[i] = maData[0][i]+0.5f*maData[1][i];
		}
		
	}

	/**
	 * keep only spots whose control and treated values are positive and not above 15.988;
	 * returns null when every spot qualifies
	 */
	private float[][] getSelectedGene(float[] ctl, float[] trt,
			float ctl_err[], float[] trt_err) {
		int num = 0;

		for (int i=0; i<ctl.length;i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			num++;
		}

		if (num == ctl.length) return null;

		float[][] selectedData = new float[2][num];
		num = 0;
		for (int i=0; i<ctl.length;i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			selectedData[0][num] = ctl[i];
			selectedData[1][num] = trt[i];
			num++;
		}

		return selectedData;
	}

	private void setSelectedGene(float[] ctl, float[] trt, 
			float ctl_err[], float[] trt_err,  float[] selected_Ctl, float[]selected_trt) {
		int num = 0;

		for (int i=0; i<ctl.length;i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			num++;
		}

		if (num == selected_Ctl.length) {
			num = 0;
			for (int i=0; i<ctl.length;i++) {
				if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
				ctl[i] = selected_Ctl[num];
				trt[i] = selected_trt[num];
				num++;
			}
		}
	}


	//as above, but ctrl, treat
	private float[][] getSelectedGene(float[] ctl, float[] trt) {
		
		int num = 0;

		for (int i=0; i<ctl.length;i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			num++;
		}

		// A null result tells the regression code to fit on the full arrays. Otherwise rows 0 and
		// 1 hold the qualifying control and treated values in spot order.
		if (num == ctl.length) return null;

		float[][] selectedData = new float[4][num];
		num = 0;
		for (int i=0; i<ctl.length;i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			selectedData[0][num] = ctl[i];
			selectedData[1][num] = trt[i];
			num++;
		}
		return selectedData;
	} 

	private void setSelectedGene(float[] ctl, float[] trt, float[] selected_Ctl, float[] selected_trt) {

		int num = 0;

		for (int i=0; i<ctl.length; i++) {
			if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
			num++;
		}

		if (num == selected_Ctl.length) {
			num = 0;
			for (int i=0; i<ctl.length; i++) {
				if (!(ctl[i] <= 15.988f && trt[i] <= 15.988f && ctl[i] > 0 && trt[i] > 0)) continue;
				ctl[i] = selected_Ctl[num];
				trt[i] = selected_trt[num];
				num++;
			}
		}
	}



	public void regression_control_vs_treated(String degreeStr) {

		// A degree that does not parse prints the exception and leaves every array untouched.
		int degree = 1; // linear
		try {
			degree = Integer.parseInt(degreeStr);
		} catch (NumberFormatException e) {
			Display.display(e.toString()); return;
		}

		float[] fittingResult;
		// maData is sized from the first array and shared by the polynomial pass of every array.
		float[][] maData = new float[2][control_data[0].length];
		float[][] selectedGenes;
		float[] newFittingResult;

		for (int i=0; i<control_data.length; i++) {
			System.out.println("Normalization " + arrayName[i]);

			// The filter runs before any adjustment of this array; a null result means every spot
			// qualified.
			selectedGenes = getSelectedGene(control_data[i], treated_data[i]);

			// Without exclusions the linear fit and its adjustment run on the full arrays.
			// Otherwise the fit uses only the qualifying spots, and the adjustment call also
			// receives the full arrays.
			if (selectedGenes == null) {
				fittingResult = SVNormalization.linearRegression(control_data[i], treated_data[i], null, null ); 
				SVNormalization.linearRegressionAdjustment(control_data[i], treated_data[i], null, null, fittingResult ); 
			} else {
				fittingResult= SVNormalization.linearRegression(selectedGenes[0], selectedGenes[1], null, null );	
				newFittingResult = SVNormalization.linearRegressionAdjustment_on_selectedGenes(selectedGenes[0], selectedGenes[1], null, null, fittingResult,
						control_data[i], treated_data[i]);
			}

			// A degree above 1 adds a polynomial pass after the linear one rather than replacing
			// it.
			if (degree > 1) { //polynormial fitting

				if (selectedGenes == null) {
					fittingResult = SVNormalization.polynormialRegression(control_data[i], treated_data[i], null, null, degree);
					newFittingResult = SVNormalization.polynormialRegressionAdjustment_delta(control_data[i], treated_data[i], null, null, fittingResult, maData);
 				} else {

					fittingResult = SVNormalization.polynormialRegression(selectedGenes[0], selectedGenes[1], null, null, degree);
					float[][] maDataMarked = new float[2][selectedGenes[0].length];
					newFittingResult = SVNormalization.polynormialRegressionAdjustment_on_selectedGenes_delta(selectedGenes[0], selectedGenes[1], 
							null, null, fittingResult,  control_data[i], treated_data[i], maDataMarked, maData);
				}
			}
			
		}
	}

	public void regression_control_vs_treated_with_plot(String degreeStr, int selectedArray) {

		// save orignal data
		if (orignalControlData == null || orignalControlData.length != control_data[selectedArray].length) {
			orignalControlData = new float[control_data[selectedArray].length];
			orignalTreatedData = new float[control_data[selectedArray].length];
		}
		for (int j=0; j<orignalControlData.length; j++) {
			orignalControlData[j] = control_data[selectedArray][j];
			orignalTreatedData[j] = treated_data[selectedArray][j];
		}

		int degree=1; // linear
		try {
			degree = Integer.parseInt(degreeStr);
		} catch (NumberFormatException e) {
			Display.display(e.toString()); return;
		}

		float[] fittingResult;
		float[][] maData = new float[2][control_data[selectedArray].length];
		float[][] selectedGenes;
		float[] newFittingResult;
		System.out.println("Normalization " + arrayName[selectedArray]);

		selectedGenes = getSelectedGene(control_data[selectedArray], treated_data[selectedArray]);

		// plot before regression
		if (selectedGenes == null) { 
			dataPlot.plotXY_profile(orignalControlData, orignalTreatedData, "Control Log2 Intensity", "Treated Log2 Intensity", arrayName[selectedArray] + " Scatter Plot",
					Color.red, null, "before regression", false, true);
			fittingResult = SVNormalization.linearRegression(control_data[selectedArray], treated_data[selectedArray], null, null ); 
			SVNormalization.linearRegressionAdjustment(control_data[selectedArray], treated_data[selectedArray], null, null, fittingResult ); 	
		} else {
			// plot selectedGenes
			float x[] = new float[selectedGenes[0].length];
			float y[] = new float[selectedGenes[0].length];
			for (int i=0; i<x.length; i++) {
				x[i] = selectedGenes[0][i]; y[i]=selectedGenes[1][i];
			}		
			dataPlot.plotXY_profile(x, y, "Control Log2 Intensity", "Treated Log2 Intensity",  arrayName[selectedArray] + " Scatter Plot",
					Color.red, null, "before regression", false, true);

			fittingResult= SVNormalization.linearRegression(selectedGenes[0], selectedGenes[1], null, null );	
			newFittingResult = SVNormalization.linearRegressionAdjustment_on_selectedGenes(selectedGenes[0], selectedGenes[1], null, null, fittingResult,
					control_data[selectedArray], treated_data[selectedArray]);
		}

		if (degree > 1) { //polynormial fitting

			if (selectedGenes == null) {
				fittingResult = SVNormalization.polynormialRegression(control_data[selectedArray], treated_data[selectedArray], null, null, degree);
				newFittingResult = SVNormalization.polynormialRegressionAdjustment_delta(control_data[selectedArray], treated_data[selectedArray], null, null, fittingResult, maData);
			} else {
				fittingResult = SVNormalization.polynormialRegression(selectedGenes[0], selectedGenes[1], null, null, degree);
				float[][] maDataMarked = new float[2][selectedGenes[0].length];
				newFittingResult = SVNormalization.polynormialRegressionAdjustment_on_selectedGenes_delta(selectedGenes[0], selectedGenes[1], 
						null, null, fittingResult,  control_data[selectedArray], treated_data[selectedArray], maDataMarked, maData);
			}

		}

		// The adjusted array is overlaid in blue; when spots were excluded, the red points show
		// only the qualifying ones.
		dataPlot.plotXY_add(control_data[selectedArray], treated_data[selectedArray], Color.blue, null, "after regression",
				false, true);

		dataPlot.repaint();
	}

	/**
	 * return the column index 
	 */
	private int getLog2RatioColIndex(String[] header) {
		// Falls back to 0, the first column, when no ratio header is found.
		for(int i=0; i<header.length; i++) {
			if (header[i].equals("CAL_RATIO") ||header[i].equals("LogRatio") ||header[i].equals("Log2Ratio")) return i;
		}
		return 0;
	}

	/** 
	 * replace treated/control vaule
	 */
	private void save_normalized_intensity_Data_on_selected_file(File f, int i) {
		// The output goes beside the input, named from the text before the first dot:
		// array1.v2.txt gives array1_norm.txt.
		String outputFile = f.getName();
		StringTokenizer token = new StringTokenizer(outputFile, ".");
		outputFile = token.nextToken() + "_norm.txt";
		int log2ratio_col = 0;

		// File errors are printed, and the rest of the write is abandoned.
		try {
			FileWriter wrt = new FileWriter(new File(f.getParent(), outputFile));
			PrintWriter out = new PrintWriter(wrt);
			FileReader reader = new FileReader(new File(f.getPath()));
			BufferedReader readIn = new BufferedReader(reader);

			/** copy/ save all head information if head */
			boolean headReading = true; int numRow = 0;
			// Copies lines up to and including the first one that starts with CLONE or ProbeName,
			// and takes the ratio column from that header.
			while ( readIn.ready() && headReading ) {
				String readInLine = readIn.readLine();
				String fields[] = DataConversion.convertStringTokebizerToArray(
						new StringTokenizer(readInLine, "\t", true),  "\t");

				//test file: data start row
				if (fields[0].equals("CLONE") || fields[0].equals("ProbeName")) {
					out.println(readInLine);
					log2ratio_col = getLog2RatioColIndex(fields);
					headReading = false;
				} else {
					out.println(readInLine);
				}
			}

			// Each later line is taken as the next spot in load order, with num indexing the
			// arrays, so the file's data lines must match what was loaded.
			if (columnIndex.length == 2) {
				int num =0;
				while (readIn.ready() ) {
					String readInLine = readIn.readLine();
					String fields[] = DataConversion.convertStringTokebizerToArray(new StringTokenizer(readInLine, "\t", true),  "\t");
					fields[columnIndex[treatedIndex]] = "" + treated_data[i][num];
					fields[columnIndex[controlIndex]] = "" + control_data[i][num];
					// Writes the channel values and their difference into the ratio column, or 0
					// there when either channel is not positive.
					if (treated_data[i][num] <= 0 || control_data[i][num] <=0) {
						log2ratio[i][num] = 0;
					} else {
						log2ratio[i][num] = treated_data[i][num] - control_data[i][num];
					}
					fields[log2ratio_col] = "" + log2ratio[i][num];
					num++;
					for (int j=0; j<fields.length; j++) {
						if (j==fields.length-1) {
							out.print(fields[j] + "\n");
						}
						else {
							out.print(fields[j] + "\t");
						}
					}
				}
			} else if (columnIndex.length == 4) {
				int num =0;
				while (readIn.ready() ) {
					String readInLine = readIn.readLine();
					String fields[] = DataConversion.convertStringTokebizerToArray(new StringTokenizer(readInLine, "\t", true),  "\t");
					fields[columnIndex[treatedIndex]] = "" + treated_data[i][num];
					fields[columnIndex[controlIndex]] = "" + control_data[i][num];
					// The four-column form also writes back the error values.
					fields[columnIndex[treatedErrorIndex]] = "" + treated_data_error[i][num]; 
					fields[columnIndex[controlErrorIndex]] = "" + control_data_error[i][num]; 

					log2ratio[i][num] = (treated_data[i][num] <= 0 || control_data[i][num] <= 0) ? 0
							: treated_data[i][num] - control_data[i][num];
					fields[log2ratio_col] = "" + log2ratio[i][num];
					num++;
					for (int j=0; j<fields.length; j++) {
						if (j==fields.length-1) {
							out.print(fields[j] + "\n");
						}
						else {
							out.print(fields[j] + "\t");
						}
					}
				}
			}

			readIn.close(); reader.close();
			wrt.flush(); wrt.close();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException " + e.toString());	
		} catch (IOException e) {
			System.out.println("IOException " + e.toString());
		}
	}

	/**
	 * Same rule as the per-file save: treated minus control where both are positive, else 0.
	 */
	private void calculate_log2ratio() {

		for (int i=0; i<control_data.length; i++) {
			for (int j=0; j<control_data[i].length; j++) {
				if (treated_data[i][j] > 0 && control_data[i][j] > 0) {
					log2ratio[i][j] = treated_data[i][j] - control_data[i][j];
				} else {
					log2ratio[i][j] = 0;
				}
			}
		}
	}

	/**
	 * Recomputes log2ratio, then writes two outputs. _norm.txt gets the copied header rows and a
	 * treated/control pair per array for each spot, and _log2Ratio.txt gets one ratio column per
	 * array.
	 */
	private void save_compiledData(File f) {
		calculate_log2ratio();
		
		String fileName_wo_ext;
		String outputFileIntensity = f.getName();
		StringTokenizer token = new StringTokenizer(outputFileIntensity, ".");
		fileName_wo_ext = token.nextToken();
		outputFileIntensity = fileName_wo_ext + "_norm.txt";
		String outputFileLog2Ratio = fileName_wo_ext + "_log2Ratio.txt"; 

		try {
			FileWriter wrt = new FileWriter(new File(f.getParent(), outputFileIntensity));
			PrintWriter out = new PrintWriter(wrt);

			FileWriter wrt_log2Ratio = new FileWriter(new File(f.getParent(), outputFileLog2Ratio));
			PrintWriter out_log2Ratio = new PrintWriter(wrt_log2Ratio);

			//head information of compiledFile
			for (int i=0; i<startRow; i++) {
				for(int j=0; j<readInData[i].length; j++) {
					if (j==readInData[i].length-1) {
						out.print(readInData[i][j] + "\n");
					} else {
						out.print(readInData[i][j]+"\t");
					}
				}
			}
			// The ratio header takes the leading label cells of row 0, followed by the array
			// names.
			for (int k=0; k<startCol; k++) {
				out_log2Ratio.print(readInData[0][k] + "\t");
			}
			for (int k=0; k<arrayName.length; k++) {
				if (k==arrayName.length-1) out_log2Ratio.print(arrayName[k]+"\n");
				else out_log2Ratio.print(arrayName[k]+"\t");
			}
			for (int i=startRow; i<readInData.length; i++) {

				// Each line starts with the startCol label cells copied from the input, and the
				// data columns follow in array order.
				for (int k=0; k<startCol; k++) { //gene name & other parameter
					out.print(readInData[i][k]+"\t");
				}
				for (int k=0; k<control_data.length; k++) {
					int rowNum = i-startRow;
					if (k==control_data.length-1) {				
						out.print(treated_data[k][rowNum] + "\t" + control_data[k][rowNum]+"\n");						
					} 
					else {
						out.print(treated_data[k][rowNum] + "\t" + control_data[k][rowNum]+"\t");						
					}
				}
			}

			for (int i=startRow; i<readInData.length; i++) {

				for (int k=0; k<startCol; k++) { //gene name & other parameter
					out_log2Ratio.print(readInData[i][k]+"\t");
				}
				for (int k=0; k<log2ratio.length; k++) {
					int rowNum = i-startRow;
					if (k==log2ratio.length-1) {				
						out_log2Ratio.print(log2ratio[k][rowNum]+"\n");						
					} 
					else {
						out_log2Ratio.print(log2ratio[k][rowNum]+"\t");						
					}
				}
			}

			wrt.flush(); wrt.close();
			wrt_log2Ratio.flush(); wrt_log2Ratio.close();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException " + e.toString());	
		} catch (IOException e) {
			System.out.println("IOException " + e.toString());
		}
	}

	public void save_bkg_value() {
		// Nothing is written once the separate files' gene lists have been found to differ, or
		// before any background arrays exist.
		if (!multiFiles_has_SameGeneList) return;
		String outputFile;
		if (control_bkg_data == null || treated_bkg_data == null) return;
		outputFile = "substractd_bkg_values.txt"; 

		// For compiled input the rows follow arrayName, and a final line records the rescale
		// factor. For separate files each line uses the file name and no factor is written. Arrays
		// never background-subtracted show 0.
		if (compiledFile != null) {

			try {
				FileWriter wrt = new FileWriter(new File(compiledFile.getParent(), outputFile));
				PrintWriter out = new PrintWriter(wrt);	
				out.print("ArrayName" + "\t" + "treated_bkg" + "\t" + "control_bkg" + "\n");
				for (int i=0; i<arrayName.length; i++) {
					out.print(arrayName[i] + "\t" + treated_bkg_data[i] + "\t" + control_bkg_data[i] + "\n");
				}
				out.print("multiarray rescale factor" + "\t" + global_rescale_factor + "\n");
				wrt.flush(); wrt.close();
			} catch (FileNotFoundException e) {
				System.out.println("FileNotFoundException " + e.toString());	
			} catch (IOException e) {
				System.out.println("IOException " + e.toString());
			}

		} else {

			try {
				FileWriter wrt = new FileWriter(new File(multiFiles[0].getParent(), outputFile));
				PrintWriter out = new PrintWriter(wrt);	
				out.print("ArrayName" + "\t" + "treated_bkg" + "\t" + "control_bkg" + "\n");
				for (int i=0; i<multiFiles.length; i++) {
					out.print(multiFiles[i].getName() + "\t" + treated_bkg_data[i] + "\t" + control_bkg_data[i] + "\n");
				}
				wrt.flush(); wrt.close();
			} catch (FileNotFoundException e) {
				System.out.println("FileNotFoundException " + e.toString());	
			} catch (IOException e) {
				System.out.println("IOException " + e.toString());
			}
		}
	}

	public void save_log2ratioData() {

		// Writes three tables beside the first input file. It needs log2ratio, which save_Data
		// fills before calling this method.
		if (!multiFiles_has_SameGeneList) return;
		if (log2ratio == null) return; //not normalize yet
		String outputFile_log2ratio = "compiledLog2Ratio.txt"; 
		String outputFile_intensity = "compiledIntensity.txt"; 
		String outputFile_log2intensity = "compiledLog2Intensity.txt"; 

		try {
			FileWriter wrt_log2ratio = new FileWriter(new File(multiFiles[0].getParent(), outputFile_log2ratio));
			PrintWriter out_log2ratio = new PrintWriter(wrt_log2ratio);	

			FileWriter wrt_intensity = new FileWriter(new File(multiFiles[0].getParent(), outputFile_intensity));
			PrintWriter out_intensity = new PrintWriter(wrt_intensity);	

			FileWriter wrt_log2intensity = new FileWriter(new File(multiFiles[0].getParent(), outputFile_log2intensity));
			PrintWriter out_log2intensity = new PrintWriter(wrt_log2intensity);	

			int[] index = new int[multiFiles.length];

			//header
			if (nmg_CLONE) {
				out_log2ratio.print("CLONE" + "\tpvalue\tchromosome\t");
				out_intensity.print("CLONE" + "\tpvalue\tchromosome\t");
				out_log2intensity.print("CLONE" + "\tpvalue\tchromosome\t");
			} else if (nmg_ProbeName) {
				out_log2ratio.print("ProbeName" + "\tpvalue\tchromosome\t");
				out_intensity.print("ProbeName" + "\tpvalue\tchromosome\t");
				out_log2intensity.print("ProbeName" + "\tpvalue\tchromosome\t");
			}

			// Header columns: one per file in the ratio table, and a _treated and a _control
			// column per file in the two intensity tables.
			for (int i=0; i<multiFiles.length; i++) {
				if (i==multiFiles.length-1) {
					out_log2ratio.print(multiFiles[i].getName() +"\n");
					out_intensity.print(multiFiles[i].getName()+"_treated\t"+multiFiles[i].getName()+"_control\n");
					out_log2intensity.print(multiFiles[i].getName()+"_treated\t"+multiFiles[i].getName()+"_control\n");
				} else {
					out_log2ratio.print(multiFiles[i].getName() +"\t");
					out_intensity.print(multiFiles[i].getName()+"_treated\t"+multiFiles[i].getName()+"_control\t");
					out_log2intensity.print(multiFiles[i].getName()+"_treated\t"+multiFiles[i].getName()+"_control\t");
				}
			}

			// The row count comes from the first array. The three leading cells come from
			// readInData, which after reading holds the last file's rows, so all files must list
			// spots in the same order.
			for (int i=0; i<log2ratio[0].length; i++) {
				out_log2ratio.print(readInData[i+startRow][0]+"\t"+readInData[i+startRow][1]+"\t"+readInData[i+startRow][2]+"\t");
				out_intensity.print(readInData[i+startRow][0]+"\t"+readInData[i+startRow][1]+"\t"+readInData[i+startRow][2]+"\t");
				out_log2intensity.print(readInData[i+startRow][0]+"\t"+readInData[i+startRow][1]+"\t"+readInData[i+startRow][2]+"\t");

				for (int j=0; j<log2ratio.length; j++) {
					if (j==log2ratio.length-1) {
						out_log2ratio.print(log2ratio[j][i]+"\n");
						out_log2intensity.print(treated_data[j][i]+"\t"+control_data[j][i]+"\n");
						// The intensity table passes each stored value through
						// DataConversion.exp2Conversion, while the log-intensity table writes the
						// values as stored.
						out_intensity.print(DataConversion.exp2Conversion(treated_data[j][i])+"\t"+DataConversion.exp2Conversion(control_data[j][i])+"\n");
					} else {
						out_log2ratio.print(log2ratio[j][i]+"\t");
						out_log2intensity.print(treated_data[j][i]+"\t"+control_data[j][i]+"\t");
						out_intensity.print(DataConversion.exp2Conversion(treated_data[j][i]) +"\t"+DataConversion.exp2Conversion(control_data[j][i])+"\t");
					}
				}
			}

			wrt_log2ratio.flush(); wrt_log2ratio.close();
			out_intensity.flush(); out_intensity.close();
			out_log2intensity.flush(); out_log2intensity.close();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException " + e.toString());	
		} catch (IOException e) {
			System.out.println("IOException " + e.toString());
		}
	}

	public void save_Data() {
		// For separate files, log2ratio is first allocated per array, and rewriting each input
		// file with its normalized values fills it. Only then are the combined tables written,
		// since save_log2ratioData reads log2ratio.
		if (multiFiles != null) {
			
			log2ratio = new float[multiFiles.length][];
			for (int i=0; i< multiFiles.length; i++) {
				System.out.println("Save normalized log2Intensity data " + multiFiles[i].getName());
				log2ratio[i] = new float[control_data[i].length];
				save_normalized_intensity_Data_on_selected_file(multiFiles[i], i);
			}
			System.out.println("Save normalized compiled log2Ratio data ");
			save_log2ratioData();

		} else if (compiledFile != null) {
			System.out.println("Save normalized compiled log2Intensity data ");
			System.out.println("Save normalized compiled log2Ratio data ");
			// Compiled input writes both of its outputs in one call, which computes the ratios
			// itself.
			save_compiledData(compiledFile);
		}
		// Background values are written for either input kind.
		save_bkg_value();
	}
}
