/*
 * Builds a Swing window that drives microarray intensity normalization and a set of file
 * conversion tools. Each button or menu handler either picks files through FileIO and hands them
 * straight to AffyDataConversion or AgilentDataConversion, or forwards list selections and
 * text-field values to whichever normalizer is loaded. Loading a one-channel file creates an
 * AffyDataNormalization, and loading two-channel data creates a TwoChannelDataNormalization; each
 * load sets the other normalizer to null, so afterwards only the new one answers the shared
 * buttons. File choices for the merge and conversion steps are kept in fields between clicks, so
 * the picking buttons must be used before the buttons that consume them. The rename and
 * column-reorder utilities load a mapping file first and then rewrite each chosen file beside its
 * input.
 */
package normalization;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import myutility.io.FileIO;
import myutility.misc.Display;
import myutility.plot2D.DataPlot;

/**
 * Main frame. It owns every widget, the two normalizer slots and the file choices made between
 * clicks. Most handlers check which normalizer slot is non-null and call the matching method on
 * it; if neither slot is loaded, they do nothing.
 */
public class SVN extends JFrame {
  
  /**
   * Single plotter created once in the constructor and passed to every normalizer built later, so
   * every chart drawn by the normalizers goes through this one instance.
   */
  DataPlot dataPlot;
  
  /**
   * Maps a full input file name, extension included, to the base of its new name; it is filled by
   * the rename-mapping button and read by the rename-files button.
   */
  Properties fileNameMapping;
  /**
   * Maps each reference column name to its position, as text, in the reference header; it is
   * rebuilt each time a reorder mapping file is loaded.
   */
  Properties sequenceColumnIndex;
  /**
   * Whole reference file for column reordering, as rows of tab-split cells. Row 0 supplies the
   * column order, and every row is copied to the top of each reordered output.
   */
  String[][] columnInfo;
  
  /**
   * At most one of these two slots is non-null after any load, because each load handler clears
   * the other one. Handlers test the Affy slot first, so its method wins whenever both checks are
   * reached.
   */
  private AffyDataNormalization affyDataNormalization;
  private TwoChannelDataNormalization twoChannelDataNormalization;
  
  private JPanel jPanel1_intensityData = new JPanel();
  private TitledBorder titledBorder1;
  private TitledBorder titledBorder2;
  private TitledBorder titledBorder3;
  
  /**
   * The probe-name, PM and MM file choices are kept here by their own buttons and read later by
   * the merge and log/sum export buttons, so those must be picked first.
   */
  private File probeNameFile;
  private File PM_file;
  private File MM_file;
  /**
   * Merged probe/PM/MM file chosen by the load button and read by the four Affy log/sum buttons,
   * which return silently while it is null.
   */
  private File probeName_pm_mm_file;
  private TitledBorder titledBorder4;
  private JPanel jPanel5 = new JPanel();
  private JPanel jPanel6 = new JPanel();
  private JPanel jPanel7 = new JPanel();
  
  private GridBagLayout gridBagLayout6 = new GridBagLayout();
  private JScrollPane jScrollPane_arrayName = new JScrollPane();
  /**
   * Holds the array names reported by the loaded normalizer. Its selected indices and values are
   * what the plot, histogram and per-array normalization buttons pass on.
   */
  private JList jList_arrayName = new JList();  
  private GridBagLayout gridBagLayout7 = new GridBagLayout();
  private Border border1;
  private TitledBorder titledBorder5;
  private Border border2;
  private TitledBorder titledBorder6;
  private Border border3;
  private TitledBorder titledBorder7;
  private JButton jButton_loadAffyIntensityData = new JButton();
  private JButton jButton_loadRefData = new JButton();
  private GridBagLayout gridBagLayout8 = new GridBagLayout();
  private JButton jButton_generateRefData = new JButton();
  private JButton jButton_histo = new JButton();
  private JButton jButton_undo_bkg = new JButton();
  private JTextField jTextField_bkg1 = new JTextField();
  private JButton jButton_globleRescale = new JButton();
  private JButton jButton_polyRegression = new JButton();
  private JTextField jTextField_polyDegree = new JTextField();
  private JButton jButton_localAdjustment = new JButton();
  private JButton jButton_saveAffyData = new JButton();
  private JButton jButton_x1 = new JButton();
  private JButton jButton_y1 = new JButton();
  private JButton jButton_y2 = new JButton();
  private GridBagLayout gridBagLayout9 = new GridBagLayout();
  /**
   * The x, y1 and y2 fields hold array names placed by the three swap buttons; the scatter,
   * vs-reference and MA plot handlers read their text as it stands.
   */
  private JTextField jTextField_x1 = new JTextField();
  private JTextField jTextField_y1 = new JTextField();
  private JTextField jTextField_y2 = new JTextField();
  private JButton jButton_plot = new JButton();
  private JCheckBox jCheckBox_line = new JCheckBox();
  private JCheckBox jCheckBox_mark = new JCheckBox();
  private JButton jButton_multiHistogram = new JButton();
  private JButton jButton_multiCorrelation = new JButton();
  
  private Border border6;
  private TitledBorder titledBorder8;
  private Border border7;
  private TitledBorder titledBorder9;
  
  private JButton jButton_loadTwoChannelMultiFiles = new JButton();
  private JButton jButton_loadTwoChannelCompiledData = new JButton();
  private JTextField jTextField_bkg2 = new JTextField();
  private JMenuBar jMenuBar1 = new JMenuBar();
  private JMenu jMenu1 = new JMenu();
  private JMenuItem jMenuItem_close = new JMenuItem();
  private JButton jButton_plot_vs_RefData = new JButton();

  private Border border8;
  private TitledBorder titledBorder10;
  private TitledBorder titledBorder11;
  private JMenuItem jMenuItem_getFileListName = new JMenuItem();
  private JMenuItem jMenuItem_saveFilesWithA_probeName = new JMenuItem();
  private JTextField jTextField_globalRescaleValue = new JTextField();
  private TitledBorder titledBorder12;
  private Border border9;
  private TitledBorder titledBorder13;
  private JMenuItem jMenuItem_saveBKGValue = new JMenuItem();
  private JMenuItem jMenuItem_saveRefFile = new JMenuItem();
  private JButton jButton_polyRegSelected = new JButton();
  private JButton jButton_localAdj_selected = new JButton();
  private JButton jButton_bkg_saturation = new JButton();
  private JTextField jTextField_saturation = new JTextField();
  private TitledBorder titledBorder14;
  
  /**
   * Groups the mean and peak menu items so that selecting one deselects the other. Only the mean
   * item's state is passed on, as a boolean, to the local adjustment calls.
   */
  private ButtonGroup localAdjustment=new ButtonGroup();
  
