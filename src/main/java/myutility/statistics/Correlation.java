package myutility.statistics;

import java.util.Random;

import myutility.numerical.FactorAnalysis;
import myutility.numerical.Sorting;

public class Correlation {
	

	
	/**
	 * 
	 * partial Correlation
	 * Pearson's 
	 * 
	 * rXY_Z = (rXY-rXrYZ)/(√(1-r^2XZ)√(1-r^2YZ))
	 * Assumption of X, Y, and Z are multivariates Gaussian distributions
			X, Y, and Z are the arrays of values; r XYZ  is a partial Correlation coefficient of  X and Y
	 * 
	 * 
	 * @param X
	 * @param Y
	 * @param Z
	 * @return
	 */
	public static float partial_correlation(float[] X, float[] Y, float[] Z){
		float r_xy = pearsonCorrelation_rValue(X, Y);
		float r_xz = pearsonCorrelation_rValue(X, Z);
		float r_yz = pearsonCorrelation_rValue(Y, Z);
		// Denominator terms use r_xz and r_yz from the same plain Pearson routine, so constant
		// input gives r 0 there rather than NaN.
		float r_XY_Z = (r_xy - r_xz*r_yz)/((float)Math.sqrt(1-r_xz*r_xz)*(float)Math.sqrt(1-r_yz*r_yz));
		return r_XY_Z;
	}

	//this will return is an array of float with 3 components
	//first element is pearson_correlation coeffiecent r
	//2nd is the p-value for the hypothesis of r/=0
	//3 is the z indicating Fisher's z_transformation value z
	//此 p-value是使用 student t test來算的，故如對於資料長度需求太大的用途可以考慮改用 Fisher's
	// z_transformation 來代替
	public static float[] pearsn(float x[], float y[])		
	{
		int j,n=x.length;
		float yt,xt,t,df;
		float syy=0.0F,sxy=0.0F,sxx=0.0F,ay=0.0F,ax=0.0F;
		for (j=0;j<n;j++) {				//Finds the means.
				ax += x[j];
				ay += y[j];
		}
		ax /= n;
		ay /= n;
		for (j=0;j<n;j++) {					//Compute the correlation coefficient.
				xt=x[j]-ax;
				yt=y[j]-ay;
				sxx += xt*xt;
				syy += yt*yt;
				sxy += xt*yt;
		}
		float[] return_p = new float[3];
		// A constant x or y makes r undefined; it is then reported as r 0, p 1, z 0.
		if(sxx!=0&&syy!=0){
				float rvalue = sxy/(float)Math.sqrt(sxx*syy);
				//adding Fisher's transform
				float FisherZ = 0.5F*(float)Math.log(  ((1.0+rvalue+1e-20F)/(1.0-rvalue+1e-20F)));
				df=n-2;
				// Same 1e-20 guard keeps the t statistic finite when r is exactly 1 or -1.
				t=rvalue*(float)Math.sqrt(df/((1.0-rvalue+1e-20F)*(1.0+rvalue+1e-20F)));
				// Two-sided Student t p-value with df = n-2, e.g. n = 10 gives df = 8.
				float pvalue=Statistics.betai(0.5F*df,0.5F,df/(df+t*t));	
				return_p[0] = rvalue;
				return_p[1] = pvalue;
				return_p[2] = FisherZ;
		}else{
			return_p[0] = 0.0F;
			return_p[1] = 1.0F;
			return_p[2] = 0.0F;
		}
		return return_p;							
	}
	
