/*
 * Rebuilds the help menu from scratch each time it opens, choosing items from the licence state.
 * About and help always come first. The key-entry and buy items appear for unregistered copies or
 * for licences that expire within fifteen days. Upgrade appears only for registered copies, and
 * the update item only when BrowserUtils reports no desktop support.
 */
package dorvira;

import java.time.LocalDate;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

//============================================================================

class HelpMenuListener implements MenuListener
{

  final MainWindow owner;

  HelpMenuListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void menuSelected(MenuEvent e)
  {
    // The shared items are added again on every opening, so the menu must be emptied first or they
    // would pile up.
    owner.helpMenu.removeAll();
    owner.helpMenu.add(owner.aboutItem);
    owner.helpMenu.add(owner.helpItem);
    owner.helpMenu.addSeparator();

    boolean expiringSoon = false;
    // Perpetual and unregistered licences skip the date check; unregistered ones still get the key
    // items through the next condition.
    if(!Application.getInstance().getLicenseStore().isUnregistered()
        && !Application.getInstance().getLicenseStore().isPerpetual())
    {
      LocalDate d = LocalDate.ofEpochDay(Application.getInstance()
          .getLicenseStore().getExpirationDay());
      // Example: with expiry 10 days ahead, today plus 15 is after it, so the key items show; at
      // exactly 15 days isAfter is false and they stay hidden.
      expiringSoon = LocalDate.now().plusDays(15).isAfter(d);
    }
    if(Application.getInstance().getLicenseStore().isUnregistered() || expiringSoon)
    {
      JMenuItem enterKeyItem = new JMenuItem("Enter License Key");
      // A new item and listener are built on every opening; the listener keeps this object so it
      // can reach the owner's frame.
      enterKeyItem.addActionListener(new LicenseKeyActionListener(
          this));
      owner.helpMenu.add(enterKeyItem);
      owner.helpMenu.add(owner.buyOnlineItem);
      owner.buyOnlineItem.setText("Buy " + Application.getProgramName() + " Online " + "\u00bb");
      owner.helpMenu.addSeparator();
    }
    owner.helpMenu.add(owner.featuresItem);
    owner.helpMenu.add(owner.wikiItem);
    if(!Application.getInstance().getLicenseStore().isUnregistered())
    {
      owner.helpMenu.addSeparator();
      owner.helpMenu.add(owner.upgradeItem);
    }
    if(!BrowserUtils.isDesktopSupported())
    {
      owner.helpMenu.addSeparator();
      owner.helpMenu.add(owner.updateItem);
    }
  }

  public void menuDeselected(MenuEvent e)
  {}

  public void menuCanceled(MenuEvent e)
  {}
}