  private JPanel jPanel_conversion = new JPanel();
  private JPanel jPanel_agilent = new JPanel();
  private JPanel jPanel_affy = new JPanel();
  private JPanel jPanel_merge = new JPanel();
  private JPanel jPanel_utility = new JPanel();
  private JButton jButton_cy5treated_r_cy3control_g = new JButton();
  private JButton jButton_cy3treated_g_cy5control_r = new JButton();
  private JButton jButton_cy5_with_bkg = new JButton();
  private JButton jButton_cy3_with_bkg = new JButton();
  private JButton jButton_agilentOneChannel = new JButton();
  private JButton jButton_BIO = new JButton();
  private JButton jButton_mergeMultiFileToOne = new JButton();
  private JButton jButton_load_pm_mm_file = new JButton();
  private JButton jButton_log_sum_pm = new JButton();
  private JButton jButton_sum_log_pm = new JButton();
  private JButton jButton_log_sum_pm_mm = new JButton();
  private JButton jButton_sum_log_pm_mm = new JButton();
  private JButton jButton_probeName = new JButton();
  private JButton jButton_pm = new JButton();
  private JButton jButton_mm = new JButton();
  private JButton jButton_exportMergedFile = new JButton();
  private JButton jButton_logsumpm = new JButton();
  private JButton jButton_sumlogpm = new JButton();
  private JButton jButton_logsumpmmm = new JButton();
  private JButton jButton_sumlogpmmm = new JButton();
  private JButton jButton_fileRenameMapping = new JButton();
  private JButton jButton_loadRenamedFiles = new JButton();
  private JButton jButton_columnReorderMapping = new JButton();
  private JButton jButton_loadFiletoReorderColumn = new JButton();
  private JButton jButton_selectedColumn = new JButton();
  private JButton jButton_LoadFiles_getSelectedColumn = new JButton();
  private JButton jButton_affy_linearRegression = new JButton();
  private JButton jButton_linearRegSelected = new JButton();
  
   /**
    * The frame is built even if layout fails, because jbInit's exception is only printed. The
    * close confirmation is installed before any widget is laid out.
    */
   public SVN() throws HeadlessException {
    dataPlot=new DataPlot();//data plotter
    
    // FileIO may have no icon loaded; the window keeps the default icon in that case.
    if (FileIO.imageIcon != null) setIconImage(FileIO.imageIcon.getImage());
    exitConfirm();
      
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }
  
  /**
   * Makes the title-bar close button ask for confirmation. The default close operation is set to
   * do nothing, so only a Yes in the dialog ends the program.
   */
  private void exitConfirm(){
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(
      new WindowAdapter(){
        public void windowClosing(WindowEvent e){
          // Dismissing the dialog without choosing returns a value other than YES_OPTION, which is
          // treated like No and leaves the window open.
          int option=JOptionPane.showConfirmDialog(null, "Really Exit?", 
                                                   "Exit Confirmation", JOptionPane.YES_NO_OPTION);
          if(option == JOptionPane.YES_OPTION){
            dispose();
            // Exits the whole JVM, not just this frame, once the window has been disposed.
            System.exit(0);
          }
        }//windowClosing()
      }//WindowAdapter() 
    );//addWindowListener()
  }
  
