/*
 * Accepts only ContainerComponent items, so a tree using this filter, such as the move dialog's,
 * lists only folders.
 */
package dorvira;

class FolderFilter implements ComponentFilter {
    final ProjectBrowser owner;

    FolderFilter(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(Component2 item) {
        return  item instanceof ContainerComponent;
    }

}