	//version of pearsn considering numZero additional zero values
	public static float[] pearsn(float x[], float y[], int numZero)		
	{
		int j,n=x.length;
		float yt,xt,t,df;
		float syy=0.0F,sxy=0.0F,sxx=0.0F,ay=0.0F,ax=0.0F;
		for (j=0;j<n;j++) {				//Finds the means.
				ax += x[j];
				ay += y[j];
		}
		// Means are over n+numZero values, e.g. x = {2,4} with numZero 2 gives ax = 6/4 = 1.5.
		float number = n+numZero;
		ax /= number;
		ay /= number;
		for (j=0;j<n;j++) {					//Compute the correlation coefficient.
				xt=x[j]-ax;
				yt=y[j]-ay;
				sxx += xt*xt;
				syy += yt*yt;
				sxy += xt*yt;
		}
		
		// Each implicit zero adds (0-ax)^2 to sxx, (0-ay)^2 to syy and their product to sxy.
		for (j=0;j<numZero;j++) {					//Add the contribution of the zero values.
			xt=0.0F-ax;
			yt=0.0F-ay;
			sxx += xt*xt;
			syy += yt*yt;
			sxy += xt*yt;
		}
		
		float[] return_p = new float[3];
		if(sxx!=0&&syy!=0){
				float rvalue = sxy/(float)Math.sqrt(sxx*syy);
				//adding Fisher's transform
				float FisherZ = 0.5F*(float)Math.log(  ((1.0+rvalue+1e-20F)/(1.0-rvalue+1e-20F)));
				df=n+numZero-2;
				t=rvalue*(float)Math.sqrt(df/((1.0-rvalue+1e-20F)*(1.0+rvalue+1e-20F)));
				float pvalue=Statistics.betai(0.5F*df,0.5F,df/(df+t*t));	
				return_p[0] = rvalue;
				return_p[1] = pvalue;
				return_p[2] = FisherZ;
		}else{
			return_p[0] = 0.0F;
			return_p[1] = 1.0F;
			return_p[2] = 0.0F;
		}
		return return_p;							
	}

	
	/**
	 * Labels for the three values returned by pearsn, in the same order.
	 */
	public static String[] correlation_name={"Correlation r_value","Correlation p_value","Fisher's z transformation"};
	
	/**
	 * The array itself is returned, so a change made by one caller is seen by every caller.
	 */
	public static String[] getCorrelation_name(){
		return correlation_name;
	}
	
	
	public static float pearsonCorrelation_rValue( float[] x, float[] y){
		int i,n=x.length;

		float ax=0.0F,ay=0.0F,sxx=0.0F,syy=0.0F,sxy=0.0F;
		float xt, yt;
		for (i=0;i<n;i++) {
			ax += x[i];
			ay += y[i];
		}
		ax /= n;
		ay /= n;
		for (i=0;i<n;i++) {					//Compute the correlation coefficient.
			xt=x[i]-ax;
			yt=y[i]-ay;
			sxx += xt*xt;
			syy += yt*yt;
			sxy += xt*yt;
		}
		float result;
		// Constant input gives 0 rather than NaN; empty arrays make the means 0/0 and the result
		// NaN.
		if(sxx!=0.0F&&syy!=0.0F){
			result = sxy/(float)Math.sqrt(sxx*syy);
		}else{
			result = 0.0F;
		}
		return result;
	}

	/**
	 * rvalue must hold at least d.length*(d.length-1)/2 entries, e.g. 4 rows need 6; it is filled
	 * in i<j order.
	 */
	public static float averaged_pairwised_pearsonCorrelation_rValue(float[][] d, float[] rvalue){
		float r=0.0F;
		int N=0;
		for(int i=0; i<d.length-1; i++){
			for(int j=i+1; j<d.length; j++){
				 rvalue[N]= pearsonCorrelation_rValue(d[i], d[j]);
				 r+=rvalue[N];
				 N++;
			}
		}
		// With fewer than two rows N is 0 and the result is NaN.
		return r/N;		
	}
	
	//average pair_wise correlaion
	public static float averaged_pairwised_pearsonCorrelation_rValue(float[][] d){
		float r=0.0F;
		int N=0;
		for(int i=0; i<d.length-1; i++){
			for(int j=i+1; j<d.length; j++){
				r += pearsonCorrelation_rValue(d[i], d[j]);
				N++;
			}
		}
		// With fewer than two rows N is 0 and the result is NaN.
		return r/N;		
	}

