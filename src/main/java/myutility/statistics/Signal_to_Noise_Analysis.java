package myutility.statistics;

import java.util.ArrayList;
import java.util.Random;

import myutility.numerical.DataConversion;

/** 
 * The Class Signal_to_Noise_Analysis.
 */

public class Signal_to_Noise_Analysis {

	
	/**
	 * Written by profile_SNR_bootstrapping_shuffle_classification with the best shuffle order
	 * found. It is shared by all callers and replaced on each call.
	 */
	public static int[] bootstrapping_index;
	/**
	 * Callers must allocate this with at least numberOfbootstrapping entries before the
	 * bootstrapping methods run, because they write pvalue[k] for every round.
	 */
	public static float[] pvalue;
	public static float[] pvalue_histogram;
	
	/**
	 * Searches random shuffles for one whose noise is below the best so far and whose signal is
	 * above the best magnitude. Returns {snr, magnitude} of the last such shuffle, or null if none
	 * qualifies. _data needs at least two entries.
	 */
	public static float[] profile_SNR_bootstrapping_shuffle_classification(float[]_data, 
			float[] shuffledData,
			int[][]index, 
			int[] randomIndex,   
			int numberOfbootstrapping, 
			float snr_threshold, 
			float mag_threshold,
			Random random, 
			boolean relativeChange, 
			float[][]decomposedData, 
			ArrayList list)
	{
		float ini_snr = snr_threshold;
		float ini_mag = mag_threshold;
		// The first accepted shuffle must have noise below 1000.
		float ini_noise = 1000;
	
		bootstrapping_index= new int[_data.length];
		
		// randomIndex starts as the identity order 0..n-1 before any shuffling.
		for(int k=0; k<_data.length; k++)
		{
			randomIndex[k] = k;
		}

		
		for(int k=0; k<numberOfbootstrapping; k++)
		{
			Statistics.Shuffle(randomIndex, random, list);
			Statistics.Shuffled_data(_data, shuffledData, randomIndex);
			
			float[] r = 
					profile_max_signal_to_pooled_within_variance_analysis(shuffledData, index, relativeChange, decomposedData);
			float snr_random = r[2];
			float noise_random = r[1];
			float signal_random = r[0];
			
			
			if(noise_random<ini_noise && signal_random>ini_mag)
			{
				// a better shuffle was found: restart the search from it
				k=0;
				ini_snr = snr_random;
				ini_mag = signal_random;
				ini_noise = noise_random;
				for(int m=0; m<_data.length; m++)
					bootstrapping_index[m]=randomIndex[m];
					
			}
		}
		
		// bootstrapping_index stays all zeros when no shuffle qualified. Any accepted shuffle is a
		// copy of an index order, so its first two entries differ.
		if(bootstrapping_index[0]==bootstrapping_index[1])
			return null;

		float[] result =new float[2];
		result[0] = ini_snr;
		result[1] = ini_mag;
	
		return result;
	}
	
	/**
	 * Counts the shuffles whose p-value is no larger and whose signal is no smaller than the
	 * observed ones. For example, 12 of 1000 gives 0.012. With zero rounds the float division 0/0
	 * yields NaN.
	 */
	public static float rowData_SNR_bootstrapping_shuffle(float[]_data, 
			float[] shuffled_data, 
			int[][]index, 
			int[] randomIndex,   
			int numberOfbootstrapping, 
			Random random, 
			float[] bin,
			float[] histoData,
			boolean relativeChange, 
			float[][]decomposedData, 
			ArrayList list)
	{
		float[] result = 
				profile_max_signal_to_pooled_within_variance_analysis(_data, index, relativeChange, decomposedData);
		
		float p_value = result[3];
		float mag = result[0];

		int number_larger_than_p = 0;
		for(int k=0; k<_data.length; k++)
		{
			randomIndex[k] = k;
		}
		for(int k=0; k<numberOfbootstrapping; k++)
		{
			Statistics.Shuffle(randomIndex, random, list);
			Statistics.Shuffled_data(_data, shuffled_data, randomIndex);

			float[] r = 
					profile_max_signal_to_pooled_within_variance_analysis(shuffled_data, index, relativeChange, decomposedData);
			pvalue[k] = r[3];
			if(pvalue[k]<= p_value && r[0]>=mag )
				number_larger_than_p++;
		}
		DataConversion.getHistogramData(pvalue, bin, histoData);

		return (float)number_larger_than_p/(float)numberOfbootstrapping;

	}

