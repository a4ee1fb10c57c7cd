/*
 * Opens the address in the application's update_page property with the program version attached as
 * a query parameter, passing the owner window's frame to BrowserUtils.openUrl.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ----------------------------------------------------------------------------
//
// Class UpdatePageAction
//
// ----------------------------------------------------------------------------

class UpdatePageAction implements ActionListener
{

  final MainWindow owner;

  UpdatePageAction(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Example: a version string a b is sent as version=a_b; only spaces are replaced, and no other
    // characters are encoded.
    String value = Application.getInstance().getProperty("update_page")
        + "?version=" + Application.getProgramVersion().replace(' ', '_');
    BrowserUtils.openUrl(owner.frame, value);
  }

}
