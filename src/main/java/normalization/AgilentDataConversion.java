/*
 * Converts tab-separated two-channel and one-channel microarray exports into trimmed tables, and
 * merges several tables column by column into one intensity file. Each reader scans lines until a
 * marker line (first field "FEATURES" or "Start", or a line holding every wanted column name), and
 * may build a static name-to-column index from that header. The extract methods then look up
 * fields in later rows through that shared index, so the index must be built from a header before
 * any row is extracted. The two-channel converters split rows into a main file and a "_Non_A" file
 * by the prefix of the probe or gene name. The multi-file methods read every input in lockstep,
 * and take header detection, probe names and row selection from the first file only.
 */
package normalization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;

import myutility.io.FileIO;
import myutility.numerical.DataConversion;

public class AgilentDataConversion {
	
	/**
	 * Column names looked up in a two-channel title line. The constants below are positions in
	 * this array, so bioTwoChannelColumnNameIndex[Gene_ID] is the title-line column of "Gene ID".
	 */
	public static  String[] bio_ColumnName_default = { "Gene Name", "Gene ID", 
		  "S Median-635", "S Mean-635", "Median S-B-635", "Mean S-B-635",
	  		  "S Median-532", "S Mean-532", "Median S-B-532", "Mean S-B-532",
	  		  "Ratio of Medians (635/532)", "Ratio of Means (635/532)",
	  		  "log Ratio of Medians (635/532)", "log Ratio of Means (635/532)" };
	
	/**
	 * Positions into bio_ColumnName_default and bioTwoChannelColumnNameIndex, not file columns.
	 * Only Gene_ID and the two Mean S-B entries are read below.
	 */
	static int Gene_Name = 0;
	static int Gene_ID = 1;
	static int S_Median_635 = 2;
	static int S_Mean_635 = 3;
	static int Median_S_minus_B_635 = 4;
	static int Mean_S_minus_B_635 = 5;
	static int S_Median_532 = 6;
	static int S_Mean_532 = 7;
	static int Median_S_minus_B_532 = 8;
	static int Mean_S_minus_B_532 = 9;
	static int Ratio_of_Medians_635_over_532 = 10;
	static int Ratio_of_Means_635_over_532 = 11;
	static int log_Ratio_of_Medians_635_over_532 = 12;
	static int log_Ratio_of_Means_635_over_532 = 13;
	
	/**
	 * Maps each agilentColumnName_default position to its column in the last "FEATURES" line seen,
	 * or -1 when that name is absent. agilentData_start rebuilds it and extractRowData reads it,
	 * so it is shared by every call in the process.
	 */
	public static int[] agilentColumnNameIndex; 
	/**
	 * The same mapping for agilentOneChannelColumnName_default, built from the "FEATURES" line of
	 * file 0.
	 */
	public static int[] agilentOneChannelColumnNameIndex; 
	/**
	 * The same mapping for bio_ColumnName_default, built from the title line that follows "Start"
	 * in file 0.
	 */
	public static int[] bioTwoChannelColumnNameIndex; 

	/**
	 * Fourteen names whose positions match the constants ProbeName through rBGMeanSignal.
	 */
	public static String[] agilentColumnName_default = {"ProbeName", "GeneName",
			  "Description", "LogRatio", "gProcessedSignal", "rProcessedSignal",
			  "gProcessedSigError", "rProcessedSigError", "gMeanSignal", "rMeanSignal",
			  "gNumPix", "rNumPix", "gBGMeanSignal","rBGMeanSignal"};
	
	/**
	 * Six names whose positions match the oneChannel_ constants.
	 */
	public static String[] agilentOneChannelColumnName_default = {"ProbeName", "GeneName",
		  "Description", "gProcessedSignal","gProcessedSigError", "gMeanSignal"};
	/**
	 * Output header, parallel to agilentColumnName_default. The header is fixed while
	 * extractRowData chooses which channel goes under Treated and Control; with
	 * cy3_g_control_cy5_r_treated true, rProcessedSignal lands under "Treated".
	 */
	public static   String[] agilentColumnName_givenName = {"ProbeName", "GeneName",
		"Description", "Log2Ratio", "Treated", "Control",
		"TreatedError", "ControlError", "TreatedMeanSignal", "ControlMeanSignal",
		"TreatedNumPix", "ControlNumPix", "TreatedBGMeanSignal","ControlBGMeanSignal"};

	
	/**
	 * Positions in agilentColumnName_default and agilentColumnNameIndex. Fields are read as
	 * readInLine[agilentColumnNameIndex[X]].
	 */
	static int ProbeName = 0;
	static int GeneName = 1;
	static int Description = 2;
	static int LogRatio = 3;
	static int gProcessedSignal = 4;
	static int rProcessedSignal = 5;
	static int gProcessedSigError = 6;
	static int rProcessedSigError = 7;
	static int gMeanSignal = 8;
	static int rMeanSignal = 9;
	static int gNumPix = 10;
	static int rNumPix = 11;
	static int gBGMeanSignal = 12;
	static int rBGMeanSignal = 13;
	