	/**
	 * Profile SNR bootstrapping with randomly drawn data.
	 *
	 * @param _data the rowdata
	 * @param random_data the random_data
	 * @param index the index
	 * @param randomIndex the random index
	 * @param numberOfbootstrapping the number of bootstrapping
	 * @param random the random
	 * @param bin the bin
	 * @param histoData the histo data
	 * @param relativeChange 
	 * @param decomposedData 
	 * @return the fraction of bootstraps with SNR and magnitude at least those of the data
	 */
	public static float profile_SNR_bootstrapping(float[]_data, 
			float[] random_data, 
			int[][]index, 
			int[] randomIndex,   
			int numberOfbootstrapping, 
			Random random, 
			float[] bin,
			float[] histoData,
			boolean relativeChange, float[][]decomposedData)
	{
		float[] result = 
				profile_max_signal_to_pooled_within_variance_analysis(_data, index, relativeChange, decomposedData);
		
		float snr = result[2];
		float mag = result[0];
		
		int number_larger_than_p = 0;
		for(int k=0; k<numberOfbootstrapping; k++)
		{
			// Here randomIndex is refilled by Random_index every round instead of being set to the
			// identity order first.
			Statistics.Random_index(randomIndex, random);
			Statistics.Random_data(_data, random_data, randomIndex);
			
			
			float[] r = 
					profile_max_signal_to_pooled_within_variance_analysis(random_data, index, relativeChange, decomposedData);
			pvalue[k] = r[3];
			float snr_random = r[2];
			float signal_random = r[0];
			// This variant compares SNR, while the shuffle variant compares p-value.
			if(snr_random >=snr && signal_random >=mag)
				number_larger_than_p++;
		}
		DataConversion.getHistogramData(pvalue, bin, histoData);
		return (float)number_larger_than_p/(float)numberOfbootstrapping;
	}
	
	/**
	  * @param d : column data
	  * @param index : 2 dimension matrix 
	  * @param relativeChange 
	  * @param decomposedData 
	  * @return see profile_SNR
	*/
	public static float[] profile_max_signal_to_pooled_within_variance_analysis(float[] d, int[][]index, boolean relativeChange, float[][]decomposedData)
	{
		// Overwrites decomposedData in place, so it must already have the shape of index.
		Statistics.getRepIndexedData(d, index, decomposedData);
		return profile_SNR(decomposedData, relativeChange);
	}
	
	/**
	 * @param x
	 * @param relativeChange
	 * @return return[0]: signal, return[1]: noise, return[2]: SNR, return[3]: p-value, return[4]: t-test beta
	 */
	public static float[] profile_SNR(float[][] x, boolean relativeChange)
	{
		float[] result = new float[5];
		float[] wg_mean = new float[x.length];
		int[]wg_df = new int[x.length];

		float pooled_variance = Statistics.pooled_variance(x, wg_df, wg_mean);
		int df_bg = x.length-1;
		int df_wg_total = 0; 
		for(int i=0; i<wg_df.length; i++)
		{
			df_wg_total+=wg_df[i];
		}
		float sigma_M_M_noise = (float)Math.sqrt(pooled_variance);
		
		float max = Statistics.maxVal(wg_mean);
		float min = Statistics.minVal(wg_mean);
		float signal = max -min; 	
		// For absolute change with all group means of one sign, the signal is the largest absolute
		// mean. Means 2,5,3 give 5, not the range 3. Means -4,-1 give 4. Means -1,3 give the range
		// 4.
		if(!relativeChange)
		{
			if(min>0)
				signal = max;
			else if(max<0)
				signal = -min;	
		}
		float t = signal/sigma_M_M_noise;
		result[0] = signal;
		result[1] = sigma_M_M_noise;
		result[2] = result[0]/result[1];
		// If betai is the regularized incomplete beta, this is the upper-tail F probability at F =
		// t*t with (df_bg, df_wg_total) degrees of freedom.
		result[3] = Statistics.betai(0.5f*df_wg_total, 0.5f*df_bg, df_wg_total/(df_wg_total +df_bg*t*t));
		result[4] = Statistics.get_ttest_Beta(df_wg_total, 0.5f, result[3], 1.f, result[2]);
		return result;
		
	}
	
	
	/**
	  * @param data: column data
	  * @return: null if data is null or data.length<2	
	  * return[0]: magnitude of the maximum nearby-data average 
	  * return[1]: mean noise 
	  * return[2]: magnitude/mean noise 
	  * return[3]: t_pvalue
	  * These statistics are based on the data point and it's nearest neighbor
	*/
	public static float[] profile_using_nearby_data_max_signal_to_mean_noise_analysis(float[]data)
	{
		float[] result = new float[4];
		result[0] = 0f;
		result[1] =1f;
		result[2] =1f;
		result[3] = 1f; // t_pvalue
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;

		if(data==null || data.length<2)
			return null;
		// Fewer than 4 points: only magnitude is set, and result[1..3] keep their default of 1.
		if(data.length<4)
		{
			float maxi = Statistics.maxVal(data);
			float mini = Statistics.minVal(data);
			if(mini>0)
				result[0]= maxi;
			else if(maxi<0)
				result[0] = -mini;
			else
				result[0] = maxi -mini;
		}
		else if(data.length<8) 
		{
			for(int i=0; i<data.length-1;i++)
			{
				float avg = (data[i]+data[i+1])/2;
				if(avg>max) max = avg;
				if(avg<min) min = avg;
			}
			if(min>0)
				result[0] = max;
			else if(max<0)
				result[0]=-min;
			else
				result[0] = max -min;
		}
		else
		{
			float avgVar = 0;
			for(int i=0; i<data.length-3; i++)
			{
				float avg = data[i]+data[i+1]+data[i+2]+data[i+3];
				float variance =data[i]*data[i]+data[i+1]*data[i+1]+data[i+2]*data[i+2]+data[i+3]*data[i+3];
				// Sample variance of the 4-point window is (n*sumsq - sum^2)/(n(n-1)). For 1,2,3,4
				// this is (4*30-100)/12 = 1.667.
				variance = (4*variance -avg*avg)/12;
				avgVar +=variance;
				avg/=4;
				if (avg>max) max = avg;
				if(avg<min) min=avg;
			}
			// There are data.length-3 windows. Length 10 gives 7.
			avgVar/=data.length-3;
			if(min>0)
				result[0] = max;
			else if(max<0)
				result[0] = -min;
			else
				result[0] = max -min;
			result[1] = avgVar;
			result[2] = result[0]/avgVar;
			int df = data.length-4;
			// If betai is the regularized incomplete beta, this is the two-sided Student t
			// probability for t = result[2] with data.length-4 degrees of freedom.
			result[3] = Statistics.betai(0.5f*df, 0.5f, df/(df+result[2]*result[2]));
		}
		return result;
	}

	
	/**
	 * The order matches the indices of the nearby-data result array.
	 */
	static String[] snr_name = {"Magnitude", "Mean Noise", "SNR","SNR_pvalue"};  
	 
