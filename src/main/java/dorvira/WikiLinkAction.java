/*
 * Passes the URL held in the application's wiki_page property to BrowserUtils.openUrl, along with
 * the owner window's frame, whenever the action fires.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ----------------------------------------------------------------------------
//
// Class WikiLinkAction
//
// ----------------------------------------------------------------------------

class WikiLinkAction implements ActionListener
{

  /**
   * Window whose frame goes to openUrl along with the URL.
   */
  final MainWindow owner;

  WikiLinkAction(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    BrowserUtils.openUrl(owner.frame,
        Application.getInstance().getProperty("wiki_page"));
  }

}