	/**
	 * Positions in agilentOneChannelColumnName_default. Only ProbeName and gMeanSignal are read
	 * below.
	 */
	static int oneChannel_ProbeName = 0;
	static int oneChannel_GeneName = 1;
	static int oneChannel_Description = 2;
	static int oneChannel_gProcessedSignal = 3;
	static int oneChannel_gProcessedSigError = 4;
	static int oneChannel_gMeanSignal = 5;

	
	//========================================================================
	public static String agilentData_start(String str){
	//========================================================================
	
	  
	  String[] readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");
	  
	  // A first field of "FEATURES" marks the header. Building the index here is a side effect
	  // that callers rely on before they read any DATA row. Any other line returns null.
	  if(  readInLine[0].equals("FEATURES") ){
	   createAgilentColumnNameIndex(readInLine);
	   return "FEATURES";
	  }else return null;
	  
	 }
	
	//========================================================================
	public static String agilentOneChannelData_start(String str){
		//========================================================================
		  
		  String[] readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");
		  
		  // Returns "" rather than null for non-header lines, so callers can call equals on the
		  // result directly.
		  if(  readInLine[0].equals("FEATURES") ){
		   createAgilentOneChannelColumnNameIndex(readInLine);
		   return "FEATURES";
		  }else return "";
		  
		 }

	 public static String bio_TwoChannelData_start(String str){

		 // A null or blank line returns "" before parsing. Otherwise only a first field of exactly
		 // "Start" counts.
		 if(str == null || str.trim().equals("")) return "";
		 String[] readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");

		 
    	
    	if(readInLine[0].equals("Start")   )
    	    return "Start";
    	else return "";
	  
	 }
	
	//==============================================================================
	 public static void createAgilentColumnNameIndex(String[] agilent_desc_Line){
	 //==============================================================================
	  
		agilentColumnNameIndex = new int[agilentColumnName_default.length];

	  
	  // For each wanted name, stores the first matching header column, or -1 when it is missing.
	  // Names must match exactly, without the quote handling of getColumnIndex.
	  for(int i=0;  i< agilentColumnName_default.length; i++){
		  
		  agilentColumnNameIndex[i] = getColumnNameIndex(     agilentColumnName_default[i], agilent_desc_Line); 
	  }
	 }

	//==============================================================================
	 public static void createAgilentOneChannelColumnNameIndex(String[] agilent_desc_Line){
	 //==============================================================================
	  
		 agilentOneChannelColumnNameIndex = new int[agilentOneChannelColumnName_default.length];

	  
	  // The same lookup over the six one-channel names.
	  for(int i=0;  i< agilentOneChannelColumnName_default.length; i++){
		  
		  agilentOneChannelColumnNameIndex[i] = getColumnNameIndex( agilentOneChannelColumnName_default[i], agilent_desc_Line); 
	  }
	 }
	
	//================================================================================
	public static void  createBioTwoChannelColumnNameIndex(String[] bio_desc_Line){
	//================================================================================
		
		bioTwoChannelColumnNameIndex = new int[bio_ColumnName_default.length];
		
		 // The same lookup over the fourteen bio names. A column whose title differs from these
		 // names is left at -1.
		 for(int i=0;  i< bio_ColumnName_default.length; i++){
			  
			  bioTwoChannelColumnNameIndex[i] = getColumnNameIndex( bio_ColumnName_default[i], bio_desc_Line); 
		  }

	}
	//=====================================================================================
	 public static int getColumnNameIndex(String columnNameStr,  String[] col_names){
	 //=====================================================================================

	for(int i=0; i< col_names.length; i++){

	 // Exact, case-sensitive match. With duplicate names the leftmost column wins.
	 if(col_names[i].equals(columnNameStr) ) return i;

	}

	// -1 marks a missing name; callers store it unchanged.
	return -1;

	}
	
	 //====================================================================================================================
	 public static void get_selectedColumnFiles(File selectedColumn, File[] inputF){
	 //====================================================================================================================
	  
	  String[][] str = FileIO.read_txt(selectedColumn, "\t");
	  
	  // Row 0 of the selection file gives the column names to pick, and row 1 the names to write
	  // in their place. The same pair is applied to every input file.
	  for(int i=0; i< inputF.length; i++){
	   
	   get_selectedColumnFile(str[0], str[1], inputF[i]);
	  }
	  
	 }
	 
	 
	 
	 //====================================================================================================================
	 private static int[] data_start(String[] columnName, String str){
	 //====================================================================================================================
	  
	  String[] readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");
	  
	  // One entry per wanted column, in the caller's order, so output fields follow that order
	  // rather than file order.
	  int[] index = new int[columnName.length];
	  
	  for(int i=0; i< index.length; i++){
	   
	   index[i] = getColumnIndex(columnName[i], readInLine);

	   // Any missing name rejects the whole line, so only a line holding every wanted name is
	   // taken as the header. With wanted names {"ProbeName","gMeanSignal"}, a line lacking
	   // gMeanSignal returns null and scanning continues.
	   if(index[i] == -1) return null;
	  }

	  return index;
	 }
	 
	 
	 //=============================================================================
	 private static int getColumnIndex(String name, String[] columnName ){
	 //=============================================================================
	  
	  String double_quotedName = "\""+name+"\"";
	  
	  for(int i=0; i< columnName.length; i++){
	   
	   // Accepts the name bare or wrapped in double quotes, e.g. ProbeName or "ProbeName", so
	   // quoted header cells also match.
	   if( name.equals(columnName[i]) || double_quotedName.equals(columnName[i])) return i;

	  }
	  
	  return -1;
	 }
	 

