package myutility.statistics;

import java.util.Random;

import myutility.numerical.FactorAnalysis;

/** 
 * The Class Simulation. 
 *
 */
public class Simulation {

	/**
	  * Fills d with normal deviates, regenerating them until their mean is within 0.05 of avg
	  * and their standard deviation is within 0.05 of std; for std above 5 both limits are 1% of
	  * std
	  * @param d
	  * @param random
	  * @param avg
	  * @param std
	  */
	  public static void avg_std_reserved_normalDeviates(float[] d,Random random, float avg, float std)
	  {
		  boolean run =true;
		  // Rejection loop with no cap on the number of rounds. Smaller arrays vary more, so they
		  // need more rounds.
		  while (run)
		  {
			  for(int i=0; i<d.length; i++)
			  {
				  d[i] = (float) random.nextGaussian();
				  // Scales a standard normal value, for example 1.2*2+5 = 7.4.
				  d[i] = d[i]*std +avg;
			  }
			  float newAvg = Statistics.mean(d);
			  float newStd = Statistics.stdDev(d); 
			  float tolerance = Math.max(0.05f, 0.01f*std);
			  if(Math.abs(newAvg-avg)<tolerance && Math.abs(newStd-std)<tolerance)
				  run = false;
		  }
	  }
	  
	  public static float normalDeviates( Random random, float avg, float div)
	  {
			float x = (float) random.nextGaussian();
			return x*div+avg;
	  }
	  
	  public static float normalDeviates(float avg, float div)
	  {
			// Unseeded and created on each call, so results cannot be reproduced.
			Random random= new Random();
			float x = (float) random.nextGaussian();
			return x*div+avg;
	  }
	  
	  
	  public static float[] normalDeviates(int dataSize)
	  {
		  Random random = new Random();
		  float[] x = new float[dataSize];
		  for(int i=0; i<x.length; i++)
			  x[i] = (float) random.nextGaussian();
		  return x;
	  }
	  
	  /**
	   * generate normalDeviates to replace the data points which equal to zero, the normalDeviates have same average and sd as the rest of the data 
	   * @param d
	   * @param repIndex
	   * @param decomposedData
	   * @return input column data(including zeros) and its replicated data with zero replaced with normalDeviates
	   */
	  public static float[] normalDeviatesReplaceZero(float[] d,int[][] repIndex,  float [][] decomposedData)
	  {
		 
		  FactorAnalysis.decompositionOneFactorData(d, repIndex, decomposedData);
		  Random random = new Random();
		  for( int i=0; i< decomposedData.length; i++)
		  {
			  float[] result =StatisticsAnalysis.averageExcludeZero(decomposedData[i]);
			  if(result==null)
			  {
				  for(int k=0; k<d.length; k++)
					  d[k] = 0;
				  return d;
			  }
			  for(int j=0; j<decomposedData[i].length; j++)
			  {
				  // Only exact zeros are replaced. The group's nonzero mean is the centre and
				  // result[1] is the spread.
				  if(decomposedData[i][j]==0)
				  {
					  decomposedData[i][j] = normalDeviates(random, result[0], result[1]);
				  }
			  }
		  }
		  return FactorAnalysis.assembleBioRepData(decomposedData, repIndex);
	  }
	  
	  /**
	   * Returns a new array in which every grouped position is redrawn to match its group's
	   * nonzero mean and spread within 0.05, or within 1% of a spread above 5. Positions
	   * outside every group stay 0. On a null group result, d itself is zeroed and returned.
	   */
	  public static float[] avg_std_reserved_normalDeviates(float[] d,int[][] repIndex)
	  { 
		  
		  
		  Random random = new Random();
		  float[] data = new float[d.length];
		  for( int i=0; i< repIndex.length; i++)
		  {
			  float[] x = new float[repIndex[i].length];
			  for(int j=0; j<x.length; j++)
			  {
				  x[j] = d[repIndex[i][j]];
			  }
			  float[] result =StatisticsAnalysis.averageExcludeZero(x);
			  if(result==null)
			  {
				  for(int k=0; k<d.length; k++)
					  d[k] = 0;
				  return d;
			  }
			  float avg = result[0];
			  float div = result[1];
			  x = avg_std_reserved_normalDeviates(random, x.length, avg, div);
			  for (int j=0; j<x.length; j++)
			  {
				  data[repIndex[i][j]]= x[j];
			  }
		  }
		  return data;
	  }
	  
	  public static float[] avg_std_reserved_normalDeviates(Random random, int num, float avg, float std)
	  {
		  float[] d = new float[num];
		  boolean run =true;
		  while (run)
		  {
			  for(int i=0; i<num; i++)
			  {
				  d[i] = (float) random.nextGaussian();
				  d[i] = d[i]*std +avg;
			  }
			  float newAvg = Statistics.mean(d);
			  float newStd = Statistics.stdDev(d); 
			  float tolerance = Math.max(0.05f, 0.01f*std);
			  if(Math.abs(newAvg-avg)<tolerance && Math.abs(newStd-std)<tolerance)
				  run = false;
		  }
		  return d;

	  }
	  
	    public static void normalDeviates( Random random, float avg, float div, float[] simulatedData)
	  {
		  for(int i=0; i<simulatedData.length; i++)
		  {
			  simulatedData[i] =normalDeviates(random,avg, div);
		  }
	  }
	  
	  /**
	   * avg and div need at least simulatedData.length entries.
	   */
	  public static void normalDeviates( Random random, float[] avg, float[] div, float[][] simulatedData)
	  {
		  for( int i=0; i< simulatedData.length; i++)
		  {
			  normalDeviates(random, avg[i], div[i], simulatedData[i]);
		  }
	  }
	  
	  /**
	   * Positions outside every group keep their previous deviateData value. On a null group
	   * result, the first d.length entries are zeroed, including the values from earlier groups.
	   */
	  public static void normalDeviates(float[] d,int[][] repIndex,float [][] decomposedData, float[] deviateData)
	  { 
		  Random random = new Random();
		  for( int i=0; i< repIndex.length; i++)
		  {
			  float[] x = new float[repIndex[i].length];
			  for(int j=0; j<x.length; j++)
			  {
				  x[j] = d[repIndex[i][j]];
			  }
			  float[] result =StatisticsAnalysis.averageExcludeZero(x);
			  if(result==null)
			  {
				  for(int k=0; k<d.length; k++)
					  deviateData[k] = 0;
				  return;
			  }
			  float avg = result[0];
			  float div = result[1];
			  for( int j=0; j<x.length; j++)
			  {
				  deviateData[repIndex[i][j]] = normalDeviates( random, avg, div);
			  }
		  }
	  }
}
