/*
 * Runs descriptive and comparative statistics on float arrays held in fields and prints formatted
 * results through Display. The two-array constructor sets x and y for the correlation and t-test
 * reports, which delegate to Correlation and t_test. The ratio reports transform x and y pairwise
 * into the reusable ratio buffer before printing its moments. A private routine bins one row of
 * the matrix given to the matrix constructor and fits a Gaussian to the counts with DataModeling.
 * Static helpers compute trimmed and zero-excluded averages, and a set of boolean-argument
 * probability methods combine one another by Bayes-style products and quotients.
 */
package myutility.statistics;

import java.text.DecimalFormat;

import myutility.misc.Display;
import myutility.numerical.DataModeling;
import myutility.numerical.FGauss;

/**
 * Statistics analysis of a data set: moments of distribution, correlation and t-tests.
 */
public class StatisticsAnalysis {
	private float[] x;
	private float[] y;
	/**
	 * Scratch buffer for the derived ratios, reallocated only when its length differs from that of
	 * x.
	 */
	private float[] ratio;
	private String[] rowName;
	/**
	 * Rows of values indexed by row number in histogramFitting; set only by the matrix
	 * constructor.
	 */
	private float[][] data=null;
	/**
	 * Last parameters produced by histogramFitting: amplitude, center and width.
	 */
	private float[] fittingResult;
	
	public StatisticsAnalysis() {}
	
	public StatisticsAnalysis(float[] _x, float[] _y) {
		x=_x;
		y=_y;
	}
	public StatisticsAnalysis(float[] _x) {
		x=_x;
	}
	public StatisticsAnalysis(float[][] _data, String[] _rowName) {
		rowName=_rowName;
		data=_data;
	}
	
	/**
	 * Splits row rowNum into length/10 equal-width bins between its minimum and maximum, counts
	 * the values in each bin, then fits a Gaussian to the (center, count) pairs and returns
	 * amplitude, center and width. It needs at least 20 values so that there are two bins and one
	 * bound; for example, 100 values give 10 bins.
	 */
	private float [] histogramFitting(int rowNum){
		int ii;

		//bins initial
		int binNum= data[rowNum].length/10;
    		float[] bins= new float[binNum];
    		
		float[] binCenters= new float[binNum];
		float yMaxVal = Statistics.maxVal(data[rowNum]);
		float yMinVal = Statistics.minVal(data[rowNum]);
		float binWidth = (yMaxVal-yMinVal)/binNum;
		for(ii=0; ii<bins.length; ii++){
			// Centers sit half a width into each bin: with min 0, max 10 and 5 bins, the width is
			// 2 and the centers are 1, 3, 5, 7 and 9.
			binCenters[ii] = (ii+0.5f)*binWidth + yMinVal;
		}

		//bin bounds lie midway between adjacent bin centers
		float[] binBounds = new float[binNum-1];
		for(ii=0; ii<binBounds.length; ii++){
			// Each bound works out to min+(ii+1)*width, so the example above gives bounds 2, 4, 6
			// and 8.
			binBounds[ii] = (binCenters[ii] + binCenters[ii+1])/2;
		}
		//accumulate
		loopeachY:
		for (ii=0; ii<data[rowNum].length; ii++){
			// Values at or below the first bound go to bin 0 and values above the last bound go to
			// the last bin. Every other value goes to bin jj+1, whose interval (bound jj, bound
			// jj+1] holds it. The last-bound check runs first, so jj+1 never passes the end.
			if (data[rowNum][ii] <= binBounds[0]) {
				bins[0]++;
				continue loopeachY;
			}
			if (data[rowNum][ii] > binBounds[binBounds.length-1]){
				bins[bins.length-1]++;   //  equal binCenters.length-1 -----   last bin
			} else {
				for (int jj=0; jj< binBounds.length; jj++){
					if (data[rowNum][ii] > binBounds[jj] && data[rowNum][ii] <= binBounds[jj+1]){
						bins[jj+1]++;
						continue loopeachY;
					}
				}
			}
		}
		
		// fitting
		float[] bin_sig = new float[bins.length];
		for(ii=0; ii<bins.length;ii++){
			// Unit sigmas weight every bin equally in the fit.
			bin_sig[ii] =1;
		}
		fittingResult = new float[3];
		// Starting guesses are taken from the count array itself.
		fittingResult[0] = Statistics.maxVal(bins);   //shape a
		fittingResult[1] = Statistics.mean(bins);  //center b
		fittingResult[2] = Statistics.stdDev(bins);   //width c
		DataModeling dm = new DataModeling();
		//data modeling
		FGauss fg= new FGauss();
		// The first call passes a negative alamda to mrqmin; later calls pass the value read back
		// from dm, and the loop stops once dm reports 0.
		float alamda = -1;
		boolean moreFitting=true;
        	do {
        		fittingResult = dm.mrqmin(binCenters, bins, bin_sig, fittingResult, alamda, fg);
        		alamda=dm.getAlamda();
                    if (alamda==0.0) moreFitting=false;
                    }
                    while(moreFitting) ;
        	
                // convert to gaussian standard
		fittingResult[2] = (float)(Math.abs(fittingResult[2])/Math.sqrt(2));
        	return fittingResult;
	}
	