	public static String[] get_Signal_to_Noise_Name()
	{
		
		// Returns the shared array itself, so edits by a caller are seen by every later caller.
		return snr_name;
	}

	/**
	 * @param d
	 * @param repIndex
	 * @return average and standard deviation of each replicate group
	 */
	public static float[][] profileReplicateAverageAndStandardDeviation(float[] d,  int[][] repIndex)
	{
		float[][]decomposedData = Statistics.getRepIndexedData(d, repIndex);
		int numRep = decomposedData.length;
		float[][]result = new float[numRep][2]; //avg and sd
		for(int i=0; i<numRep; i++)
		{
			result[i][0] = Statistics.mean(decomposedData[i]);
			result[i][1] = Statistics.stdDev(decomposedData[i]);
		}
		return result;
	}
	
	/**
	 * decomposedData is used to calculate
	 * @param d
	 * @param repIndex
	 * @param decomposedData : needs to be declared beforehand: same length as repIndex.length, same length as each repIndex[k].length
	 * @return average and standard deviation of each replicate group
	 */
	public static float[][] profileReplicateAverageAndStandardDeviation(float[] d,  int[][] repIndex, float [][]decomposedData)
	{
		Statistics.getRepIndexedData(d, repIndex, decomposedData);
		int numRep = decomposedData.length;
		float[][]result = new float[numRep][2]; //avg and sd
		for(int i=0; i<numRep; i++)
		{
			result[i][0] = Statistics.mean(decomposedData[i]);
			result[i][1] = Statistics.stdDev(decomposedData[i]);
		}
		return result;
	}
	
	/**
	 * Averages each group ignoring zeros. If any group has fewer than 2 nonzero values, every
	 * average is set to 0.
	 */
	public static float[] profileWithinGroupAverage(float[] d,  int[][] repIndex, float [][]decomposedData)
	{
		Statistics.getRepIndexedData(d, repIndex, decomposedData);
		int numRep = decomposedData.length;
		float[] result = new float[numRep]; //avg
		for(int i=0; i<numRep; i++)
		{
			result[i] = Statistics.meanExcludeZero(decomposedData[i]);
			// The count must be read right after meanExcludeZero for the same group.
			if(Statistics.nonZeroDataNumber<2)
			{
				for(int k =0; k<numRep; k++)
				result[k] = 0; 
				return result;
			}
		}
		return result;
	}

}