	 //=================================================================================================================
	 public static void get_selectedColumnFile(String[] selectedColumnName, String[] renameColumnName,File f){
	 //=================================================================================================================
	  
	  
	  BufferedReader readIn;
	  PrintWriter out;  PrintWriter out_Non_A;
	  
	  // The base name is the text before the first dot: "chip1.v2.txt" gives "chip1", so the
	  // outputs are "chip1_nmg.txt" and "chip1_Non_A_nmg.txt" beside the input. Inputs sharing
	  // that prefix write to the same outputs.
	  StringTokenizer token1 = new StringTokenizer(f.getName(), ".");
      
      String baseName = token1.nextToken();
      
      String outputFileName = baseName+"_nmg.txt";
      String outputFileName_Non_A = baseName+"_Non_A_nmg.txt";

	  
	  // The files close on every path, so a short row or a failed read leaves none open.
	  try(FileWriter wrt = new FileWriter(new File(f.getParent(), outputFileName));
	      FileWriter wrt_Non_A = new FileWriter(new File(f.getParent(), outputFileName_Non_A));
	      FileReader reader = new FileReader(new File(f.getPath()))){
	          // A PrintWriter built on a Writer adds no buffer of its own, so flushing wrt later
	          // pushes out everything printed through out.
	          out = new PrintWriter(wrt);
	          out_Non_A = new PrintWriter(wrt_Non_A);
	      	  readIn = new BufferedReader(reader);

		      String str;
	      
	          boolean dataStart = false;
	          String[] readInLine;
	          
	          // Each output starts with its own file name line, then the renamed header, so each
	          // has two lines before its data.
	          out.println(outputFileName);
	          for(int i=0; i<renameColumnName.length; i++){
	           
	           if(i == renameColumnName.length-1) out.print(renameColumnName[i]+"\n");
	           else out.print(renameColumnName[i]+"\t");
	          }

	          out_Non_A.println(outputFileName_Non_A);
	          for(int i=0; i<renameColumnName.length; i++){
	           
	           if(i == renameColumnName.length-1) out_Non_A.print(renameColumnName[i]+"\n");
	           else out_Non_A.print(renameColumnName[i]+"\t");
	          }
	          
	          int[] columnIndex = null;
	          
	          // Lines before the header are dropped, and the header line itself is not copied.
	          // Only lines after it are split and routed.
	          while( readIn.ready() ) {
	        	  str = readIn.readLine();
	        	  
	              if(!dataStart){
	               
	               columnIndex = data_start(  selectedColumnName, str);  // column indexes of the header line, or null if this is not the header;
	                                             // data starts from the next line   
	               if(columnIndex!= null) dataStart = true;
	               
	              }else if(dataStart){

	      			readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");
	      			
	      			     // The first selected column supplies the name used to route the row.
	      			     String geneName = readInLine[columnIndex[0]];
	      			    
	      			     StringTokenizer token = new StringTokenizer(geneName, "_");
	      			     
	      			     
	      			     String nameToCompare;
	      			     
	      			     // If the value splits into at least two parts on "_", the prefix is the
	      			     // text before the first "_"; otherwise it is the text before the first
	      			     // "-". "A_23_P100" gives "A", "NiehsTes-12" gives "NiehsTes", and "ETG1"
	      			     // gives "ETG1". "A_" has one "_" part, so it falls to the "-" split and
	      			     // gives "A_".
	      			     if(token.countTokens() > 1) nameToCompare = token.nextToken();
	      			     else{
	      			    	 
	      			    	 token = new StringTokenizer(geneName, "-");
	      			    	 nameToCompare = token.nextToken();
	      			    	 
	      			     }
	      			    	 
	      			     // Rows with prefix "A" or "NiehsTes" go to the _nmg file; every other row
	      			     // goes to _Non_A_nmg.
	      			     if(nameToCompare.equals("A") || nameToCompare.equals("NiehsTes") ){
	      			    	 
	      			    	 for(int i=0; i<columnIndex.length; i++){
	      	        			  
		      	      			  // Fields are written in selection order, tab-separated, with the
		      	      			  // last one ending the line.
		      	      			  if(i == columnIndex.length-1) out.print(readInLine[columnIndex[i]]+"\n");
		      	      			  else out.print(readInLine[columnIndex[i]]+"\t");
	      			    	 }
	      			    	 
	      			     }else {

	      	      			 for(int i=0; i<columnIndex.length; i++){
	      	      			  
	      	      			  if(i == columnIndex.length-1) out_Non_A.print(readInLine[columnIndex[i]]+"\n");
	      	      			  else out_Non_A.print(readInLine[columnIndex[i]]+"\t");
	      	      			 }
	      			     }
	          
	      		}  // end of if(!dataStart){...   else if(dataStart)
	          }  // end of while
	          
	          // These streams are closed again when the try block ends; a second close does
	          // nothing for them.
	          readIn.close();
	          reader.close();

	          wrt.flush();
	          wrt.close();
	  
		      wrt_Non_A.flush();
		      wrt_Non_A.close();


		}catch(FileNotFoundException e){
			// Errors are only printed, so the outputs may be left partly written.
			System.out.println("FileNotFoundException "+ e.toString() );

		}catch(IOException e){
			System.out.println("IOException "+ e.toString() );
		}
	  

	 }
	 
