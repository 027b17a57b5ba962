package myutility.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import myutility.numerical.DataConversion;

/**
 * File choosers and the tab-separated table reader shared by the whole program.
 */
public class FileIO {

  /** The program's window icon; none is shipped, so it stays null. */
  public static ImageIcon imageIcon;

  /** The folder of the last chosen file; every chooser opens there. */
  private static File lastFolder;

  private static JFileChooser chooser(boolean multiSelection){
    JFileChooser chooser = new JFileChooser(lastFolder);
    chooser.setMultiSelectionEnabled(multiSelection);
    return chooser;
  }

  private static File remember(JFileChooser chooser, int option){
    if (option != JFileChooser.APPROVE_OPTION) return null;
    lastFolder = chooser.getCurrentDirectory();
    return chooser.getSelectedFile();
  }

  /** Returns the chosen file, or null on Cancel. */
  public static File openSingleFile(){
    JFileChooser chooser = chooser(false);
    return remember(chooser, chooser.showOpenDialog(null));
  }

  /** Returns the chosen files, or null on Cancel or when none is chosen. */
  public static File[] openMultiFiles(boolean multiSelection){
    JFileChooser chooser = chooser(multiSelection);
    if (remember(chooser, chooser.showOpenDialog(null)) == null) return null;
    File[] files = multiSelection ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    return files.length == 0 ? null : files;
  }

  /** Returns the file to write, or null on Cancel. */
  public static File saveSingleFile(){
    JFileChooser chooser = chooser(false);
    return remember(chooser, chooser.showSaveDialog(null));
  }

  /** Prints the names of the chosen files, one per line. */
  public static void getFileNames(){
    File[] files = openMultiFiles(true);
    if (files == null) return;
    for (int i=0; i<files.length; i++) System.out.print(files[i].getName() + "\n");
  }

  /**
   * Blank lines are dropped, so row numbers here are not file line numbers. Returns null when no
   * lines were read, including when the file could not be opened.
   */
  public static String[][] read_txt(File f, String delimit) {
    Vector lines = new Vector();
    try {
      FileReader reader = new FileReader(new File(f.getPath()));
      BufferedReader readIn = new BufferedReader(reader);
      String str;
      while ((str = readIn.readLine()) != null ) {
        if (str.length() > 0 ) {
          // Tabs are returned as tokens too, so two adjacent tabs reach the conversion
          // as separate delimiters instead of being merged.
          StringTokenizer parser = new StringTokenizer(str, "\t", true);
          String[] readInLine = DataConversion.convertStringTokebizerToArray(parser, delimit );
          lines.addElement(readInLine);
        }
      }
      readIn.close(); reader.close();
    } catch (FileNotFoundException e) {
      System.out.println("FileNotFoundException " + e.toString());	
    } catch (IOException e) {
      System.out.println("IOException " + e.toString());
    }
    if (lines.size() == 0) return null;
    int rowNum = lines.size();
    Object[] objects = lines.toArray();
    String[][] data = new String[rowNum][];

    for (int i=0; i<rowNum; i++) {
      data[i] = (String[]) objects[i];
    }
    return data;
  }
}
