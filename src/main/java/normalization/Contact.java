package normalization;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Help > Contact: a small window naming the program.
 */
public class Contact extends JFrame {

  public Contact() {
    setTitle("Contact");
    getContentPane().add(new JLabel("SVN Normalization", SwingConstants.CENTER));
    setBounds(100, 100, 300, 120);
  }
}
