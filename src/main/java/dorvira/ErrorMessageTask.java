/*
 * Prints the message to standard output, then shows it in a modal error dialog over the active
 * frame, titled with the program name.
 */
package dorvira;

import javax.swing.JOptionPane;

class ErrorMessageTask implements Runnable
{

  final String message;

  ErrorMessageTask(String message)
  {
    this.message = message;
  }

  public void run()
  {
    System.out.println(message);

    JOptionPane.showMessageDialog(
        WindowManager.getInstance().getActiveFrame(),
        message,
        Application.getProgramName(),
        JOptionPane.ERROR_MESSAGE,
        R.n);
  }
}