  /**
   * Creates borders, sets button texts and wires each button to its handler, then lays out four
   * regions in one grid panel placed on the frame's south side. The fields declared near the end
   * of the class, such as jMenu2 and titledBorder15, are already initialized here, because all
   * field initializers run before the constructor body calls this method.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Agilent Data Conversion");
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Affy Data Conversion");
    titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"merge probe names, pm and mm values");
    titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"utility");
    
    border1 = BorderFactory.createEmptyBorder();
    titledBorder5 = new TitledBorder(BorderFactory.createEmptyBorder(),"");
    
    border2 = BorderFactory.createEmptyBorder();
    titledBorder6 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151)),"Plot");
    
    border3 = BorderFactory.createEmptyBorder();
    titledBorder7 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151)),"Normalization");
    
    border6 = BorderFactory.createEmptyBorder();
    titledBorder8 = new TitledBorder(border6,"Array List");
    
    border7 = BorderFactory.createEmptyBorder();
    titledBorder9 = new TitledBorder(border7,"Load Intensity Data");
    
    border8 = BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178));
    titledBorder10 = new TitledBorder(border8,"Red");
    
    titledBorder11 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),"Green");
    
    titledBorder12 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),"Multi Normalization Factor");
    
    border9 = BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178));
    titledBorder13 = new TitledBorder(border9,"Polynomial Degree");
    
    titledBorder14 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),"Saturation");
    
    // This border belongs to the polynomial-degree field and is assigned here even though the
    // field is declared later in the class.
    titledBorder15 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),"Polynomial degree");
    jPanel1_intensityData.setLayout(gridBagLayout6);
    jPanel5.setLayout(gridBagLayout7);
    jPanel5.setBorder(BorderFactory.createEtchedBorder());
    jPanel6.setBorder(titledBorder6);
    jPanel6.setLayout(gridBagLayout9);
    jPanel7.setBorder(titledBorder7);
    jPanel7.setLayout(gridBagLayout8);
    // The three load buttons are the only places that create a normalizer; every other
    // normalization button depends on one of them having run.
    jButton_loadAffyIntensityData.setText("Load OneChannel Intensity Data");
    jButton_loadAffyIntensityData.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_loadAffyIntensityData_actionPerformed(e);
      }
    });
    jButton_loadRefData.setText("Load Ref Data");
    jButton_loadRefData.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_loadRefData_actionPerformed(e);
      }
    });
    jButton_generateRefData.setText("Load BKG Data");
    jButton_generateRefData.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_generateRefData_actionPerformed(e);
      }
    });
    jButton_histo.setText("Histogram - selected");
    jButton_histo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_histo_actionPerformed(e);
      }
    });
    jButton_undo_bkg.setText("Undo");
    jButton_undo_bkg.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_undo_bkg_actionPerformed(e);
      }
    });
    // The trailing numbers on the normalization buttons, from background subtraction 1 to save 5,
    // label a sequence of steps. The code itself does not enforce any order between these calls.
    jButton_globleRescale.setText("Muitiarray Rescale - 2");
    jButton_globleRescale.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_globleRescale_actionPerformed(e);
      }
    });
    jButton_polyRegression.setText("Ploynomial regression - 3");
    jButton_polyRegression.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_polyRegression_actionPerformed(e);
      }
    });
    
    // The default polynomial degree is the text "3". The field's text is passed to the regression
    // calls without being parsed here.
    jTextField_polyDegree.setBorder(titledBorder15);
    jTextField_polyDegree.setText("3");
    jTextField_polyDegree.setHorizontalAlignment(SwingConstants.RIGHT);
    jButton_localAdjustment.setText("Local Adjustment - 4");
    jButton_localAdjustment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_localAdjustment_actionPerformed(e);
      }
    });
    
    jTextField_bkg1.setBorder(titledBorder10);
    jButton_saveAffyData.setText("Save Data - 5");
    jButton_saveAffyData.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_saveAffyData_actionPerformed(e);
      }
    });
    jButton_x1.setText("<-> x");
    jButton_x1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_x1_actionPerformed(e);
      }
    });
    jButton_y1.setText("<-> y1");
    jButton_y1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_y1_actionPerformed(e);
      }
    });
    jButton_y2.setText("<-> y2");
    jButton_y2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_y2_actionPerformed(e);
      }
    });
    
    jButton_plot.setText("Scatter Plot");
    jButton_plot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_plot_actionPerformed(e);
      }
    });
    jCheckBox_line.setText("Line");
    // Scatter and histogram plots start with markers on and lines off. Both check boxes are read
    // fresh at every plot click.
    jCheckBox_mark.setSelected(true);
    jCheckBox_mark.setText("Marker");
    
    jButton_multiHistogram.setText("Multi histogram plot");
    jButton_multiHistogram.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_multiHistogram_actionPerformed(e);
      }
    });
    
    jButton_multiCorrelation.setToolTipText("");
    jButton_multiCorrelation.setText("thumbnail scatter plot");
    jButton_multiCorrelation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_multiCorrelation_actionPerformed(e);
      }
    });
    
    jButton_loadTwoChannelMultiFiles.setText("Load Two Channel Multi Files");
    jButton_loadTwoChannelMultiFiles.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_loadTwoChannelMultiFiles_actionPerformed(e);
      }
    });
    
    jButton_loadTwoChannelCompiledData.setText("Load Two Channel Intensity Data");
    jButton_loadTwoChannelCompiledData.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_loadTwoChannelCompiledData_actionPerformed(e);
      }
    });
    
    jMenu1.setText("File");
    jMenuItem_close.setText("Close");
    // Closes the way the title bar's close button does, through exitConfirm's listener.
    jMenuItem_close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispatchEvent(new WindowEvent(SVN.this, WindowEvent.WINDOW_CLOSING));
      }
    });
    
    jButton_plot_vs_RefData.setText("vs Ref Data");
    jButton_plot_vs_RefData.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_plot_vs_RefData_actionPerformed(e);
      }
    });
    
    jTextField_bkg2.setBorder(titledBorder11);
    jMenuItem_getFileListName.setText("Get Filenames");
    jMenuItem_getFileListName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem_getFileListName_actionPerformed(e);
      }
    });
    
    jMenuItem_saveFilesWithA_probeName.setText("Save Agilent Files with  \"A\" ProbeName");
    jMenuItem_saveFilesWithA_probeName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem_saveFilesWithA_probeName_actionPerformed(e);
      }
    });
    
    jTextField_globalRescaleValue.setBorder(titledBorder12);
    jMenuItem_saveBKGValue.setText("Save background subtraction values");
    jMenuItem_saveBKGValue.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem_saveBKGValue_actionPerformed(e);
      }
    });
    jMenuItem_saveRefFile.setText("Save Ref Data");
    jMenuItem_saveRefFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem_saveRefFile_actionPerformed(e);
      }
    });
    jButton_polyRegSelected.setText("Polynomial regression selected");
    jButton_polyRegSelected.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_polyRegSelected_actionPerformed(e);
      }
    });
    jButton_localAdj_selected.setText("Local Adjustment selected");
    jButton_localAdj_selected.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_localAdj_selected_actionPerformed(e);
      }
    });
    // Background subtraction reads the Red field for one-channel data, and both the Red and Green
    // fields plus the Saturation field for two-channel data.
    jButton_bkg_saturation.setText("Background subtraction - 1");
    jButton_bkg_saturation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_bkg_saturation_actionPerformed(e);
      }
    });
    jTextField_saturation.setBorder(titledBorder14);
    
    // Log2 reading is on by default. The flag is read only when two-channel data is loaded; the
    // one-channel load takes no such flag.
    jCheckBoxMenuItem_log2Intensity.setSelected(true);
    jCheckBoxMenuItem_log2Intensity.setText("Log2 Intensity");
    jMenu2.setText("Option");
    jCheckBoxMenuItem_mean.setText("Local Adjustment - mean");
    // Peak starts selected, so the mean flag passed to the local adjustment calls is false until
    // the user picks the mean item.
    jCheckBoxMenuItem_peak.setSelected(true);
    jCheckBoxMenuItem_peak.setText("Local Adjustment - distribution peak");
    jButton_MAplot.setText("MA plot");
    jButton_MAplot.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton_MAplot_actionPerformed(e);
      }
    });
    jMenuItem_contact.setText("Contact");
    jMenuItem_contact.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jMenuItem_contact_actionPerformed(e);
      }
    });
    jMenu_help.setText("Help");

    // The list's scroll pane sits below the three load buttons, at row 4 of the left panel. It
    // takes the remaining width and height and all extra space.
    jPanel5.add(jScrollPane_arrayName, new GridBagConstraints(1, 4, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(jButton_loadAffyIntensityData, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(jButton_loadTwoChannelMultiFiles, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel5.add(jButton_loadTwoChannelCompiledData, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The normalization panel spans grid columns 1–2 and rows 1–3 under the plot panel. It uses
    // fill NONE, so it keeps its preferred size.
    jPanel1_intensityData.add(jPanel7, new GridBagConstraints(1, 1, 2, 3, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    // The list is shown through the scroll pane's viewport, so long array lists scroll instead of
    // stretching the panel.
    jScrollPane_arrayName.getViewport().add(jList_arrayName, null);
    jPanel6.add(jButton_x1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jButton_y1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jButton_y2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jTextField_x1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jTextField_y1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jTextField_y2, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jCheckBox_line, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel6.add(jCheckBox_mark, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel6.add(jButton_multiHistogram, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jButton_multiCorrelation, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jButton_plot, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel6.add(jButton_plot_vs_RefData, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel6.add(jButton_MAplot, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The left panel spans four rows in column 0, the plot panel takes column 1 row 0, and the
    // conversion panel is added last at column 3.
    jPanel1_intensityData.add(jPanel5, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1_intensityData.add(jPanel6, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_loadRefData, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 7, 7, 7), 0, 0));
    jPanel7.add(jButton_generateRefData, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_histo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_undo_bkg, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jTextField_bkg1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jTextField_bkg2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_localAdj_selected, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_bkg_saturation, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jTextField_saturation, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_globleRescale, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jTextField_globalRescaleValue, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jTextField_polyDegree, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_polyRegression, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_polyRegSelected, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_localAdjustment, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The save button spans two columns on row 7, sharing that row with the selected-array local
    // adjustment button at column 0.
    jPanel7.add(jButton_saveAffyData, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_conversion.setLayout(new GridBagLayout());
    jPanel_agilent.setBorder(titledBorder1);
    jPanel_agilent.setLayout(new GridBagLayout());
    jButton_cy5treated_r_cy3control_g.setText("cy5 treated, cy3 control");
    jButton_cy5treated_r_cy3control_g.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_cy5treated_r_cy3control_g_actionPerformed(e);
      }
    });
    jButton_cy3treated_g_cy5control_r.setText("cy3 treated, cy5 control");
    jButton_cy3treated_g_cy5control_r.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_cy3treated_g_cy5control_r_actionPerformed(e);
      }
    });
    jButton_cy5_with_bkg.setText("cy5 treated, with bkg");
    jButton_cy5_with_bkg.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_cy5_with_bkg_actionPerformed(e);
      }
    });
    jButton_cy3_with_bkg.setText("cy3 treated, with bkg");
    jButton_cy3_with_bkg.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_cy3_with_bkg_actionPerformed(e);
      }
    });
    jButton_agilentOneChannel.setText("Agilent One Channel");
    jButton_agilentOneChannel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_agilentOneChannel_actionPerformed(e);
      }
    });
    jButton_BIO.setText("Bio Two Channel");
    jButton_BIO.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_BIO_actionPerformed(e);
      }
    });
    jButton_mergeMultiFileToOne.setText("Merge to One Table");
    jButton_mergeMultiFileToOne.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_mergeMultiFileToOne_actionPerformed(e);
      }
    });
    jPanel_agilent.add(jButton_cy5treated_r_cy3control_g, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_cy3treated_g_cy5control_r, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_cy5_with_bkg, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_cy3_with_bkg, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_agilentOneChannel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_BIO, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_agilent.add(jButton_mergeMultiFileToOne, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_affy.setBorder(titledBorder2);
    jPanel_affy.setLayout(new GridBagLayout());
    jButton_load_pm_mm_file.setText("Load Merged PM MM File");
    jButton_load_pm_mm_file.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_load_pm_mm_file_actionPerformed(e);
      }
    });
    jButton_log_sum_pm.setText("log sum PM");
    jButton_log_sum_pm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_log_sum_pm_actionPerformed(e);
      }
    });
    jButton_sum_log_pm.setText("sum log PM");
    jButton_sum_log_pm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_sum_log_pm_actionPerformed(e);
      }
    });
    jButton_log_sum_pm_mm.setText("log sum PM-MM");
    jButton_log_sum_pm_mm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_log_sum_pm_mm_actionPerformed(e);
      }
    });
    jButton_sum_log_pm_mm.setText("sum log PM-MM");
    jButton_sum_log_pm_mm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_sum_log_pm_mm_actionPerformed(e);
      }
    });
    jPanel_affy.add(jButton_load_pm_mm_file, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_affy.add(jButton_log_sum_pm, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_affy.add(jButton_sum_log_pm, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_affy.add(jButton_log_sum_pm_mm, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_affy.add(jButton_sum_log_pm_mm, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.setBorder(titledBorder3);
    jPanel_merge.setLayout(new GridBagLayout());
    jButton_probeName.setText("Probe Names");
    jButton_probeName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_probeName_actionPerformed(e);
      }
    });
    jButton_pm.setText("PM");
    jButton_pm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_pm_actionPerformed(e);
      }
    });
    jButton_mm.setText("MM");
    jButton_mm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_mm_actionPerformed(e);
      }
    });
    jButton_exportMergedFile.setText("Export Merged File");
    jButton_exportMergedFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_exportMergedFile_actionPerformed(e);
      }
    });
    jButton_logsumpm.setText("log sum PM");
    jButton_logsumpm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_logsumpm_actionPerformed(e);
      }
    });
    jButton_sumlogpm.setText("sum log PM");
    jButton_sumlogpm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_sumlogpm_actionPerformed(e);
      }
    });
    jButton_logsumpmmm.setText("log sum PM-MM");
    jButton_logsumpmmm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_logsumpmmm_actionPerformed(e);
      }
    });
    jButton_sumlogpmmm.setText("sum log PM-MM");
    jButton_sumlogpmmm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_sumlogpmmm_actionPerformed(e);
      }
    });
    jPanel_merge.add(jButton_probeName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_pm, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_mm, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_exportMergedFile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_logsumpm, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_sumlogpm, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_logsumpmmm, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_merge.add(jButton_sumlogpmmm, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.setBorder(titledBorder4);
    jPanel_utility.setLayout(new GridBagLayout());
    jButton_fileRenameMapping.setText("Rename Mapping");
    jButton_fileRenameMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_fileRenameMapping_actionPerformed(e);
      }
    });
    jButton_loadRenamedFiles.setText("Load Files to Rename");
    jButton_loadRenamedFiles.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_loadRenamedFiles_actionPerformed(e);
      }
    });
    jButton_columnReorderMapping.setText("Reorder Mapping");
    jButton_columnReorderMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_columnReorderMapping_actionPerformed(e);
      }
    });
    jButton_loadFiletoReorderColumn.setText("Load Files to Reorder");
    jButton_loadFiletoReorderColumn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_loadFiletoReorderColumn_actionPerformed(e);
      }
    });
    jButton_selectedColumn.setText("Selected Column File");
    jButton_selectedColumn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_selectedColumn_actionPerformed(e);
      }
    });
    jButton_LoadFiles_getSelectedColumn.setText("Load Files to Select");
    jButton_LoadFiles_getSelectedColumn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_LoadFiles_getSelectedColumn_actionPerformed(e);
      }
    });
    jPanel_utility.add(jButton_fileRenameMapping, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.add(jButton_loadRenamedFiles, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.add(jButton_columnReorderMapping, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.add(jButton_loadFiletoReorderColumn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.add(jButton_selectedColumn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_utility.add(jButton_LoadFiles_getSelectedColumn, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jButton_affy_linearRegression.setText("Linear regression");
    jButton_affy_linearRegression.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_affy_linearRegression_actionPerformed(e);
      }
    });
    jButton_linearRegSelected.setText("Linear regression selected");
    jButton_linearRegSelected.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_linearRegSelected_actionPerformed(e);
      }
    });
    jPanel7.add(jButton_linearRegSelected, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel7.add(jButton_affy_linearRegression, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_conversion.add(jPanel_agilent, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_conversion.add(jPanel_affy, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_conversion.add(jPanel_merge, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel_conversion.add(jPanel_utility, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The conversion panel stacks the Agilent, Affy, merge and utility groups vertically, with
    // equal weights, in the rightmost column.
    jPanel1_intensityData.add(jPanel_conversion, new GridBagConstraints(3, 0, 1, 4, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jMenuBar1.add(jMenu1);
    jMenuBar1.add(jMenu2);
    jMenuBar1.add(jMenu_help);
    
    jMenu1.add(jMenuItem_getFileListName);
    jMenu1.add(jMenuItem_saveFilesWithA_probeName);
    jMenu1.add(jMenuItem_saveBKGValue);
    jMenu1.add(jMenuItem_saveRefFile);
    jMenu1.add(jMenuItem_close);
    // All content goes into one panel at the south position of the default BorderLayout; nothing
    // else is added to the content pane.
    this.getContentPane().add(jPanel1_intensityData, BorderLayout.SOUTH);
    jMenu2.add(jCheckBoxMenuItem_log2Intensity);
    jMenu2.add(jCheckBoxMenuItem_mean);
    jMenu2.add(jCheckBoxMenuItem_peak);
    // The check box items go into the group only after they are added to the menu. Once grouped,
    // they behave as a single choice.
    localAdjustment.add(jCheckBoxMenuItem_peak);
    localAdjustment.add(jCheckBoxMenuItem_mean);
    jMenu_help.add(jMenuItem_contact);
    this.setTitle("SVN Normalization");
    this.setJMenuBar(jMenuBar1);
    // Fixed initial size and position at the screen origin, with no pack() call.
    this.setBounds(0,0,1240,670);
  }
  
  /**
   * Each of the four Agilent buttons lets the user pick several files, returns on cancel (null),
   * and converts the whole batch in a single static call.
   */
  void jButton_cy5treated_r_cy3control_g_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    
    // The first flag is true on the two cy5-treated buttons, and the second flag is true on the
    // two with-bkg buttons.
    AgilentDataConversion.agilentFileConversion(files,true,false);
  }
  
  void jButton_cy3treated_g_cy5control_r_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    
    AgilentDataConversion.agilentFileConversion(files,false,false);
  }
  
  void jButton_cy5_with_bkg_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    
    AgilentDataConversion.agilentFileConversion(files,true,true);
  }
  
  void jButton_cy3_with_bkg_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    
    AgilentDataConversion.agilentFileConversion(files,false,true);
  }
  
  /**
   * Only stores the choice; a cancelled pick leaves the earlier file in place because of the early
   * return.
   */
  void jButton_probeName_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file==null) return;
    
    probeNameFile=file;
  }
  
  void jButton_pm_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file==null) return;
    
    PM_file=file;
  }
  
  void jButton_mm_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file==null) return;
    
    MM_file=file;
  }
  
  /**
   * Merges the stored probe-name, PM and MM files into a file chosen in a save dialog. A new
   * converter is made for each click, so no converter state carries over between exports.
   */
  void jButton_exportMergedFile_actionPerformed(ActionEvent e) {
    // The guard requires only the probe-name and PM files, so MM_file is passed on as it stands,
    // possibly null.
    if (probeNameFile==null || PM_file==null) return;
    File output_file=FileIO.saveSingleFile();
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.probeNames_PM_MM_merge(probeNameFile,PM_file,MM_file,output_file);
  }
  
  /**
   * The four Affy log/sum handlers share one pattern: they return unless a merged file was loaded,
   * then create a fresh converter and pass it only that file.
   */
  void jButton_log_sum_pm_actionPerformed(ActionEvent e) {
    if (probeName_pm_mm_file==null) return;
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.log_sum_pm(probeName_pm_mm_file);
  }
  
  void jButton_sum_log_pm_actionPerformed(ActionEvent e) {
    if (probeName_pm_mm_file==null) return;
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.sum_log_pm(probeName_pm_mm_file);
  }
  
  void jButton_log_sum_pm_mm_actionPerformed(ActionEvent e) {
    if (probeName_pm_mm_file==null) return;
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.log_sum_pm_mm(probeName_pm_mm_file);
  }
  
  void jButton_sum_log_pm_mm_actionPerformed(ActionEvent e) {
    if (probeName_pm_mm_file==null) return;
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.sum_log_pm_mm(probeName_pm_mm_file);
  }
  
  /**
   * Replaces the merged file used by the four Affy log/sum buttons; cancelling keeps the previous
   * choice.
   */
  void jButton_load_pm_mm_file_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file==null) return;
    
    probeName_pm_mm_file=file;
  }
  
  /**
   * Reference data is loaded into the current Affy normalizer only; in two-channel mode, or with
   * nothing loaded, the click does nothing.
   */
  void jButton_loadRefData_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null) affyDataNormalization.loadRefData();
  }
  
  /**
   * Loading background data and subtracting it from all arrays happen as one click, so the
   * subtraction always follows a load.
   */
  void jButton_generateRefData_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.loadBKGData();
      affyDataNormalization.subtractionBackgroundAll();
    }
  }
  
  /**
   * In one-channel mode, the histogram takes the single selected index. In two-channel mode, it
   * takes the first of the selected indices and skips the call when nothing is selected.
   */
  void jButton_histo_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      // getSelectedIndex gives -1 when no array is selected, and that value is passed on as is.
      int selectedArray = jList_arrayName.getSelectedIndex();
      affyDataNormalization.plot_logIntensity_histogram(selectedArray,true,false);
    }else if (twoChannelDataNormalization!=null){
      int[] selectedArray = jList_arrayName.getSelectedIndices();
      if (selectedArray!=null && selectedArray.length>0){
        twoChannelDataNormalization.plot_multi_histogram(selectedArray[0],true,false);
      }
    }
  }
  
  /**
   * Undoes on the one selected array in whichever mode is loaded; an empty selection passes -1.
   */
  void jButton_undo_bkg_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      affyDataNormalization.undo(selectedColum);
    }else if (twoChannelDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      twoChannelDataNormalization.undo(selectedColum);
    }
  }
  
  /**
   * In one-channel mode, the rescale value is computed against the reference data and shown in the
   * field. In two-channel mode, the field's text is the input, and the field is then overwritten
   * with the factor the normalizer reports.
   */
  void jButton_globleRescale_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.rescale_vs_refData();
      jTextField_globalRescaleValue.setText(affyDataNormalization.getGlobalRescaleValue()+"");
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.globel_rescale(jTextField_globalRescaleValue.getText());
      jTextField_globalRescaleValue.setText(twoChannelDataNormalization.getGlobalRescaleFactor()+"");
    }
  }
  
  /**
   * Linear regression is the same regression call given the degree as the text "1", the same form
   * the polynomial-degree field supplies.
   */
  void jButton_affy_linearRegression_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.regression_vs_refData("1");
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.regression_control_vs_treated("1");
    }
  }
  
  /**
   * The two checks are independent ifs rather than an else-if chain. Because loading one mode
   * clears the other, at most one of them runs after a load.
   */
  void jButton_polyRegression_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.regression_vs_refData(jTextField_polyDegree.getText());
    }
    if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.regression_control_vs_treated(jTextField_polyDegree.getText());
    }
  }
  
  /**
   * The boolean is true only when the mean menu item is chosen; otherwise the peak option is in
   * effect.
   */
  void jButton_localAdjustment_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.affyData_localAdjustment_vs_refData(jCheckBoxMenuItem_mean.isSelected());
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.localAdjustment_control_vs_treated(jCheckBoxMenuItem_mean.isSelected());
    }
  }
  
  /**
   * Saves the data of whichever normalizer is loaded; with none loaded the click does nothing.
   */
  void jButton_saveAffyData_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.save_affyData();
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.save_Data();
    }
  }
  
  /**
   * Toggles the x field. If the field already holds the first selected array name, it is cleared;
   * otherwise it takes that name. For example, with "A" in the field and "A" selected, a click
   * clears it; with "B" selected, the field becomes "B".
   */
  void jButton_x1_actionPerformed(ActionEvent e) {
    String currArray=jTextField_x1.getText();
    Object[] selected = jList_arrayName.getSelectedValues();
    // Nothing is selected when the array comes back empty; the field is then left unchanged.
    if (selected==null || selected.length<1 || selected[0]==null) return;
    String nextArray = (String)selected[0];
    if (currArray.equals(nextArray)){
      jTextField_x1.setText("");
      return;
    }
    jTextField_x1.setText(nextArray);
  }
  
  /**
   * Same toggle as the x button, applied to the y1 field.
   */
  void jButton_y1_actionPerformed(ActionEvent e) {
    String currArray=jTextField_y1.getText();
    Object[] selected = jList_arrayName.getSelectedValues();
    if (selected==null || selected.length<1 || selected[0]==null) return;
    String nextArray = (String)selected[0];
    if (currArray.equals(nextArray)){
      jTextField_y1.setText("");
      return;
    }
    jTextField_y1.setText(nextArray);
  }
  /**
   * Same toggle as the x button, applied to the y2 field.
   */
  void jButton_y2_actionPerformed(ActionEvent e) {
    String currArray=jTextField_y2.getText();
    Object[] selected = jList_arrayName.getSelectedValues();
    if (selected==null || selected.length<1 || selected[0]==null) return;
    String nextArray = (String)selected[0];
    if (currArray.equals(nextArray)){
      jTextField_y2.setText("");
      return;
    }
    jTextField_y2.setText(nextArray);
  }
  
  /**
   * Passes the three field texts, which may be empty strings, together with the line and marker
   * flags to the loaded normalizer's scatter plot.
   */
  void jButton_plot_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.plot_scatter(jTextField_x1.getText(),jTextField_y1.getText(),jTextField_y2.getText(),
                                         jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.plot_scatter(jTextField_x1.getText(),jTextField_y1.getText(),jTextField_y2.getText(),
                                                  jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }
  }
  
  /**
   * Only one-channel data has a reference-data scatter; in two-channel mode this button does
   * nothing.
   */
  void jButton_plot_vs_RefData_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.plot_scatter_refData_with_selectedArray(jTextField_x1.getText(),jTextField_y1.getText(),jTextField_y2.getText(),
                                                             jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }
  }
  
  /**
   * In one-channel mode, all selected indices go to one multi-histogram. In two-channel mode,
   * exactly one selection gives that array's histogram, and any other count goes to the
   * control-channel variant, including an empty selection, which sends an empty array.
   */
  void jButton_multiHistogram_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int[] selectedArray = jList_arrayName.getSelectedIndices();
      affyDataNormalization.plot_multi_histogram(selectedArray,jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }else if (twoChannelDataNormalization!=null){
      int[] selectedArray = jList_arrayName.getSelectedIndices();
      if (selectedArray.length==1){
        twoChannelDataNormalization.plot_multi_histogram(selectedArray[0],jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
      }else{
        twoChannelDataNormalization.plot_multi_histogram_controlchannel(selectedArray,jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
      }
    }
  }
  
  /**
   * Sends every selected index, possibly none, to the loaded normalizer's correlation thumbnails.
   */
  void jButton_multiCorrelation_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int[] selectedArray = jList_arrayName.getSelectedIndices();
      affyDataNormalization.arrayCorrelation(selectedArray);
    }else if (twoChannelDataNormalization!=null){
      int[] selectedArray = jList_arrayName.getSelectedIndices();
      twoChannelDataNormalization.arrayCorrelation(selectedArray);
    }
  }
  
  /**
   * Creates a fresh two-channel normalizer from one compiled file, reads it with the current log2
   * setting, fills the array list from it and drops any one-channel normalizer.
   */
  void jButton_loadTwoChannelCompiledData_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file == null) return;
    twoChannelDataNormalization = new TwoChannelDataNormalization(file, dataPlot);
    twoChannelDataNormalization.read_TwoChannelCompiledFile(jCheckBoxMenuItem_log2Intensity.isSelected());
    jList_arrayName.setListData(twoChannelDataNormalization.getArrayName());
    // Clearing the Affy slot here is what makes the shared buttons switch to two-channel
    // behaviour.
    affyDataNormalization=null;
  }
  
  /**
   * Same as the compiled-file load but builds the normalizer from several picked files. This load
   * also pre-fills the saturation field.
   */
  void jButton_loadTwoChannelMultiFiles_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files == null) return;
    twoChannelDataNormalization = new TwoChannelDataNormalization(files,dataPlot);
    twoChannelDataNormalization.read_TwoChannelMultiFiles(jCheckBoxMenuItem_log2Intensity.isSelected());
    jList_arrayName.setListData(twoChannelDataNormalization.getArrayName());
    affyDataNormalization=null;
    // With this text in place, the next background subtraction takes the saturation-removal branch
    // unless the field is cleared.
    jTextField_saturation.setText("15.98");
  }
  
  /**
   * Builds the one-channel normalizer and fills the array list, then clears the two-channel slot
   * so the shared buttons act on this data.
   */
  void jButton_loadAffyIntensityData_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file == null) return;
    affyDataNormalization = new AffyDataNormalization(file,dataPlot);
    affyDataNormalization.read_AffyCompiledFile();
    jList_arrayName.setListData(affyDataNormalization.getArrayName());
    twoChannelDataNormalization=null;
  }
  
  /**
   * Delegates entirely to FileIO; no state of this frame is read or changed.
   */
  void jMenuItem_getFileListName_actionPerformed(ActionEvent e) {
    FileIO.getFileNames();
  }
  
  /**
   * Each picked file is passed to the static converter separately, one call per file in selection
   * order.
   */
  void jMenuItem_saveFilesWithA_probeName_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files == null) return;
    for(int i=0;i<files.length;i++){
      AgilentDataConversion.saveAgilentFileWith_A_probeName(files[i]);
    }
  }
  
  /**
   * Saves the background values from whichever normalizer is loaded; the Affy one is checked
   * first.
   */
  void jMenuItem_saveBKGValue_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.save_bkg_value();
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.save_bkg_value();
    }
  }
  
  /**
   * Only the one-channel normalizer keeps reference data to save.
   */
  void jMenuItem_saveRefFile_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.save_ref_data();
    }
  }
  
  /**
   * Writes log sum PM values per probe name from the stored probe-name and PM files, into a file
   * chosen in a save dialog.
   */
  void jButton_logsumpm_actionPerformed(ActionEvent e) {
    if (probeNameFile==null || PM_file==null) return;
    File output_file=FileIO.saveSingleFile();
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.probeNames_log_sum_pm(probeNameFile,PM_file,output_file);
  }
  
  void jButton_sumlogpm_actionPerformed(ActionEvent e) {
    if (probeNameFile==null || PM_file==null) return;
    File output_file=FileIO.saveSingleFile();
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.probeNames_sum_log_pm(probeNameFile,PM_file,output_file);
  }
  
  void jButton_logsumpmmm_actionPerformed(ActionEvent e) {
    // The PM-MM variants need all three stored files and return silently if any is missing.
    if (probeNameFile==null || PM_file==null || MM_file==null) return;
    File output_file=FileIO.saveSingleFile();
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.probeNames_log_sum_pm_mm(probeNameFile,PM_file,MM_file,output_file);
  }
  
  void jButton_sumlogpmmm_actionPerformed(ActionEvent e) {
    if (probeNameFile==null || PM_file==null || MM_file==null) return;
    File output_file=FileIO.saveSingleFile();
    
    AffyDataConversion affyDataConversion=new AffyDataConversion();
    affyDataConversion.probeNames_sum_log_pm_mm(probeNameFile,PM_file,MM_file,output_file);
  }
  
  /**
   * Reads a tab-separated mapping file into fileNameMapping. Column 0 is the key, and the
   * remaining columns are joined with "_". For example, the row 123.txt, ctrl, rep1 maps "123.txt"
   * to "ctrl_rep1". Each loaded pair is printed to standard output.
   */
  void jButton_fileRenameMapping_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file == null) return;
    fileNameMapping = new Properties();
    // Every row is taken as a mapping, with no header skipped, so a header row simply becomes one
    // more key.
    String[][] rows=FileIO.read_txt(file,"\t");
    for(int i=0;i<rows.length;i++){
      String barcode_key=rows[i][0];
      String value="";
      // A row with only a key maps to an empty value, so the renamed file would be named by its
      // extension alone.
      if (rows[i].length>1){
        for(int j=1;j<rows[i].length;j++){
          if (j==rows[i].length-1){
            value=value+rows[i][j];
          }else{
            value=value+rows[i][j]+"_";
          }
        }
      }
      // A key that appears twice keeps the value from its later row.
      fileNameMapping.setProperty(barcode_key, value);
      System.out.print(barcode_key+" "+value+"\n");
    }
    System.out.println("file rename mapping loaded\n");
  }
  
  /**
   * Copies each picked file to a new name in the same directory, named by looking up its full file
   * name in the loaded mapping. The originals are left in place.
   */
  void jButton_loadRenamedFiles_actionPerformed(ActionEvent e) {
    // Requires the rename mapping to have been loaded first; otherwise it returns before any file
    // dialog opens.
    if (fileNameMapping == null) return;
    File[] files=FileIO.openMultiFiles(true);
    if (files == null) return;
    String extension="";
    for(int i=0;i<files.length;i++){
      String inputFileName=files[i].getName();
      StringTokenizer token1 = new StringTokenizer(inputFileName, ".");
      extension = token1.nextToken();
      // Only the second dot-separated token is kept as the extension, so "123.txt" gives "txt" and
      // "a.b.txt" gives "b"; a name with no dot gets none.
      extension = token1.hasMoreTokens() ? "."+token1.nextToken() : "";
      // The lookup uses the whole file name, extension included, so mapping keys must match names
      // like "123.txt" exactly. Files without a key are reported and skipped.
      String outputFileName=fileNameMapping.getProperty(inputFileName);
      if (outputFileName == null){
        System.out.print(inputFileName+" has no value found"+"\n");
        continue;
      }
      // For example, "123.txt" mapped to "ctrl_rep1" is written as "ctrl_rep1.txt".
      outputFileName=outputFileName+extension;
      System.out.print(inputFileName+" has value "+outputFileName+"\n");
      // FileWriter creates the output, or truncates it if it exists. The copy goes line by line
      // through println, so line endings become the platform separator. An error on one file is
      // printed, and the loop goes on with the next.
      try (FileWriter wrt = new FileWriter(new File(files[i].getParent(), outputFileName));
           FileReader reader = new FileReader(new File(files[i].getPath()))) {
        // The PrintWriter writes straight into wrt, so flushing and closing wrt below completes
        // the output. The try-with-resources then closes both streams again, which has no further
        // effect.
        PrintWriter out = new PrintWriter(wrt);
        BufferedReader readIn = new BufferedReader(reader);
        while (readIn.ready()) out.println(readIn.readLine());
        readIn.close();
        reader.close();
        wrt.flush();
        wrt.close();
      } catch (FileNotFoundException fileNotFound) {
        System.out.println("FileNotFoundException " + fileNotFound.toString());
      } catch (IOException ioError) {
        System.out.println("IOException " + ioError.toString());
      }
      
    }
  }

  /**
   * Loads the reference file used by the reorder step and indexes its first row. The file must
   * hold at least a header row, since row 0 is read unconditionally.
   */
  void jButton_columnReorderMapping_actionPerformed(ActionEvent e) {
    File file=FileIO.openSingleFile();
    if (file == null) return;
    columnInfo = FileIO.read_txt(file, "\t");
    // The index is built from the first row only, while the whole file stays in columnInfo for the
    // output header.
    setColumnIndex(columnInfo[0]);
  }
  
  /**
   * Builds a name-to-position table from the reference header. For example, A,B,C gives A→"0",
   * B→"1", C→"2".
   */
  private void setColumnIndex(String[] columnNames){
    sequenceColumnIndex = new Properties();
    for (int i = 0; i < columnNames.length; i++) {
        // A repeated column name keeps the later position.
        sequenceColumnIndex.setProperty(columnNames[i], i+"");
    }
  }
  /**
   * Returns, for each output slot, the input column to read. The array has as many slots as the
   * input header has columns.
   */
  private int[] getColumnIndex(String[] columnNames){
    int[] index = new int[columnNames.length];
    for (int i = 0; i < columnNames.length; i++) {
      String key=columnNames[i];
      // A name absent from the reference gives null here. Parsing null throws
      // NumberFormatException, which is handled below.
      String value = sequenceColumnIndex.getProperty(key);
      try {
        int num = Integer.parseInt(value);
        // Inverts the lookup: the column named at input position i belongs at reference position
        // num, so output column num is read from input column i. For a reference header A,B,C and
        // a file header C,A,B the index becomes [1,2,0], and a row c,a,b is written as a,b,c. A
        // reference position past the input's columns has no slot and is skipped.
        if (num < index.length) index[num]=i;
      } catch (NumberFormatException ex) {
        // The unmatched column is reported as "value = null" and left out. Any slot that no input
        // column fills keeps Java's default 0, so that output column repeats input column 0.
        Display.display("value = " + value + "\n");
      }
    }
    // The index is computed once per file from that file's header and used for every data row.
    return index;
  }
  
  /**
   * Requires the reorder mapping to have been loaded, since the reorder reads sequenceColumnIndex
   * and columnInfo. Files are processed in the order picked.
   */
  void jButton_loadFiletoReorderColumn_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    for(int i=0;i<files.length;i++){
      reorderColumnData(files[i]);
    }
  }
  
  /**
   * Writes a reordered copy of one tab-separated file. The whole reference file comes first,
   * followed by the input's data rows with their columns permuted by getColumnIndex.
   */
  private void reorderColumnData(File inputFile){
    String[][] readInData = FileIO.read_txt(inputFile, "\t");
    // The input's own first row is taken as its header and is used only for matching names.
    int[] columnIndex = getColumnIndex(readInData[0]);
    FileWriter wrt = null;
    try {
      String fileName=inputFile.getName();
      StringTokenizer token = new StringTokenizer(fileName, ".");
      // The output keeps the text before the first dot and adds "_r.txt". For example,
      // "sample1.gpr" becomes "sample1_r.txt", and "a.b.txt" becomes "a_r.txt". The file is
      // written beside the input.
      fileName=token.nextToken()+"_r.txt";
      wrt = new FileWriter(new File(inputFile.getParent(), fileName));
      PrintWriter out = new PrintWriter(wrt);
      // Every reference row is written, not just its header, so any extra rows in the mapping file
      // appear at the top of each output.
      for(int i=0;i<columnInfo.length;i++) {
        for(int j=0;j<columnInfo[i].length;j++) {
          if (j==columnInfo[i].length-1) out.print(columnInfo[i][j]+"\n");
          else out.print(columnInfo[i][j]+"\t");
        }
      }
      
      // Starts at row 1 so that the input header is replaced by the reference rows written above.
      for(int i=1;i<readInData.length;i++) {
        for(int j=0;j<columnIndex.length;j++) {
          // For example, with index [1,2,0], the input row c,a,b is written as a,b,c. Each output
          // row has as many cells as the input header.
          if (j==columnIndex.length-1) out.print(readInData[i][columnIndex[j]]+"\n");
          else out.print(readInData[i][columnIndex[j]]+"\t");
        }
      }
      wrt.flush();
      wrt.close();
    }catch (IOException ex) {
      Display.display(ex.getMessage()+"\n");
    } finally {
      // A short row ends the copy; the rows written before it are still flushed and the file closed.
      if (wrt != null) try { wrt.close(); } catch (IOException ex) { Display.display(ex.getMessage()+"\n"); }
    }
  }
  
  
  /**
   * Fits a degree-1 regression for the one selected array and plots it; an empty selection passes
   * -1.
   */
  void jButton_linearRegSelected_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      // The degree is passed as text, matching the polynomial button, so linear is the degree-1
      // case of the same method.
      affyDataNormalization.regression_vs_refData_with_plot("1", selectedColum);
    }else if (twoChannelDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      twoChannelDataNormalization.regression_control_vs_treated_with_plot("1", selectedColum);
    }
  }
  
  /**
   * Same as the linear selected-array button but with the degree field's text. The two independent
   * ifs act like the full polynomial handler: only the loaded mode runs.
   */
  void jButton_polyRegSelected_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      affyDataNormalization.regression_vs_refData_with_plot(jTextField_polyDegree.getText(), selectedColum);
    }
    if (twoChannelDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      twoChannelDataNormalization.regression_control_vs_treated_with_plot(jTextField_polyDegree.getText(),selectedColum);
    }
  }
  
  /**
   * Local adjustment with a plot, for one selected array, using the mean-or-peak choice from the
   * Option menu.
   */
  void jButton_localAdj_selected_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      affyDataNormalization.affyData_localAdjustment_vs_refData_with_plot(selectedColum,jCheckBoxMenuItem_mean.isSelected());
    }else if (twoChannelDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      twoChannelDataNormalization.localAdjustment_control_vs_treated_with_plot(selectedColum,jCheckBoxMenuItem_mean.isSelected());
    }
  }
  /**
   * In one-channel mode, subtracts the Red field's background from the selected array. In
   * two-channel mode, it uses both the Red and Green fields and chooses a method by the saturation
   * field.
   */
  void jButton_bkg_saturation_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      affyDataNormalization.bkg_subtraction(selectedColum, jTextField_bkg1.getText());
    }else if (twoChannelDataNormalization!=null){
      int selectedColum = jList_arrayName.getSelectedIndex();
      String satuation=jTextField_saturation.getText();
      // A null, empty or whitespace-only saturation value selects plain subtraction; any other
      // text is passed on unparsed to the saturation-removal method.
      if (satuation==null || satuation.trim().equals("")){
        twoChannelDataNormalization.bkg_subtraction(selectedColum, jTextField_bkg1.getText(), jTextField_bkg2.getText());
      }else{
        twoChannelDataNormalization.bkg_subtraction_satuationData_removal(selectedColum,
                                                                          jTextField_bkg1.getText(), jTextField_bkg2.getText(), satuation);
      }
    }
  }
  
  /**
   * Converts every picked Agilent one-channel file in one static call.
   */
  void jButton_agilentOneChannel_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    AgilentDataConversion.agilentFileOneChannelConversion(files,false);
  }
  
  /**
   * Converts every picked two-channel file in one static call.
   */
  void jButton_BIO_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files==null) return;
    AgilentDataConversion.BioFileTwoChannelConversion(files,false);
  }

  /**
   * These widget fields are declared after the handlers but are initialized before the constructor
   * body runs, so jbInit can use them.
   */
  private JMenu jMenu2 = new JMenu();
  private JCheckBoxMenuItem jCheckBoxMenuItem_log2Intensity = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem jCheckBoxMenuItem_mean = new JCheckBoxMenuItem();
  private JCheckBoxMenuItem jCheckBoxMenuItem_peak = new JCheckBoxMenuItem();
  private JButton jButton_MAplot = new JButton();
  private TitledBorder titledBorder15;
  private JMenu jMenu_help = new JMenu();
  private JMenuItem jMenuItem_contact = new JMenuItem();
  
  /**
   * Column-selection file chosen by its own button and read when files are loaded for selection.
   */
  File selectedColumnFile;
  
  /**
   * The pick is stored directly, so a cancelled dialog replaces any earlier choice with null.
   */
  void jButton_selectedColumn_actionPerformed(ActionEvent e) {
    selectedColumnFile = FileIO.openSingleFile();
  }
  
  /**
   * Refuses to run until a column-selection file is set, printing a hint to standard output
   * instead of opening a dialog.
   */
  void jButton_LoadFiles_getSelectedColumn_actionPerformed(ActionEvent e) {
    if (selectedColumnFile==null){
      System.out.print("Load selected column file first.\n");
      return;
    }
      
    File[] files=FileIO.openMultiFiles(true);
    if (files!=null){
      AgilentDataConversion.get_selectedColumnFiles(selectedColumnFile, files);
    }
  }
  
  /**
   * Combines all picked files into one intensity table through a single static call.
   */
  void jButton_mergeMultiFileToOne_actionPerformed(ActionEvent e) {
    File[] files=FileIO.openMultiFiles(true);
    if (files!=null){
      AgilentDataConversion.mergeMultiFilesToOneIntensityFile(files);
    }
  }
  /**
   * The MA plot uses only the x field's array name. It plots that array against the reference data
   * in one-channel mode, or uses the normalizer's own MA scatter in two-channel mode.
   */
  void jButton_MAplot_actionPerformed(ActionEvent e) {
    if (affyDataNormalization!=null){
      affyDataNormalization.plot_MA_refData_with_selectedArray(jTextField_x1.getText(),
                                                jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }else if (twoChannelDataNormalization!=null){
      twoChannelDataNormalization.plot_MA_scatter(jTextField_x1.getText(),
                                                  jCheckBox_line.isSelected(),jCheckBox_mark.isSelected());
    }
  }
  
  /**
   * Shows the frame from the calling thread. The program then runs until the close confirmation
   * exits the JVM.
   */
  public static void main(String[] args) throws HeadlessException {
    new SVN().setVisible(true);
  }
  
  /**
   * Opens a new contact window on each click.
   */
  void jMenuItem_contact_actionPerformed(ActionEvent e) {
    new Contact().show();
  }

}