	public static float averaged_pairwised_pearsonCorrelation_1_minus_rValue(float[][] d){
		float r=0.0F;
		int N=0;
		for(int i=0; i<d.length-1; i++){
			for(int j=i+1; j<d.length; j++){
				r += 1-pearsonCorrelation_rValue(d[i], d[j]);
				N++;
			}
		}
		return r/N;		
	}
	
	public static float averaged_pairwised_Cosine_distance(float[][] d){
		float r=0.0F;
		int N=0;
		for(int i=0; i<d.length-1; i++){
			for(int j=i+1; j<d.length; j++){
				r += Cosine_distance(d[i], d[j]);
				N++;
			}
		}
		return r/N;		
	}
	
	public static float averaged_pairwised_Eucilean_distance(float[][] d){
		float r=0.0F;
		int N=0;
		for(int i=0; i<d.length-1; i++){
			for(int j=i+1; j<d.length; j++){
				r += Eucilean_distance(d[i], d[j]);
				N++;
			}
		}
		return r/N;		
	}
	

	/**
	 * Averages the Pearson r value over perSimulation runs; in each run the groups of origX and origY
	 * given by index are replaced by normal deviates with the same mean and standard deviation.
	 */
	public static float pearsonCorrelation_rValue_simulatedData( float[] origX, float[] origY, int[][] index, float[][] decomposedData, int perSimulation, Random random, float[] x, float[] y){

		float result = 0.0F;
		// x and y are overwritten each run and hold the last simulated data on return;
		// decomposedData is reused for both.
		for(int j=0; j<perSimulation; j++){
			//x value simulation
			FactorAnalysis.decompositionOneFactorData(origX, index, decomposedData);
			for(int k=0; k<decomposedData.length; k++){
				float avg = Statistics.mean(decomposedData[k] );
				float std = Statistics.stdDev(decomposedData[k]);
				Simulation.avg_std_reserved_normalDeviates(decomposedData[k], random, avg, std);
				FactorAnalysis.assemblingOneFactorData(x, index, decomposedData);
			}
			//y value simulation
			FactorAnalysis.decompositionOneFactorData(origY, index, decomposedData);
			for(int k=0; k<decomposedData.length; k++){
				float avg = Statistics.mean(decomposedData[k] );
				float std = Statistics.stdDev(decomposedData[k]);
				Simulation.avg_std_reserved_normalDeviates(decomposedData[k], random, avg, std);
				FactorAnalysis.assemblingOneFactorData(y, index, decomposedData);
			}
			//prepare to normalize rvalue
			int n = x.length;
			float ax=0.0F,ay=0.0F,sxx=0.0F,syy=0.0F,sxy=0.0F;
			float xt, yt;
			for (int i=0;i<n;i++) {
				ax += x[i];
				ay += y[i];
			}
			ax /= n;
			ay /= n;
			for (int i=0;i<n;i++) {					//Compute the correlation coefficient.
				xt=x[i]-ax;
				yt=y[i]-ay;
				sxx += xt*xt;
				syy += yt*yt;
				sxy += xt*yt;
			}
			// A run with a constant simulated vector adds nothing but still counts in the divisor.
			if(sxx!=0.0F&&syy!=0.0F){
				result += sxy/(float)Math.sqrt(sxx*syy);
			}
		}
		// perSimulation of 0 gives NaN.
		return result/perSimulation;
	}
	