	 //====================================================================================================================
	    public static void agilentFileConversion(File f, boolean cy3_g_Control_cy5_r_treated, boolean include_bkg){
	    //====================================================================================================================
		
		BufferedReader readIn;
		PrintWriter out;

	    String[] readInLine;
	    String str;

		
		 // Same output naming as get_selectedColumnFile: text before the first dot, plus
		 // "_nmg.txt" or "_Non_A_nmg.txt".
		 StringTokenizer token1 = new StringTokenizer(f.getName(), ".");
	      
         String baseName = token1.nextToken();
         
         String outputFileName = baseName+"_nmg.txt";
         
         String outputFileName_Non_A = baseName+"_Non_A_nmg.txt";
         
	         // The files close on every path, so a short row or a failed read leaves none open.
	         try(FileWriter wrt = new FileWriter(new File(f.getParent(), outputFileName));
	             FileWriter wrt_Non_A = new FileWriter(new File(f.getParent(), outputFileName_Non_A));
	             FileReader reader = new FileReader(new File(f.getPath()))){
		          out = new PrintWriter(wrt);
		          PrintWriter out_Non_A = new PrintWriter(wrt_Non_A);
		          readIn = new BufferedReader(reader);
		          
		          // Only the main output gets the input name line and the header; the _Non_A file
		          // holds data rows alone.
		          out.println(f.getName());
		          
		          boolean dataStart = false;
		          String probename;
		          
		          while( readIn.ready() ){

	 	              str = readIn.readLine();
	 	  		
	 	  		     // The check runs only until the header is found. The first call also rebuilds
	 	  		     // agilentColumnNameIndex from this file's header, which extractRowData needs.
	 	  		     if(!dataStart && agilentData_start(str) != null && agilentData_start(str).equals("FEATURES")){

	 					dataStart = true;
	 					
	 					// With include_bkg, all fourteen given names form the header. Without it,
	 					// the header is the first eight names, which match the eight fields
	 					// extractRowData writes in that case.
	 					if(include_bkg){
	 						 
	 						  for(int i=0; i<agilentColumnName_givenName.length; i++){
		 						  
				              if(i == agilentColumnName_givenName.length-1)
				            	  out.println(agilentColumnName_givenName[i]); else out.print(agilentColumnName_givenName[i]+"\t");
				              
				             }  
				             

	 					}else{
	 						
	 						 for(int i=0; i<8; i++){
		 						  
					              if(i == 7)
					            	  out.println(agilentColumnName_givenName[i]); else out.print(agilentColumnName_givenName[i]+"\t");
					              
					             } 
	 						
	 					}

	 		      }else if(dataStart){


	 		    	  readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(str, "\t", true), "\t");
 		      			
	 		    	  // The probe name is read and split before the DATA test, so every line after
	 		    	  // the header must reach the ProbeName column.
	 		    	  probename = readInLine[agilentColumnNameIndex[ProbeName]];
	 		    	     
		    		  StringTokenizer token = new StringTokenizer(probename, "_");
		    		  
		      		  String pname;
	 		    	  
		    		  // Same prefix rule as get_selectedColumnFile: the text before the first "_",
		    		  // or before the first "-" when "_" gives a single part.
		    		  if(token.countTokens() > 1) pname = token.nextToken();
		    		  else{

		    			  token = new StringTokenizer(probename, "-");
				    	  pname = token.nextToken();
		    		  }
	 		    
	 				     // Only lines whose first field is "DATA" are written; other lines after
	 				     // the header are skipped.
	 				     if(readInLine[0].equals("DATA") ){
	 				    	 
	 				    	 // Prefix "A" or "NiehsTes" sends the row to the _nmg file; any other
	 				    	 // prefix sends it to the _Non_A file.
	 				    	 if(pname.equals("A") || pname.equals("NiehsTes")){
	 				    	 
	 				    	 extractRowData(readInLine,  cy3_g_Control_cy5_r_treated, include_bkg, out);
	 				    	 }
	 				    	 else extractRowData(readInLine,	cy3_g_Control_cy5_r_treated, include_bkg, out_Non_A);
	 				    	 
	 				     }
	 			
	 		    	  
	 		      }

	            }
		          
		          readIn.close();
		          reader.close();
		          
		          wrt.flush();
		          wrt.close();

		          wrt_Non_A.flush();
		          wrt_Non_A.close();


	        }catch(FileNotFoundException e){
	     	   System.out.println("FileNotFoundException "+ e.toString() );

	        }catch(IOException e){
	     	   System.out.println("IOException "+ e.toString() );
	        }
	  	
	    }
	    
	    //====================================================================================================================
	    public static void agilentFileConversion(File[] f, boolean cy3_g_Control_cy5_r_treated, boolean include_bkg){
	    //====================================================================================================================
	    	
	      int i;
	      // A null array does nothing. Each file is handled on its own and rebuilds the shared
	      // column index from its own header.
	      if(f!= null)
	        for(i=0; i<f.length; i++){
	        	
	        	agilentFileConversion(f[i],  cy3_g_Control_cy5_r_treated, include_bkg);
	        	
	        	
	        }
	      
	    }
	    
	    //====================================================================================================================
	    public static void agilentFileOneChannelConversion(File[] f, boolean include_bkg){
	    //====================================================================================================================
		
	    	BufferedReader[] readIn;
	    	FileReader[] reader = null;
	    	PrintWriter out;
	    	// The merged output goes beside the first file, so f must hold at least one file.
	    	File outputFile = new File(f[0].getParent(), "agilentOneChannleIntensity.txt");

	    	int i,j;
	    	// line[i] holds the current line of file i. All files advance together, one line per
	    	// step, so they must share the same line layout.
	    	String[] line = new String[f.length];
	    	String[] readInLine;
	    	

		
	         try(FileWriter wrt = new FileWriter(outputFile)){
		          out = new PrintWriter(wrt);
		          
		          reader = new FileReader[f.length];
		          readIn = new BufferedReader[f.length];
		          
		          for(i =0; i<f.length; i++){
		        	  
		        	  reader[i] = new FileReader(f[i]);
		          	  readIn[i] = new BufferedReader(reader[i]);
		          	  
		          }
		          	  
		 
		          
		          boolean dataStart = false;
		          String probename;
		          
		          	/************************* get column names ************************************************/
		          	while( !dataStart && readIn[0].ready() ){
		          
		          		for(i =0; i<f.length; i++){
		          		
		          			line[i] = readIn[i].readLine();
	 		          
		          		}
		          	
		          		// On file 0's "FEATURES" line, the one-channel index is rebuilt from it.
		          		// The header row becomes "ProbeName" followed by each input's file name.
		          		if(!dataStart && agilentOneChannelData_start(line[0]).equals("FEATURES")){

		          			dataStart = true;

		          			out.print("ProbeName\t");
		          			
		          			for(i=0; i<f.length; i++){

		          				if(i == f.length-1) out.print(f[i].getName()+"\n");
		          				else out.print(f[i].getName()+"\t");
		          			}

		          		}  // end of if(!dataStart && agilentOneChannelData_start(...) ...)

		          	}  // end of while


		          	//******************************** get data ***********************************************/

		            while( readIn[0].ready() ){
		          
		            		for(i =0; i<f.length; i++){
		            			
		            			line[i] = readIn[i].readLine();

		            		}

 	   
		            		// The probe name and the row selection come from file 0 alone.
		            		readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[0], "\t", true), "\t");
 		      			
		            		probename = readInLine[agilentOneChannelColumnNameIndex[oneChannel_ProbeName]];
		        	     
		            		 StringTokenizer token = new StringTokenizer(probename, "_");
		        	    
		            		 // A row is kept when its first field is "DATA" and the text before
		            		 // the first "_" is exactly "A". Unlike the two-channel split, there
		            		 // is no "NiehsTes" case and no "-" fallback.
		            		 if(readInLine[0].equals("DATA") && token.nextToken().equals("A")){
 				    	 
		            			 extractOneChannelRowData(probename, line, out);
		            			 
		            		 }	 		    	  

		            } // end of while(readIn[0].ready())
		          
		            for(j=0; j<f.length; j++){
		            	
		            	readIn[j].close();
		            	reader[j].close();
		            }

		            wrt.flush();
		            wrt.close();

	         }catch(FileNotFoundException e){
	        	 System.out.println("FileNotFoundException "+ e.toString() );

	         }catch(IOException e){
	        	 System.out.println("IOException "+ e.toString() );
	         }finally{
	        	 // The readers opened before a missing or unreadable file close too.
	        	 if(reader != null) for(FileReader r : reader) try{ if(r != null) r.close(); }catch(IOException e){ System.out.println("IOException "+ e.toString() ); }
	         }
	  	
	    }
	    
	    //====================================================================================================================
	    public static void BioFileTwoChannelConversion(File[] f, boolean include_bkg){
	    //====================================================================================================================
		
	    	BufferedReader[] readIn;
	    	FileReader[] reader = null;
	    	PrintWriter out;
	    	// The merged output goes beside the first file, so f must hold at least one file.
	    	File outputFile = new File(f[0].getParent(), "bioTwoChannleIntensity.txt");

	    	int i,j;
	    	String[] line = new String[f.length];
	    	String[] readInLine;
	    	

		
	         try(FileWriter wrt = new FileWriter(outputFile)){
		          out = new PrintWriter(wrt);
		          
		          reader = new FileReader[f.length];
		          readIn = new BufferedReader[f.length];
		          
		          for(i =0; i<f.length; i++){
		        	  
		        	  reader[i] = new FileReader(f[i]);
		          	  readIn[i] = new BufferedReader(reader[i]);
		          	  
		          }
		          	  
		          boolean dataStart = false;
		          
		          String geneID;
		          
                  /************************* get column names ************************************************/
		          
		          while( !dataStart && readIn[0].ready() ){
		          
		            for(i =0; i<f.length; i++){
		            line[i] = readIn[i].readLine();
 		          
		            }
		          	
		            if(!dataStart && bio_TwoChannelData_start(line[0]).equals("Start")){

		            dataStart = true;

		            // Writes two header rows: first the file names tagged _treated and _control,
		            // then "Gene ID" with treated/control pairs. Each file contributes two
		            // columns.
		            out.print("ArrayName\t");
		            for(i=0; i<f.length; i++){

		              if(i == f.length-1) out.print(f[i].getName()+"_treated"+"\t"+f[i].getName()+"_control"+"\n");
		              else out.print(f[i].getName()+"_treated"+"\t"+f[i].getName()+"_control"+"\t");
		            }
		             
		            
		            
		            out.print("Gene ID\t");
		            for(i=0; i<f.length; i++){

			              if(i == f.length-1) out.print("treated"+"\t"+"control"+"\n");
			              else out.print("treated"+"\t"+"control"+"\t");
			            }

		            }  // end of if(!dataStart && bio_TwoChannelData_start(...) ...)

		          }  // end of while

                  // The line after "Start" in each file is the column title line. The index is
                  // built from file 0's copy and used for every file.
                  for(i =0; i<f.length; i++){
                    line[i] = readIn[i].readLine();
  		          
                    }
                  	
		          	readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[0], "\t", true), "\t");
		          	
		          	createBioTwoChannelColumnNameIndex(readInLine);  // title line

  	   
		          	//******************************** get data ***********************************************/
		            while( readIn[0].ready() ){
		          
		            		for(i =0; i<f.length; i++){
		            			
		            			line[i] = readIn[i].readLine();

		            		}		            		

		            		readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[0], "\t", true), "\t");
		        	    
		            		// A first field of "End" in file 0 stops reading, even if lines
		            		// remain.
		            		if(readInLine[0].equals("End"))
		            			break;

		            		 // The gene ID comes from file 0 only.
		            		 geneID = readInLine[ bioTwoChannelColumnNameIndex[Gene_ID]];
		            		 
		            		 extractBioTwoChannelRowData(geneID, line, out);

		            } // end of while(readIn[0].ready())
		          
		            for(j=0; j<f.length; j++){
		            	
		            	readIn[j].close();
		            	reader[j].close();
		            }

		            wrt.flush();
		            wrt.close();

	         }catch(FileNotFoundException e){
	        	 System.out.println("FileNotFoundException "+ e.toString() );

	         }catch(IOException e){
	        	 System.out.println("IOException "+ e.toString() );
	         }finally{
	        	 // The readers opened before a missing or unreadable file close too.
	        	 if(reader != null) for(FileReader r : reader) try{ if(r != null) r.close(); }catch(IOException e){ System.out.println("IOException "+ e.toString() ); }
	         }
	  	
	    }
	    
	    
	    //================================================================================================================================
	    public static void extractRowData(String[] readInLine, boolean cy3_g_control_cy5_r_treated,  boolean include_bkg, PrintWriter out){
	    //================================================================================================================================

		    if(cy3_g_control_cy5_r_treated){

		    	// Writes ProbeName, GeneName, Description and the unchanged LogRatio, then
		    	// rProcessedSignal, gProcessedSignal and rProcessedSigError, so red is written as
		    	// treated.
		    	out.print(  readInLine[ agilentColumnNameIndex[ProbeName] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[GeneName] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[Description] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[LogRatio] ]+"\t"	);

		        out.print(	readInLine[ agilentColumnNameIndex[rProcessedSignal] ]+"\t"	);

		        out.print(	readInLine[ agilentColumnNameIndex[gProcessedSignal] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[rProcessedSigError] ]+"\t"	);
		    	
		    	// With include_bkg, the row continues with the green error, then mean signal,
		    	// pixel count and background mean, red before green: fourteen fields in all.
		    	// Without it, the green error ends the row at eight fields.
		    	if(include_bkg){

			    	out.print(	readInLine[ agilentColumnNameIndex[gProcessedSigError] ]+"\t"	);

			    	out.print(	readInLine[ agilentColumnNameIndex[rMeanSignal] ]+"\t"	);

			    	out.print(	readInLine[ agilentColumnNameIndex[gMeanSignal] ]+"\t"	);	
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[rNumPix] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[gNumPix] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[rBGMeanSignal] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[gBGMeanSignal] ]+"\n"	);
		    		
		    	}else out.print(	readInLine[ agilentColumnNameIndex[gProcessedSigError] ]+"\n"	);
						
			}else{  // channels swapped: negate the log ratio and write green before red

		    	out.print(	readInLine[ agilentColumnNameIndex[ProbeName] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[GeneName] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[Description] ]+"\t"	);

		    	String logRatio = readInLine[ agilentColumnNameIndex[LogRatio] ];
		    	// The log ratio is negated as text: "-0.42" becomes "0.42", "0.42" becomes
		    	// "-0.42", and "0" becomes "-0".
		    	out.print( (logRatio.startsWith("-") ? logRatio.substring(1) : "-"+logRatio)+"\t"	);

		        // Green is written first here, so the treated column holds green.
		        out.print(	readInLine[ agilentColumnNameIndex[gProcessedSignal] ]+"\t"	);

		        out.print(	readInLine[ agilentColumnNameIndex[rProcessedSignal] ]+"\t"	);

		    	out.print(	readInLine[ agilentColumnNameIndex[gProcessedSigError] ]+"\t"	);
		    	
		    	// Same eight- or fourteen-field layout as the other branch, with green and red
		    	// swapped in each pair.
		    	if(include_bkg){

			    	out.print(	readInLine[ agilentColumnNameIndex[rProcessedSigError] ]+"\t"	);

			    	out.print(	readInLine[ agilentColumnNameIndex[gMeanSignal] ]+"\t"	);

			    	out.print(	readInLine[ agilentColumnNameIndex[rMeanSignal] ]+"\t"	);	
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[gNumPix] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[rNumPix] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[gBGMeanSignal] ]+"\t"	);
			    	
			    	out.print(	readInLine[ agilentColumnNameIndex[rBGMeanSignal] ]+"\n"	);
		    		
		    	}else out.print(	readInLine[ agilentColumnNameIndex[rProcessedSigError] ]+"\n"	);

		    }
	    	

			
	    }
	    
	    /**
	     * Writes the probe name, then each file's gMeanSignal taken from line[i], as one
	     * tab-separated row ending in a newline. Every file is read with the column index built
	     * from file 0's header.
	     */
	    public static void extractOneChannelRowData(String probeName, String[] line, PrintWriter out){
	    	
	    	String[] readInLine;
	    	int i;
	    	
	    	out.print(probeName+"\t");
	    	
	    	for(i=0; i<line.length; i++){
	    		
	    		 readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[i], "\t", true), "\t");
	    		
	    		if(i == line.length-1) out.print(readInLine[agilentOneChannelColumnNameIndex[oneChannel_gMeanSignal] ]+"\n"	);	
		    	else out.print(readInLine[agilentOneChannelColumnNameIndex[ oneChannel_gMeanSignal ]]+"\t"	);	
	    		
	    	}
	    	
	    	
	    }
	    
	    
	    /**
	     * Writes the gene ID, then Mean S-B-635 and Mean S-B-532 for each file, which fall under
	     * the treated and control headers of BioFileTwoChannelConversion. Two files give five
	     * fields.
	     */
	    public static void extractBioTwoChannelRowData(String geneID,  String[] line, PrintWriter out){
	    	
	    	String[] readInLine;
	    	int i;
	    	
	    	out.print(geneID+"\t");
	    	
	    	for(i=0; i<line.length; i++){
	    		
	    		 readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[i], "\t", true), "\t");
	    		
	    		if(i == line.length-1){ 
	    			
	    			out.print(readInLine[bioTwoChannelColumnNameIndex[ Mean_S_minus_B_635 ]]+"\t"	);
	    			out.print(readInLine[bioTwoChannelColumnNameIndex[ Mean_S_minus_B_532 ]]+"\n"	);
	    			 
	    		}
		    	else{
		    		
		    		out.print(readInLine[bioTwoChannelColumnNameIndex[ Mean_S_minus_B_635 ]]+"\t"	);
	    			out.print(readInLine[bioTwoChannelColumnNameIndex[ Mean_S_minus_B_532 ]]+"\t"	);
		    	 	
		    	}
	    		
	    	}
	    	
	    	
	    }
	    
	    //================================================================================================================================
	    public static void saveAgilentFileWith_A_probeName(File f){
	    //================================================================================================================================
	    	
	    	
			 FileWriter fw = null;
			 PrintWriter p;
	         int i,j;

	         
	         // The whole file is read into rows of fields before anything is written.
	         String[][] str = FileIO.read_txt(f, "\t");

	         
			 // Stays at str.length when no header row is found; the first loop then copies every
			 // row and the filter loop does not run.
			 int start = str.length;

	         int TITLE_col = 0;
	         
	         try{
		          // The rows go to a file beside f that replaces it only once all are written, so a
		          // failed write leaves f as it was.
		          File written = new File(f.getPath() + ".tmp");
		          fw = new FileWriter(written);
		          p = new PrintWriter(fw);

		          // Rows are copied unchanged up to and including the first row whose first field
		          // is "ProbeName" or "CLONE".
		          for(i=0; i<str.length; i++){

		        	  for(j=0; j<str[i].length; j++){

		        		  if(j == str[i].length-1) p.print(str[i][j]+"\n");
		        		  else p.print(str[i][j]+"\t");
		        	  }
		        	  
		        	  
		        	  if( str[i][0].equals("ProbeName") || str[i][0].equals("CLONE") ){

		        		  for(int k=0; k<str[i].length; k++){
		        			  
		        			  // The first "Description" or "TITLE" column becomes the title
		        			  // column; setting k to the length stops the scan there.
		        			  if(str[i][k].equals("Description") || str[i][k].equals("TITLE")) {
		        				  
		        				  TITLE_col = k;
		        				  k = str[i].length;
		        				  
		        				  
		        			  }

		        			  
		        		  }
		        		  
		        		  // Filtering starts with the row after the header: a header at row 9
		        		  // gives start 10.
		        		  start = i+1; 
		        		  
		        		  break;
		        		  
		        	  }

		          }

		          StringTokenizer token;
		          
		          for(i=start; i<str.length; i++){
		        	  
		        	  
		        	  token = new StringTokenizer(str[i][0], "_");
		        	  
		        	  // A row is kept when its first field's text before the first "_" is "A"
		        	  // (e.g. "A_23_P1"), or when the title column is non-blank. The title test is
		        	  // skipped when TITLE_col is 0, whether none was found or the column is
		        	  // first. An empty first field has no prefix.
		        	  if( (token.hasMoreTokens() && token.nextToken().equals("A")) 
		        			  || (TITLE_col >0 && str[i][TITLE_col]!=null && !str[i][TITLE_col].trim().equals(""))){
		        		  for(j=0; j<str[i].length; j++){
		        			  
		        			  if(j == str[i].length-1) p.print(str[i][j]+"\n");
			        		  else p.print(str[i][j]+"\t");
		        			  
		        		  }
		        		  
		        	  }
		        	  
		          }

		          fw.flush();
		          // PrintWriter does not throw write errors, so checkError is what surfaces them.
		          // On error the temporary file is not moved over f.
		          if (p.checkError()) throw new IOException("writing " + written + " failed");
		          fw.close();
		          // f is replaced with the filtered copy only after a clean flush and close.
		          Files.move(written.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);

		        }catch(FileNotFoundException e){
		     	   System.out.println("FileNotFoundException "+ e.toString() );

		        }catch(IOException e){
		     	   System.out.println("IOException "+ e.toString() );
		        }finally{
		        	// A short row ends the filter; the temporary file still closes and f stays as it was.
		        	if(fw != null) try{ fw.close(); }catch(IOException e){ System.out.println("IOException "+ e.toString() ); }
		        }
	    	
	    }
	    
	    //====================================================================================================================
	    public static void mergeMultiFilesToOneIntensityFile(File[] f){
	    //====================================================================================================================
		
	    	BufferedReader[] readIn;
	    	FileReader[] reader = null;
	    	PrintWriter out;
	    	// The merged output goes beside the first file, so f must hold at least one file.
	    	File outputFile = new File(f[0].getParent(), "TwoChannleIntensity.txt");

	    	int i,j;
	    	String[] line = new String[f.length];
	    	String[] readInLine;
	    	

		
	         try(FileWriter wrt = new FileWriter(outputFile)){
		          out = new PrintWriter(wrt);
		          
		          reader = new FileReader[f.length];
		          readIn = new BufferedReader[f.length];
		          
		          for(i =0; i<f.length; i++){
		        	  
		        	  reader[i] = new FileReader(f[i]);
		          	  readIn[i] = new BufferedReader(reader[i]);
		          	  
		          }
		         
		          String probeName;
		          
   		           //=========================== get title names =========================================
		          
                  out.print("ProbeName_ArrayName\t");
		          // The first header row repeats each file name twice, once per column it
		          // contributes. The second gives "ProbeName" followed by treated/control pairs.
		          for(i=0; i<f.length; i++){

		              if(i == f.length-1) out.print(f[i].getName()+"\t"+f[i].getName()+"\n");
		              else out.print(f[i].getName()+"\t"+f[i].getName()+"\t");
		            }
		             
		          out.print("ProbeName\t");
                  for(i=0; i<f.length; i++){

                    if(i == f.length-1) out.print("treated"+"\t"+"control"+"\n");
                    else out.print("treated"+"\t"+"control"+"\t");
		              
                  }

                  for(i =0; i<f.length; i++){
                    line[i] = readIn[i].readLine();  // skip first line of each file
  		          
                    }
                  
                  for(i =0; i<f.length; i++){
                	    line[i] = readIn[i].readLine();  // skip second line of each file

      		          
                        }
                  
   		           //=========================== get  data =========================================  
		          
		            while( readIn[0].ready() ){
		          
		            		for(i =0; i<f.length; i++){
		            			
		            			line[i] = readIn[i].readLine();

		            		}

 	   
		            		readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[0], "\t", true), "\t");
 		      			
		            		// The probe name comes from the first field of file 0; the other files
		            		// are only compared against it.
		            		probeName = readInLine[0];
		            		 
		            		// Fields 4 and 5 are copied from each row; these are the positions of
		            		// Treated and Control in agilentColumnName_givenName.
		            		out.print(readInLine[0]+"\t"+readInLine[4]+"\t"+readInLine[5]+"\t" );
 				    	 
		            		for(i=1; i<f.length; i++){

			            		 readInLine = DataConversion.convertStringTokebizerToArray( new StringTokenizer(line[i], "\t", true), "\t");
		            		 
			            		 // A mismatch is only printed to the console; the row is still
			            		 // written with each file's fields 4 and 5.
			            		 if(probeName.equals(readInLine[0])==false){
			            			 
			            			 System.out.print("ProbeName are not same.\n");
			            			 
			            		 }
		            		 
			            		 if(i == f.length-1) out.print(readInLine[4]+"\t"+readInLine[5]+"\n" );
			            		 else out.print(readInLine[4]+"\t"+readInLine[5]+"\t" );
		            		 
		            		 
		            		}
 				    	 	 		    	  

		            } // end of while(readIn[0].ready())
		          
		            for(j=0; j<f.length; j++){
		            	
		            	readIn[j].close();
		            	reader[j].close();
		            }

		            wrt.flush();
		            wrt.close();

	         }catch(FileNotFoundException e){
	        	 System.out.println("FileNotFoundException "+ e.toString() );

	         }catch(IOException e){
	        	 System.out.println("IOException "+ e.toString() );
	         }finally{
	        	 // The readers opened before a missing or unreadable file close too.
	        	 if(reader != null) for(FileReader r : reader) try{ if(r != null) r.close(); }catch(IOException e){ System.out.println("IOException "+ e.toString() ); }
	         }
	  	
	    }

}