	public void momentsOfDistributionIntensityScale(){
		// The buffer is kept across calls while x keeps its length; y must be at least as long as
		// x.
		if (ratio == null || ratio.length != x.length)	ratio = new float[x.length];
		for(int i=0; i<x.length; i++){
			// Difference over the Euclidean norm: x=3 and y=4 give 1/5 = 0.2.
			ratio[i]=(y[i]-x[i])/(float)Math.sqrt(x[i]*x[i] + y[i]*y[i]);
		}
		Display.display("\nMoment analysis in Norm ratio\n");
		momentsOfDistribution(ratio, true);
	}
	public void momentsOfDistributionLogScale(){
		if (ratio == null || ratio.length != x.length)	ratio = new float[x.length];
		for(int i=0; i<x.length; i++){
			// A zero x is replaced by 0.1 as the divisor, so x=0, y=2 gives ln 20 ≈ 3.0, while
			// x=4, y=2 gives ln 0.5 ≈ -0.693.
			if (x[i]!=0){
				ratio[i]=y[i]/x[i];			
			}else{
				ratio[i]=y[i]/0.1f;			
			}
			ratio[i]=(float)Math.log(ratio[i]);
		}
		Display.display("\nMoment analysis in log ratio\n");
		momentsOfDistribution(ratio, false);
	}
	/**
	 * Prints the mean, median, standard deviation, skewness, kurtosis and Anderson-Darling
	 * statistic of data, each to three decimals.
	 */
	public void momentsOfDistribution(float[] data, boolean test){
		DecimalFormat df = new DecimalFormat("0.000");
		float rlt;
		rlt = Statistics.mean(data);
		Display.display("mean value is " + df.format(rlt)+"\n");
		rlt = Statistics.median(data);
		Display.display("median value is " + df.format(rlt)+"\n");
		rlt = Statistics.stdDev(data);
		Display.display("stdDev value is " + df.format(rlt)+"\n");
		rlt = Statistics.skewness(data);
		Display.display("skewness value is " + df.format(rlt)+"\n");
		rlt = Statistics.kurtosis(data);
		Display.display("kurtosis value is " + df.format(rlt)+"\n");
		rlt = Statistics.Anderson_Darling(data);
		Display.display("Anderson Darling value is " + df.format(rlt)+"\n");
	}
	/**
	 * Same report as momentsOfDistribution, applied directly to x.
	 */
	public void momentsOfDistributionBin(){
		DecimalFormat df = new DecimalFormat("0.000");
		float rlt;
		rlt = Statistics.mean(x);
		Display.display("mean value is " + df.format(rlt)+"\n");
		rlt = Statistics.median(x);
		Display.display("median value is " + df.format(rlt)+"\n");
		rlt = Statistics.stdDev(x);
		Display.display("stdDev value is " + df.format(rlt)+"\n");
		rlt = Statistics.skewness(x);
		Display.display("skewness value is " + df.format(rlt)+"\n");
		rlt = Statistics.kurtosis(x);
		Display.display("kurtosis value is " + df.format(rlt)+"\n");
		rlt = Statistics.Anderson_Darling(x);
		Display.display("Anderson Darling value is " + df.format(rlt)+"\n");
	}
	/**
	 * Needs x and y from the two-array constructor. Prints the Pearson results, then the
	 * pooled-variance, unequal-variance and paired t-tests on the same x and y, showing elements 0
	 * and 1 of each test result.
	 */
	public void pearsonLinearCorrelation(){
		float[] result;
		result = Correlation.pearsn(x,y);
		DecimalFormat df = new DecimalFormat("0.000");
		Display.display("\nPearson linear correlation:\n");
		Display.display("Pearson's r value is " + df.format(result[0])+"\n");
		Display.display("Significance of correlation t value is " + df.format(result[1])+"\n");
		Display.display("Fisher's z-transformation is " + df.format(result[2])+"\n");
		result = t_test.ttest(x,y);
		Display.display("\nStudent's t-test for different Means with the same variance:\n");
		Display.display("Student's t value is " + df.format(result[0])+"\n");
		Display.display("Significance is " + df.format(result[1])+"\n");
		result = t_test.tutest(x,y);
		Display.display("\nStudent's t-test for different Means with the different variance:\n");
		Display.display("Student's t value is " + df.format(result[0])+"\n");
		Display.display("Significance is " + df.format(result[1])+"\n");
		result = t_test.tptest(x,y);
		Display.display("\nStudent's t-test for paired samples:\n");
		Display.display("Student's t value is " + df.format(result[0])+"\n");
		Display.display("Significance is " + df.format(result[1])+"\n");
	}


	
	/**
	 * Averages d after dropping every copy of its largest and smallest value. It falls back to the
	 * median for three or fewer values, or when fewer than half (by integer division) remain.
	 * {1,5,5,5,9} keeps three values, 3 ≥ 5/2 = 2, and returns 5; {1,1,1,9,9} keeps none and
	 * returns the median.
	 */
	public static float averageExcludeMin_and_Max(float[] d){
		if (d.length<=3) {
			return Statistics.median(d);
		}
		float max=Statistics.maxVal(d);
		float min=Statistics.minVal(d);
		int num=0;
		for (int i=0; i<d.length; i++ ){
			if (d[i]==max || d[i]==min) {
				continue;
			}
			num++;
		}
		if (num<(d.length/2)){
			return Statistics.median(d);
		}
		// The second pass copies the remaining values in order, with num reset so it serves as the
		// write index.
		float[] trimmed=new float[num];
		num=0;
		for (int i=0; i<d.length; i++ ){
			if (d[i]==max || d[i]==min) {
				continue;
			}
			trimmed[num]=d[i];
			num++;
		}
		return Statistics.mean(trimmed);
	}
	/**
	 * Returns {mean, stdDev, count} of the nonzero entries, or null when two or fewer are nonzero
	 * or when they number fewer than half of d by integer division. {0,2,4,6} has three nonzero
	 * values, 3 ≥ 4/2, and yields mean 4 and count 3.
	 */
	public static float[] averageExcludeZero(float[] d){
		float[] result=new float[3];
		int nonZeroDataNum=0;
		for (int i=0; i< d.length; i++){
			if (d[i]!=0) {
				nonZeroDataNum++;
			}
		}
		if (nonZeroDataNum<=2) {
			return null;
		}
		if (nonZeroDataNum<(d.length/2)){
			return null;
		}
		float[] data=new float[nonZeroDataNum];
		nonZeroDataNum=0;
		for (int i=0; i< d.length; i++){
			if (d[i]!=0) {
				data[nonZeroDataNum]=d[i];
				nonZeroDataNum++;
			}
		}
		result[0]=Statistics.mean(data);
		result[1]=Statistics.stdDev(data);
		result[2]=nonZeroDataNum;
		return result;
	}
	
	
	
	
	