	//version of pearsonCorrelation_rValue considering numZero additional zero values
	public static float pearsonCorrelation_rValue( float[] x, float[] y, int numZero){
		int i,n=x.length;

		float ax=0.0F,ay=0.0F,sxx=0.0F,syy=0.0F,sxy=0.0F;
		float xt, yt;
		for (i=0;i<n;i++) {
			ax += x[i];
			ay += y[i];
		}
		float number = n+numZero;
		ax /= number;
		ay /= number;
		for (i=0;i<n;i++) {					//Compute the correlation coefficient.
			xt=x[i]-ax;
			yt=y[i]-ay;
			sxx += xt*xt;
			syy += yt*yt;
			sxy += xt*yt;
		}
		// Each implicit zero adds its deviation from the shared mean, as in the numZero version of
		// pearsn.
		for (i=0;i<numZero;i++) {					//Add the contribution of the zero values.
			xt=0.0F-ax;
			yt=0.0F-ay;
			sxx += xt*xt;
			syy += yt*yt;
			sxy += xt*yt;
		}
		float result;
		if(sxx!=0.0F&&syy!=0.0F){
			result = sxy/(float)Math.sqrt(sxx*syy);
		}else{
			result = 0.0F;
		}
		return result;
	}

	
    public static float Eucilean_distance(float[] d1, float[] d2){
    	float d=0.0F;
    	// Only d1.length entries are read, so d2 must be at least that long.
    	for(int i=0; i<d1.length; i++){
    		d+=(d1[i]-d2[i])*(d1[i]-d2[i]);
    	}
    	d = (float)Math.sqrt(d);
    	return d;
    }
    
    public static float Cosine_distance(float[] d1, float[]d2){
    	float d=0.0F;
    	float xx=0.0F, yy=0.0F;
    	for(int i=0; i<d1.length; i++){
    		d +=   d1[i]*d2[i];
    		xx+=d1[i]*d1[i];
    		yy+=d2[i]*d2[i];
    	}
    	float dd = (float)Math.sqrt(xx*yy);
    	// Returns Float.MAX_VALUE when either vector is all zeros.
    	if (dd!=0) {
    		return d/(dd);	
		}
    	else 
    		return Float.MAX_VALUE;
    	
    }
    
    public static float Canberra_distance(float[] d1, float[]d2){
    	float d = 0.0F;
    	for(int i=0; i<d1.length; i++){
    		// A position where d1[i] and d2[i] are both 0 makes its term NaN.
    		d+=Math.abs(d1[i]-d2[i])/(Math.abs(d1[i])+Math.abs(d2[i]));
    	}
    	return d;
    }
    
    public static float SquaredChiSquared_distance(float[] d1, float[]d2){
    	float d=0.0F;
    	for(int i=0; i<d1.length; i++){
    		// A position where d1[i]+d2[i] is 0 makes its term NaN or infinite.
    		d+=(d1[i]-d2[i])*(d1[i]-d2[i])/Math.abs(d1[i]+d2[i]);
    	}
    	return d;
    }
    
    public static float Correlation_Eucilean_combination_distance(float[] d1, float[] d2){
    	float correlationResult = Correlation.pearsonCorrelation_rValue(d1, d2);
    	float eucilean_distance= Correlation.Eucilean_distance(d1, d2);
		float d=0.0F;
		for(int i=0; i<d1.length; i++){
			d+=Math.sqrt((d1[i]-d2[i])*(d1[i]-d2[i]));
		}
		// 1.000001 keeps the divisor positive at r = -1, where it is about 1e-6 and the distance
		// is scaled up about a million times.
		return eucilean_distance/(1.000001F+correlationResult); 
    }
    
    
	//for getting the averaged-correlation rValue for getIndex_cline_Treat for the same cellLine, for ex, getIndex_cline_Treat 1-3, will get the average correlation for 1 vs 2, 1 vs 3, and 2 vs 3.  to see the profile of correlation of the same equivalent of cellline
		//input data[][], which means data[4 treatment][ 20 cellLine]
	    /**
	     * 
	     * @param data
	     * @return result[0] is the highest, result[1] is the lowest rValue, result[2] is the mean rValue;
	     * null if data is null or the rows differ in length
	     */
	    public static float[] intraProfileCorrelation(float[][]data){
	    	if(data==null) return null;
	    	// An empty outer array throws here, since data[0] is read.
	    	int N = data[0].length;
	    	for(int i=1; i<data.length; i++){
	    		if(N!=data[i].length) return null;
	    	}
	    	float[] r = new float[3];
	    	int item=0;
	    	// item = data.length*(data.length-1)/2 pairs, e.g. 4 rows give 3+2+1 = 6.
	    	for(int i=data.length-1; i>0; i--){
	    		item+=i;
	    	}
	    	float[] rValue =  new float[item];
	    	int n=0;
	    	for(int i=0; i<data.length-1; i++){
	    		for(int j=i+1; j<data.length; j++){
	    			 rValue[n++] = pearsonCorrelation_rValue(data[i], data[j]);
	    		}
	    	}
	    	r[0] = Statistics.maxVal(rValue);
	    	r[1] = Statistics.minVal(rValue);
	    	r[2] = Statistics.mean(rValue);
	    	return r;
	    }

