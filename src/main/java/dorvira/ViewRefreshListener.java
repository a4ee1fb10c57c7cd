/*
 * Refreshes the owner's views whenever data or view changes are reported; reset notifications are
 * ignored.
 */
package dorvira;

class ViewRefreshListener implements ChangeListener2
{
  final MainWindow owner;

  ViewRefreshListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void onDataChanged()
  {
    owner.refreshViews();
  }

  public void onViewChanged()
  {
    owner.refreshViews();
  }

  public void onReset()
  {}
}
