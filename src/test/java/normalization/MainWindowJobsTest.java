/*
 * Drives the SVN main window through Swing: each test opens a fresh window on the event thread,
 * clicks controls found by their text, and answers the JFileChooser dialogs those clicks open from
 * a second thread. The tests then check the window's private fields, read by reflection, and the
 * files written into the temporary folder. click ties these together by starting the answering
 * thread before running doClick on the event thread, so a chooser opened during the click can be
 * answered. Every window is disposed after each test so that later searches for showing dialogs
 * see only the current test's.
 */
package normalization;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of the main window, used as a user does: buttons and menu items clicked, file choosers
 * answered. Needs a display (Xvfb in CI).
 */
public class MainWindowJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Assigned on the event thread in open and used by every click and field read.
   */
  private SVN svn;

  /**
   * invokeAndWait returns only after the window is built and shown, so find sees its components.
   */
  @Before public void open() throws Exception {
    SwingUtilities.invokeAndWait(() -> { svn = new SVN(); svn.setVisible(true); });
  }

  /**
   * Disposes every window, including dialogs or the Contact frame a test left open, so showing
   * cannot find a dialog from an earlier test.
   */
  @After public void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * Depth-first search by exact text; a JMenu's items are not among its ordinary children, hence
   * getMenuComponents. Returns the first match in component order, or null.
   */
  private static AbstractButton find(Container c, String text) {
    Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
    for (Component child : children) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = find((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** The showing dialog holding a component of the given type. */
  private static <T> T showing(Class<T> type) {
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof JDialog) {
        // The list is used as a queue, taking from the front and appending children, so each
        // showing JDialog is searched breadth-first; null means no such component is showing yet,
        // and callers poll until one appears.
        List<Component> stack = new java.util.ArrayList<>(List.of(w));
        while (!stack.isEmpty()) {
          Component c = stack.remove(0);
          if (type.isInstance(c)) return type.cast(c);
          if (c instanceof Container) stack.addAll(List.of(((Container) c).getComponents()));
        }
      }
    return null;
  }

  /** Clicks the control with this text; the file choosers it opens are answered with files, in turn (null cancels). */
  private void click(String text, File... files) throws Exception {
    AbstractButton b = find(svn.getRootPane(), text);
    assertNotNull(text, b);
    // Handles files in order: for each, it spins until a chooser is showing, sets or cancels it on
    // the event thread, then waits until that chooser closes so the next file is not given to the
    // same dialog.
    Thread answer = new Thread(() -> {
      for (File f : files) {
        JFileChooser chooser;
        while ((chooser = showing(JFileChooser.class)) == null) Thread.onSpinWait();
        JFileChooser c = chooser;
        try {
          SwingUtilities.invokeAndWait(() -> {
            if (f == null) { c.cancelSelection(); return; }
            // A multi-selection chooser gets a one-file array, any other the single file.
            if (c.isMultiSelectionEnabled()) c.setSelectedFiles(new File[]{f}); else c.setSelectedFile(f);
            c.approveSelection();
          });
          while (c.isShowing()) Thread.onSpinWait();
        } catch (Exception e) { throw new RuntimeException(e); }
      }
    });
    // Started before the click so that a chooser opened while doClick is still running is
    // answered; join waits at most ten seconds, and the test's own timeout bounds the rest.
    answer.start();
    SwingUtilities.invokeAndWait(b::doClick);
    answer.join(10000);
  }

  /**
   * getDeclaredField looks only at the object's own class, so the field must be declared in SVN
   * itself.
   */
  private Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private File write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    try (PrintWriter out = new PrintWriter(f)) { out.print(text); }
    return f;
  }

  @Test(timeout = 60000)
  public void oneChannelLoadBackgroundReferenceRegressionAndSave() throws Exception {
    StringBuilder table = new StringBuilder("ProbeName\tchipA\tchipB\n"), ref = new StringBuilder("ProbeID\trefData\n");
    // Sixty probes with r from 7 to 12.9: chipA is 2^(1+r), one above the reference in log2; chipB
    // is 2^(r + 0.5 sin i); ref holds r itself.
    for (int i = 0; i < 60; i++) {
      double r = 7 + i * 0.1;
      table.append("p" + i + "\t" + Math.pow(2, 1 + r) + "\t" + Math.pow(2, r + 0.5 * Math.sin(i)) + "\n");
      ref.append("p" + i + "\t" + r + "\n");
    }
    File data = write("chips.txt", table.toString());
    click("Load OneChannel Intensity Data", data);
    // The loaded array names appear in the window's list in the file's column order.
    JList list = (JList) field(svn, "jList_arrayName");
    assertEquals("chipA", list.getModel().getElementAt(0));
    assertEquals("chipB", list.getModel().getElementAt(1));
    AffyDataNormalization affy = (AffyDataNormalization) field(svn, "affyDataNormalization");
    // Probe 1 has r = 7.1, so chipA's raw 2^8.1 loads as 8.1; data is indexed [array][probe].
    assertEquals(8, affy.data[0][1] - 0.1, 1e-4);                // log2 of 2^(1+7.1)

    // chipA's background 7 is taken as log2, so 2^7 = 128 is subtracted from the raw 2^8.1 before
    // the log is taken again, as the next check computes.
    click("Load BKG Data", write("bkg.txt", "ArrayName\tbkg_values\nchipA\t7\nchipB\t0\n"));
    assertEquals(Math.log(Math.pow(2, 8.1) - 128) / Math.log(2), affy.data[0][1], 1e-4);

    click("Load Ref Data", write("ref.txt", ref.toString()));
    // chipA was ref + 1; after the regression against the loaded reference its fit on ref must
    // have intercept near 0 and slope near 1.
    click("Linear regression");
    float[] fit = SVNormalization.linearRegression(affy.refData, affy.data[0], null, null);
    assertEquals(0, fit[0], 0.1);
    assertEquals(1, fit[1], 0.01);

    File saved = new File(tmp.getRoot(), "saved.txt");
    // One chooser answer; the table keeps its header plus 60 rows, chipB at field 2 equals the
    // stored value exactly, and the reference and subtracted backgrounds are written beside it.
    click("Save Data - 5", saved);
    List<String> rows = Files.readAllLines(saved.toPath());
    assertEquals("ProbeName\tchipA\tchipB", rows.get(0));
    assertEquals(61, rows.size());
    assertEquals(affy.data[1][0], Float.parseFloat(rows.get(1).split("\t")[2]), 0);
    assertTrue(new File(tmp.getRoot(), "ref_data.txt").exists());
    assertTrue(Files.readString(new File(tmp.getRoot(), "substractd_bkg_values.txt").toPath()).contains("chipA\t7.0"));
  }

  @Test(timeout = 60000)
  public void renameAndReorderFilesByMapping() throws Exception {
    File hyb = write("hyb1.txt", "x\n");
    // The mapping row renames hyb1.txt to its other two fields joined by an underscore, and
    // liver_day2.txt must hold hyb1's text.
    click("Rename Mapping", write("map.txt", "hyb1.txt\tliver\tday2\n"));
    click("Load Files to Rename", hyb);
    assertEquals("x", Files.readString(new File(tmp.getRoot(), "liver_day2.txt").toPath()).trim());

    click("Reorder Mapping", (File) null);                      // cancelled: nothing to read
    // The reference header sets the order ProbeName, Treated, Control; the loaded file's columns
    // are put into that order by name and written as in1_r.txt.
    click("Reorder Mapping", write("order.txt", "ProbeName\tTreated\tControl\n"));
    click("Load Files to Reorder", write("in1.txt", "Control\tProbeName\tTreated\n1.5\tA_1\t2.5\n"));
    assertEquals(List.of("ProbeName\tTreated\tControl", "A_1\t2.5\t1.5"),
        Files.readAllLines(new File(tmp.getRoot(), "in1_r.txt").toPath()));
    // a reference header longer than the file's: Control's position 3 lies past the file's columns
    click("Reorder Mapping", write("order2.txt", "Extra\tProbeName\tTreated\tControl\n"));
    click("Load Files to Reorder", write("in2.txt", "Control\tProbeName\tTreated\n1.5\tA_1\t2.5\n"));
    List<String> rows = Files.readAllLines(new File(tmp.getRoot(), "in2_r.txt").toPath());
    assertEquals("Extra\tProbeName\tTreated\tControl", rows.get(0));
    // Only fields 1 and 2 are checked: A_1 and 2.5 land at the positions of ProbeName and Treated
    // in the reference header.
    assertEquals(List.of("A_1", "2.5"), List.of(rows.get(1).split("\t")).subList(1, 3));
  }

  @Test(timeout = 60000)
  public void closeAsksBeforeExitAndContactOpens() throws Exception {
    // Polls off the event thread for the confirmation pane, checks its message, and presses No
    // through invokeLater so the click runs on the event thread.
    Thread no = new Thread(() -> {
      javax.swing.JOptionPane pane;
      while ((pane = showing(javax.swing.JOptionPane.class)) == null) Thread.onSpinWait();
      assertEquals("Really Exit?", pane.getMessage());
      AbstractButton b = find(pane, "No");
      SwingUtilities.invokeLater(b::doClick);
    });
    no.start();
    click("Close");
    no.join(10000);
    // The answering thread finished and the main window is still displayable, so answering No kept
    // it open.
    assertFalse(no.isAlive());
    assertTrue(svn.isDisplayable());

    // Any showing JFrame titled Contact satisfies the check.
    click("Contact");
    boolean shown = false;
    for (Window w : Window.getWindows())
      shown |= w.isShowing() && w instanceof JFrame && "Contact".equals(((JFrame) w).getTitle());
    assertTrue(shown);
  }
}