	    //intra-correlation
	    //对一笔 data，先依据 index[][][] 的内容，决定对每一 cellLine_index 的 getIndex_cline_Treat 的 region profile
	    //例如，100， 100， 100， 50 .... 50这样的profile，然后作各个进位的 correlation，以观察 1 < data_profile < 2 的特征
	    public static float[] profile_intraCorrelation(float[] data, int[][][] index) {
			float[][] d = Statistics.getCellLineIndexData( data, index );
			return intraProfileCorrelation(d );
			
		}

	    
	    

	    /**
	     * Spearman's rank correlation, treating numZero additional zero values
	     * return_r[0] is d, the sum of squared rank differences
	     * return_r[1] is the corresponding z_value
	     * return_r[2] is the significance p-value of d
		* return_r[3]=rs;
		* return_r[4]=probrs;
	     * @return
	     */
		public static float[] spear_zeroData(float[] x, float[] y, int numZero){
			return spear(x, y, numZero);
		}		
		
		/**
		 * 
	     * Spearman's rank correlation
		 * return_r[0] is d, the sum of squared rank differences
		 * return_r[1] is z value
		 * return_r[2] is the significance p-value of d
		 * return_r[3] is rs;这是判断两个random 向量相关程度的数值
		 * return_r[4] is the significant probability of rs. Small values signify significantly correlated one.
		 * @param data1
		 * @param data2
		 * @return
		 */
		public static float[] spear(float[] data1, float[] data2){
				   int j,n;
				   float vard,t,sg,sf,en3n,en,d,aved,zd,rs,probrs,probd,fac; 

					   n=data1.length;
					   float[] wksp1 = new float[n];
					   float[] wksp2 = new float[n];
						// Copies are sorted, so data1 and data2 are left unchanged.
						for (j=0;j<n;j++) {
							wksp1[j]=data1[j];
							wksp2[j]=data2[j];
						}
					   // Sorting by wksp1 carries wksp2 along, keeping each pair aligned.
					   Sorting.quicksort(true, wksp1, wksp2);		//Sort and rank both arrays.
					   sf=Statistics.crank(wksp1);
					   // The second sort reorders by wksp2, again keeping pairs aligned, so both
					   // arrays hold ranks when d is summed.
					   Sorting.quicksort(true, wksp2, wksp1);
					   sg=Statistics.crank(wksp2);
					   d=0.0F;
					   for (j=0;j<n;j++) 
					   	  {	
					   				d+=(wksp1[j]-wksp2[j])*(wksp1[j]-wksp2[j]);
					   	  } 
					   en=n;
					   // n^3-n, e.g. n = 5 gives 120.
					   en3n=en*en*en-en;
					   aved=en3n/6.0F-(sf+sg)/12.0F;
					   fac=(1.0F-sf/en3n)*(1.0F-sg/en3n);
					   vard=(en-1.0F)*en*en*(en+1.0F)*(en+1.0F)/36.0F*fac;
					   zd=(d-aved)/(float)Math.sqrt(vard);
					   // 1.4142137 is about sqrt(2), giving a two-sided normal p-value for zd.
					   probd=Statistics.erfcc(Math.abs(zd)/1.4142137F);
					   rs=(1.0F-(6.0F/en3n)*(d+(sf+sg)/12.0F))/(float)Math.sqrt(fac);
					   fac=(rs+1.0F)*(1.0F-rs);
					   // fac is 0 when rs is exactly 1 or -1; probrs is then 0.
					   if (fac > 0.0) {
					       t=rs*(float)Math.sqrt((en-2.0)/fac);
					       float df=en-2.0F;
					       probrs=Statistics.betai(0.5F*df,0.5F,df/(df+t*t));
					   } else
					       probrs=0.0F;
					   wksp2=null; wksp1=null;			
					   float[] return_r =new float[5];
					   return_r[0]=d;
					   return_r[1]=zd;
					   return_r[2]=probd;
					   return_r[3]=rs;
					   return_r[4]=probrs;
					   return return_r;
				   }//End of Spearmen's r...

