/*
 * Shows the message in a modal warning dialog over the active frame, titled with the program name;
 * it prints nothing to standard output.
 */
package dorvira;

import javax.swing.JOptionPane;

class WarningMessageTask implements Runnable
{

  final String message;

  WarningMessageTask(String message)
  {
    this.message = message;
  }

  public void run()
  {
    JOptionPane.showMessageDialog(
        WindowManager.getInstance().getActiveFrame(),
        message,
        Application.getProgramName(),
        JOptionPane.WARNING_MESSAGE,
        R.n);
  }
}