	/* probability
	 * 
	 */
	
	/*Probability of hypothesis H given the evidence E & background c , p(H|E,c)
	 */
	public float posterior_probability(boolean hypothesis_H, boolean evidence_E, boolean background_c){
		// Bayes' rule: prior times likelihood, divided by the normalizing factor.
		return	prior_probability(hypothesis_H,background_c) 
				* likelihood_probability(evidence_E,hypothesis_H,background_c)
				/
				normalizing_factor(evidence_E, background_c);
	}
	/*Probability of the evidence E1 is hold when hypothesis H is true based on background c ,p (E|H,c)
	 */
	public float likelihood_probability(boolean evidence_E, boolean hypothesis_H, boolean condition_factor_c){
		// Likelihood is delegated to prior_probability with the evidence in place of the
		// hypothesis; hypothesis_H is not passed on.
		return prior_probability(evidence_E,condition_factor_c);
	} 
	/*
	 * Probability of the normalizing factor under the conditions of hypothesis H & E with a background factor C. ,p (E | c)
	 */
	public float normalizing_factor(boolean evidence_E, boolean condition_factor_c){
		return 0;
	}
	/*
	 * Probability of hypothesis H under the background c. p (H | c)
	 */
	public float prior_probability(boolean hypothesis_H, boolean background_c){
		return 0;
	}
	/*
	 * joint probability of E1 & E2, computed as p(E1) * p(E2|E1)
	 */
	public float joint_probability_out(boolean E1, boolean E2){
		// Product rule p(E1)·p(E2|E1), built from probability and conditional_probability.
		return probability(E1)*conditional_probability(E2, E1);
	}
	/*
	 * joint probability of E1 & E2
	 */
	public float joint_probability(boolean E1, boolean E2){
		return 0;
	}
	
	/*
	 * probability of E
	 */
	public float probability(boolean E1){
		return 0;
	}
	
	
	/*
	 * Conditional probability of E2, under E1
	 * output method
	 */
	public float conditional_probability_out(boolean E2, boolean E1){
		// Conditional probability as joint over marginal, built from joint_probability and
		// probability.
		return joint_probability(E1,E2)/probability(E1);
	}
	
	/*
	 * Conditional probability of E2, under E1
	 */
	public float conditional_probability(boolean E2, boolean E1){
		return 0;
	}
	
}