		public static float[] spear(float[] x, float[] y, int numZero) {
			float vard,t,sg,sf,en3n,en,d,aved,zd,rs,probrs,probd,fac;
			int  j,n;
						n=x.length + numZero;
						float[] wksp1 = new float[n];
						// New Java arrays start at 0, so the numZero tail entries are zero.
						float[] wksp2 = new float[n];

						for (j=0;j<x.length;j++) {
							wksp1[j]=x[j];
							wksp2[j]=y[j];
						}
						for( j=x.length; j<numZero; j++){
							wksp1[j] = 0.0F;
							wksp2[j] = 0.0F;
						}
						Sorting.quicksort(true, wksp1, wksp2);		//Sort and rank both arrays.
						sf=Statistics.crank(wksp1);
						Sorting.quicksort(true, wksp2, wksp1);
						sg=Statistics.crank(wksp2);
				   	   	d=0.0F;
				   	 for (j=0;j<wksp1.length;j++) 
				   	  {	
				   				d+=(wksp1[j]-wksp2[j])*(wksp1[j]-wksp2[j]);
				   	  } 
				   	   // en counts the numZero zeros too.
				   	   en=wksp1.length;
				   	   en3n=en*en*en-en;
				   	   aved=en3n/6.0F-(sf+sg)/12.0F;
				   	   fac=(1.0F-sf/en3n)*(1.0F-sg/en3n);
				   	   vard=(en-1.0F)*en*en*(en+1.0F)*(en+1.0F)/36.0F*fac;
				   	   zd=(d-aved)/(float)Math.sqrt(vard);
				   	   probd=Statistics.erfcc(Math.abs(zd)/1.4142137F);
				   	   rs=(1.0F-(6.0F/en3n)*(d+(sf+sg)/12.0F))/(float)Math.sqrt(fac);
				   	   fac=(rs+1.0F)*(1.0F-rs);
				   	   if (fac > 0.0) {
				   	       t=rs*(float)Math.sqrt((en-2.0)/fac);
				   	       float df=en-2.0F;
				   	       probrs=Statistics.betai(0.5F*df,0.5F,df/(df+t*t));
				   	   } else
				   	       probrs=0.0F;
				   	   wksp2=null; wksp1=null;			
					   float[] return_r =new float[5];
					   return_r[0]=d;
					   return_r[1]=zd;
					   return_r[2]=probd;
					   return_r[3]=rs;
					   return_r[4]=probrs;
					   return return_r;
				   }//End of Spearmen's r...
		
		
		public static float[][] rowData_subprofiles_correlation(float[] x, int[][] category_range, float[][] rowData_category){
			// One row per category pair, e.g. 4 categories give 6.
			int n = category_range.length*(category_range.length-1)/2;
			// rowData_category is the buffer passed to getRepIndexedData and is then read as one
			// row per category.
			Statistics.getRepIndexedData(x, category_range, rowData_category);
			float[][] return_r = new float[n][];
			float[] result = null;
			n=0;
			for( int i=0; i<category_range.length; i++ ){
				for(int j=i+1; j<category_range.length; j++){
					result= pearsn(rowData_category[i], rowData_category[j]);
					// Each entry is the 3-element r, p, z array from pearsn.
					return_r[n++] = result;
				}
			}
			return return_r;
		}
		

	public Correlation() {
	}

}
