package dorvira;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel with the project tree on the left and the editor desktop on the right. It also listens to
 * the workspace so it can close windows whose components were removed.
 */
public class ProjectBrowser extends JPanel implements WorkspaceListener
{

    Environment workspace;
    ProjectTree  tree;

    // When set, the tree's viewport keeps its horizontal scroll position.
    boolean scrollLocked = false;

    /**
     * Set each time a context menu is shown. It holds the item the menu was built for, which is
     * the root folder when the click hit blank space.
     */
    Component2 popupTarget = null;

    private EditorDesktop desktop;
    private JSplitPane splitPane;
    /**
     * Properties windows added through registerWindow. closeWindowsFor removes entries from it,
     * and closeAllWindows empties it.
     */
    ArrayList openWindows = new java.util.ArrayList();

    private JPopupMenu popupMenu;
    private JMenuItem openMenuItem = new JMenuItem("Open");
    private JMenuItem newFolderMenuItem = new JMenuItem("New Folder");
    private JMenuItem newFigureMenuItem = new JMenuItem("New Figure");
    private JMenuItem newTableMenuItem = new JMenuItem("New Table");
    private JMenuItem importMenuItem = new JMenuItem("Import Text Table...");
    private JMenuItem moveMenuItem = new JMenuItem("Move to Folder...");
    private JMenuItem cutMenuItem = new JMenuItem("Cut");
    private JMenuItem copyMenuItem = new JMenuItem("Copy");
    private JMenuItem pasteMenuItem = new JMenuItem("Paste");
    private JMenuItem deleteMenuItem = new JMenuItem("Delete");
    private JMenuItem renameMenuItem = new JMenuItem("Rename");
    private JMenu usedInMenu = new JMenu("Used in");
    private JMenuItem noneMenuItem = new JMenuItem("None");
    private JMenuItem duplicateMenuItem = new JMenuItem("Create a Copy");
    private JMenuItem propertiesMenuItem = new JMenuItem("Properties");
    private JMenuItem exportMenuItem = new JMenuItem("Export...");
    private JMenuItem expandAllMenuItem = new JMenuItem("Expand All");
    private JMenuItem collapseAllMenuItem = new JMenuItem("Collapse All");

    private ArrayList selectionListeners = new ArrayList();
    /**
     * While true, notifySelection does nothing. Releasing it through setSyncSuppressed replays the
     * current selection.
     */
    private boolean syncSuppressed = false;

    /**
     *  Main constructor.
     */
    public ProjectBrowser(Environment workspace)
    {
        this.workspace = workspace;

        setLayout(new BorderLayout());

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Uses the application setting "continuous_layout", and defaults to false when it is not
        // set.
        splitPane.setContinuousLayout(Application.getPreferences().getBoolean("continuous_layout", false));

        splitPane.setOneTouchExpandable(true);

        // The outline viewer goes on the left
        tree = new ProjectTree(this.workspace);
        JScrollPane scrollPane = new JScrollPane();
        // Swap in a viewport that stays anchored at its x-position
        // when the left panel is scroll-locked.
        scrollPane.setViewport(new PinnedViewport(this));
        // The viewport must be replaced before the view is set. In the other order the tree would
        // sit in the old viewport that setViewport throws away.
        scrollPane.setViewportView(tree);
        scrollPane.setPreferredSize(new Dimension(200, 300));
        splitPane.setLeftComponent(scrollPane);

        // the editor desktop goes on the right
        desktop = new EditorDesktop();

        // make the multi-doc desktop area the right side of the split pane
        splitPane.setRightComponent(desktop);

        // initial width of the tree pane
        splitPane.setDividerLocation(200);

        // Put everything in a container
        add(splitPane, BorderLayout.CENTER);


        // Set up all listeners
        renameMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Edits the lead selection path. The Rename item is offered only for a single
                // selection.
                tree.startEditingAtPath(tree.getSelectionModel().getSelectionPath());
            }
        });
        newFolderMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The new folder goes into the folder holding the selection, or into the root when
                // nothing is selected.
                promptNewFolder(getSelectedFolder());
            }
        });
        newFigureMenuItem.setIcon(R.FIGURE_ICON);
        newFigureMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                    createFigureInSelected();
            }
        });
        newTableMenuItem.setIcon(R.TABLE_ICON);
        newTableMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                    createTableInSelected();
            }
        });
        importMenuItem.setIcon(R.IMPORT_ICON);
        importMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CopyContext.importTextTable();
            }
        });
        moveMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ProjectBrowser.this.showMoveDialog();
            }
        });
        openMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openSelected();
            }
        });

        propertiesMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Opens the properties of the owner item of the first selected component. A null
                // or empty selection does nothing.
                List selection = tree.getSelectedComponents();
                if (selection != null && selection.size() > 0)
                    openWindowFor(((Component2) selection.get(0)).getOwnerItem());
            }
        });

        // Here's where keyboard shortcuts can be added for the classes that appear in popups
        int modMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // Uses the platform's menu shortcut modifier, which is Ctrl on most systems and Command on
        // macOS.
        cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, modMask));
        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, modMask));
        pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, modMask));

        importMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, modMask));
        newTableMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, modMask));
        exportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, modMask));
        // Delete takes no modifier key.
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        // The command strings are the names of TransferHandler's own cut, copy and paste actions.
        // All three items share one TransferActionListener.
        cutMenuItem.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        copyMenuItem.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        pasteMenuItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));

        cutMenuItem.addActionListener(TransferActionListener.getInstance());
        copyMenuItem.addActionListener(TransferActionListener.getInstance());
        pasteMenuItem.addActionListener(TransferActionListener.getInstance());

        deleteMenuItem.addActionListener(new DeleteListener(this));

        exportMenuItem.setIcon(R.EXPORT_ICON);
        exportMenuItem.addActionListener(new ExportListener(this));


        duplicateMenuItem.addActionListener(new DuplicateListener(this));
        expandAllMenuItem.addActionListener(new ExpandAllListener(this));
        collapseAllMenuItem.addActionListener(new CollapseAllListener(this));

        renameMenuItem.setAccelerator(KeyStroke.getKeyStroke("F2"));

        // Placeholder under "Used in" when the item has no users. It is disabled so it cannot be
        // chosen.
        noneMenuItem.setEnabled(false);

        tree.addMouseListener(new TreeMouseListener(this));
        tree.addKeyListener(new TreeKeyListener(this));

        // ProjectBrowsers register themselves as listeners, in case they need to
        // close windows that correspond to deleted components.
        this.workspace.getRootFolder().addWorkspaceListener(this);
    }

    /**
     *  Pops up the context menu. In most cases, the user has taken an action
     *  on an object in the tree, so the context menu gets built for that object.
     *  If the user right-clicks on blank space, the context menu for the
     *  root folder is popped up instead.
     */
    void showContextMenu(MouseEvent e)
    {
        // This is called on press, release and click, because platforms report the popup trigger
        // on different events. Consumed events are ignored.
        if (!e.isPopupTrigger() || e.isConsumed())
                return;

        // IF item clicked on is not within current selection,
        // drop selection & select this item. Then, prepare menu
        // accordingly.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A right-click on an unselected item replaces the selection. A right-click on an already
        // selected item keeps a multi-selection as it is.
        if ((path != null) && (!tree.isPathSelected(path)))
                tree.setSelectionPath(path);

        // Figure out the type of the thing we want a popup for.
        // This might be the item the user clicked on, or might
        // be the root folder if we're clicking in whitespace
        List selection = tree.getSelectedComponents();
        Component2 selectedItem = null;
        if (selection.size() > 0)
        {
            selectedItem = (Component2) selection.get(0);
        }
        else
        {
            selectedItem = workspace.getRootFolder();
        }

        // A click outside every item overrides the selection with a one-element list holding the
        // root, even if tree items are still selected.
        if (tree.getItemAt(e.getPoint()) == null)
        {
            selectedItem = workspace.getRootFolder();
            selection = Collections.singletonList( selectedItem );
        }

        // The menu is rebuilt every time from the shared menu items. Adding an item moves it out
        // of any earlier popup, because a Swing component has only one parent.
        popupMenu = new JPopupMenu();
        popupMenu.setInvoker(tree);

        // Now we know the type, so we can construct a menu for it
        boolean isRootSelected = selectedItem instanceof RootFolder;
        boolean isSingleSelection = (selection.size() == 1);

        // Things that can be Opened or displayed in a window

        if ((selectedItem instanceof Table) ||
             (selectedItem instanceof Figure) ||
             (selectedItem instanceof FitPlot))
        {
        	popupMenu.add(openMenuItem);
        	popupMenu.addSeparator();
        }

        popupMenu.add(newFolderMenuItem);
        popupMenu.add(newTableMenuItem);
        popupMenu.add(newFigureMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(importMenuItem);
        popupMenu.addSeparator();

        if ((selectedItem instanceof Table) ||
                (selectedItem instanceof Figure) ||
                (selectedItem instanceof FitPlot))
        {
        	popupMenu.add(exportMenuItem);
        	popupMenu.addSeparator();
        }

        // No cut if root is selected
        if (!isRootSelected)
        {
        	popupMenu.add(cutMenuItem);
        }
        popupMenu.add(copyMenuItem);
        popupMenu.add(pasteMenuItem);
        popupMenu.addSeparator();

        popupMenu.add(duplicateMenuItem);
        popupMenu.addSeparator();

        // No used in, move, or delete if root is selected
        if (!isRootSelected)
        {
            if (isSingleSelection)
            {
            	// usedInMenu is reused between popups, so it is emptied before being filled again.
            	usedInMenu.removeAll();
                if (!selectedItem.getUsers().isEmpty())
                {
                    populateUsedInMenu(usedInMenu, selectedItem, popupMenu);
                }
                else
                {
                	usedInMenu.add(noneMenuItem);
                }
                popupMenu.add(usedInMenu);
                popupMenu.addSeparator();
            }
            popupMenu.add(moveMenuItem);
            popupMenu.add(deleteMenuItem);
            if (isSingleSelection)
            {
                // rename only if there is a single selection
            	popupMenu.add(renameMenuItem);
            }
            if (isSingleSelection)
            {
                if ((selectedItem instanceof FitPlot) ||
                        (selectedItem instanceof Figure))
                {
                	popupMenu.addSeparator();
                	popupMenu.add(propertiesMenuItem);
                }
            }
        }
        else
        {
            // expand/collapse whole tree
        	popupMenu.add(expandAllMenuItem);
        	popupMenu.add(collapseAllMenuItem);
        }

        popupMenu.setLocation(tree.getLocationOnScreen().x + e.getPoint().x, tree.getLocationOnScreen().y + e.getPoint().y);

        // Remember the item the menu was built for, then pop up the menu.
        popupTarget = selectedItem;
        // popupTarget is set before the menu becomes visible, so menu actions can read it.
        popupMenu.setVisible(true);
    }

    /**
     *  Opens the first selected item of the tree.
     */
    void openSelected()
    {
        // Sync is suppressed while the editor opens, so selection events from the new frame do not
        // drive the tree. Afterwards one notification is sent for the editor of this item, if
        // there is one.
        Component2 item = tree.getSelectedComponent();
        if (item != null) {
            syncSuppressed = true;
            openItem(item);
            syncSuppressed = false;
            Fitter w = findWindowFor(item);
            if (w != null) notifySelection(w);
        }
    }

    public void setDesktopEnabled(boolean b)
    {
    	desktop.setEditorsEnabled(b);
    }

    /**
     *  Fills a menu with the components that use the given component,
     *  with the users of each user as submenus.
     */
    public synchronized void populateUsedInMenu(JMenuItem menu, Component2 item, JPopupMenu popup)
    {
        // A fresh set is used for each menu. Each component then gets a submenu of its users at
        // most once in the whole menu tree, which stops reference cycles.
        addUsedInItems(menu, item, popup, 0, new HashSet());
    }

    /**
     * Fills menu with the users of link. depth counts the nesting level, and expanded is shared
     * across all levels of one menu.
     */
    private synchronized void addUsedInItems(JMenuItem menu, ComponentLink link, JPopupMenu popup, int depth, Set expanded)
    {
        // Upper bound on how deeply submenus recurse.
        int maxDepth = 32;
        // Removes duplicates within this one menu level, after references have been resolved and
        // curve links mapped to their owner.
        Set added = new HashSet();
        menu.removeAll();
        for (ComponentLink user : (List<ComponentLink>) link.getUsers())
        {
            // Show the referenced component instead of the reference itself
            if (user instanceof NodeProxy)
            {
                // A reference is listed as its target. A null target is skipped by the check
                // below.
                user = user.resolve();
            }
            if (user instanceof CurveEvent)
            {
                CurveEvent itemLink = (CurveEvent) user;
                // Links owned by a FitPlot are listed as that component.
                if (itemLink.getOwnerItem() instanceof FitPlot)
                {
                    user = itemLink.getOwnerItem();
                }
            }
            // Skips nulls, entries already listed, and users that DeletionPlanner.hasAncestorIn
            // places within link itself.
            if (user != null && !added.contains(user) && !DeletionPlanner.hasAncestorIn((ModelNode) user, Collections.singletonList(link)))
            {
                added.add(user);
                JMenuItem userItem;
                // Each component gets a submenu with its own users only once
                if (!expanded.contains(user) && !user.getUsers().isEmpty())
                {
                    expanded.add(user);
                    userItem = new JMenu(user.getName());
                    if (depth <= maxDepth)
                    {
                        addUsedInItems(userItem, user, popup, depth + 1, expanded);
                    }
                }
                else
                {
                    userItem = new JMenuItem(user.getName());
                }
                userItem.setIcon(ProjectTree.iconFor(user));
                if (user instanceof Table)
                {
                    userItem.setToolTipText("Click to open Table '" + user.getName() + "'");
                }
                else if (user instanceof Column)
                {
                    userItem.setText(DataLabels.getAxisLabel((Column) user));
                    userItem.setToolTipText("Click to open Table '" + ((Column) user).getContainer().getName() + "'");
                }
                else if (user instanceof FitPlot)
                {
                    userItem.setToolTipText("Click to open Fit Plot '" + user.getName() + "'");
                }
                else if (user instanceof Figure)
                {
                    userItem.setToolTipText("Click to open Figure '" + user.getName() + "'");
                }
                else if (user instanceof CurveEvent)
                {
                    String label = ((CurveEvent) user).getLabel().toString();
                    String text;
                    // An empty curve label falls back to "Curve", giving for example "Curve in
                    // 'Figure 1'" instead of "'Fit A' in 'Figure 1'".
                    if (label.length() > 0)
                    {
                        text = "'" + label + "'";
                    }
                    else
                    {
                        text = "Curve";
                    }
                    String figureName = ((CurveEvent) user).getPlot().getName();
                    userItem.setText(text + " in '" + figureName + "'");
                    userItem.setToolTipText("Click to open Figure '" + figureName + "'");
                }
                else if (user instanceof ArrowLine)
                {
                    if ("text".equals(((ArrowLine) user).getType()))
                    {
                        // Long texts are shortened to their start and end
                        String text = ((ArrowLine) user).getProperty("text");
                        // Texts over 50 characters keep their first 40 and last 10 characters. For
                        // example, a 120-character text becomes a 55-character label.
                        if (text.length() > 50)
                        {
                            text = text.substring(0, 40) + " ... " + text.substring(text.length() - 10, text.length());
                        }
                        userItem.setText(text);
                        // Switches to a monospaced font but keeps the item's current font size.
                        userItem.setFont(new Font("Monospaced", Font.PLAIN, userItem.getFont().getSize()));
                    }
                }
                else
                {
                    // Other types are shown by class name and hash code, with a generic icon.
                    userItem.setText(user.getClass().getSimpleName() + "@" + user.hashCode());
                    userItem.setIcon(R.ITEM_ICON);
                }
                // The hand cursor marks the clickable entries. Text items do not get it.
                if (!(user instanceof ArrowLine))
                {
                    userItem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                // The listener opens the user on a single left press and hides the whole popup.
                userItem.addMouseListener(new PopupItemListener(this, user, popup));
                menu.add(userItem);
            }
        }
    }

    /**
     * Returns the parent folder of the current selection.
     * If no item is selected, this will return the root folder.
     */
    public ContainerComponent getSelectedFolder()
    {
        return getFolderOf(tree.getSelectedComponent());
    }

    /**
     * Returns the owner item if that is a container, and otherwise the owner's parent folder. A
     * null component maps to the root folder.
     */
    public ContainerComponent getFolderOf(Component2 c)
    {
    	ContainerComponent match = null;
        if (c != null)
        {
            Item parent = c.getOwnerItem();
            if (parent instanceof ContainerComponent)
                match = (ContainerComponent) parent;
            else
                match = (ContainerComponent) parent.getContainer();
        }
        else
            match = workspace.getRootFolder();
        return match;
    }

    public void createFolderInSelected()
    {
        ContainerComponent parent = getSelectedFolder();
        addFolder(parent);
    }

    public void addFolder(ContainerComponent parent)
    {
        ContainerComponent newFolder = createFolder(parent);
        tree.revealNewComponent(newFolder);
    }

    /**
     * Creates an empty folder named uniquely within parent and inserts it into parent through
     * ColumnCommand.
     */
    public ContainerComponent createFolder(ContainerComponent parent)
    {
        ContainerComponent newFolder = new ContainerComponent();
        newFolder.setName(parent.createUniqueName(newFolder));
        new ColumnCommand(parent, newFolder).execute();
        return newFolder;
    }

    public void createFigureInSelected()
    {
        ContainerComponent folder = getSelectedFolder();
        createFigure(folder);
    }

    public void createFigure(ContainerComponent folder)
    {
        Figure figure = new Figure();
        // The name is made unique within the target folder before the figure is inserted. The new
        // figure is then opened in an editor.
        figure.setName(folder.createUniqueName(figure));
        new ColumnCommand(folder, figure).execute();
        openItem(figure);
    }

    public void createTableInSelected()
    {
        ContainerComponent folder = getSelectedFolder();
        createTable(folder);
    }

    public void createTable(ContainerComponent folder)
    {
        Table table = new Table(2, 30);
        // The name is made unique within the target folder before the table is inserted. The new
        // table is then opened in an editor.
        table.setName(folder.createUniqueName(table));
        new ColumnCommand(folder,table).execute();
        openItem(table);
    }

    public void promptNewFolder(ContainerComponent folder)
    {
        // The root folder is passed on as null.
        if (!(folder instanceof RootFolder))
        {
            MainFrame.promptNewFolder(workspace, folder, false);
        }
        else
        {
            MainFrame.promptNewFolder(workspace, null, false);
        }
    }

    void showMoveDialog()
    {
        List selection = tree.getSelectedItems();

        // With nothing selected, no dialog is shown.
        if (selection.isEmpty()) return;

        // A separate tree that shows folders only
        ProjectTree moveTree = new ProjectTree( workspace, 0 );
        moveTree.setDragEnabled(false);
        // The destination tree lists folders only and allows one selection, so there is exactly
        // one target.
        moveTree.setFilter(new FolderFilter(this));
        moveTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        Object[] array =
        	new Object[] { new JLabel( "Select the destination Folder:" ), new JScrollPane(moveTree) };

        // Create an array specifying the number of dialog buttons
        // and their text.
        Object[] options =
        {
            "Move", "Cancel"
        };

        // Create the JOptionPane.
        JOptionPane optionPane = new JOptionPane(
                array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                null,
                options,
                options[0]);

        // Make a dialog containing the option pane.
        JDialog dialog = new JDialog( workspace.getFrame(), "Move Items", true );

        dialog.setContentPane( optionPane );
        dialog.pack();

        // Hides the dialog once a button sets the pane's value.
        optionPane.addPropertyChangeListener(new DialogCloseListener(this, dialog, optionPane));

        moveTree.addMouseListener(new MoveTreeMouseListener(this, moveTree, dialog, optionPane, options));

        WindowPositioner.position(dialog);
        // The dialog is modal, so this call blocks until it is hidden. Only the "Move" value leads
        // to a move. Any other value, including a dismissed dialog, moves nothing.
        dialog.setVisible(true);

        // Handle the result.
        if (options[0].equals(optionPane.getValue())) {
            // Move was chosen. Determine destination container
            List folderList = moveTree.getSelectedItems();
            // With no folder chosen, nothing moves. Items are inserted at the folder's own insert
            // position.
            if (folderList.size() > 0) {
                ComponentTransferHandler.moveComponents(
                		selection, (Curve) folderList.get(0),
                		((Component2) folderList.get(0)).getInsertPosition());
            }
        }
    }

    /**
     * Deletes the selected items, leaving out the root folder.
     */
    public boolean deleteSelected()
    {
        // The root folder is filtered out. Returns false when nothing is left to delete or the
        // user cancels.
        List items = tree.getSelectedComponents();
        List cleanList = new ArrayList();
        for (Object item : items) {
            Component2 c = (Component2) item;
            if (!(workspace.getRootFolder().equals(c))) {
                cleanList.add(c);
            }
        }
        if (!cleanList.isEmpty()) {
            return deleteItems(cleanList);
        }
        return false;
    }

    public boolean deleteItems( List items )
    {
        DeletionPlanner planner = new DeletionPlanner( items );
        // The user is asked only when the deletion reports that it needs confirmation. Returns
        // true once the deletion has run.
        if (planner.hasItems()) {
        	// Ask for confirmation
            if (!Confirmation.confirm(workspace, planner)) {
            	// Cancel deletion
            	return false;
            }
        }
        // Delete
        planner.delete();
        return true;
    }

    public void addEditorFrame(Fitter editorWindow)
    {
    	EditorFrame f = new EditorFrame(editorWindow);
     
        f.addInternalFrameListener( new EditorFrameListener(this) );

        // Create a new frame with the given figure in it.
        // Add it to the underlying desktop
        int existingFrames = desktop.getEditorFrames().length;
        
        desktop.addFrame(f);
        
        // If the window has never been opened, its location will be non-existent (yet).
        Point location = (editorWindow.getStoredLocation() != null) ?
        		editorWindow.getStoredLocation() :
        		new Point(15*existingFrames, 25*existingFrames);

		// Pulls the frame back so at least 70 by 30 pixels stay inside the desktop. For example,
		// with a width of 800, x is capped at 730.
		location.x = Math.min(location.x, desktop.getDesktopPane().getWidth() - 70);
		location.y = Math.min(location.y, desktop.getDesktopPane().getHeight() - 30);
		
        editorWindow.setLocation(location);
        f.setLocation(location);
        
        Dimension dim = editorWindow.getStoredSize();
        
        if (dim != null)
        {
        	// A stored size is capped to the desktop size. Without one, the frame keeps its
        	// default size.
        	dim.width = Math.min(dim.width, desktop.getDesktopPane().getWidth());
        	dim.height = Math.min(dim.height, desktop.getDesktopPane().getHeight());
        	editorWindow.setSize( dim );
        	f.setSize( dim );
        }
        
        // setMaximum and setSelected may be vetoed. A veto leaves the frame as it is, already
        // added and placed.
        try {
            f.toFront();
            f.setMaximum(editorWindow.isStoredMaximized());
         
            f.setSelected(true);
            
        } catch (java.beans.PropertyVetoException pve) {
            // intentionally blank
        }
    }

    public PropertiesWindow openWindowFor(Object item)
    {
        // First, check for an open window that already matches up.
        // If found, put it in front and return it.

        // For error data, use the curve component it belongs to if there is one
        if (item instanceof DataSet)
        {
            // Error data opens the dialog of its curve component when it has one.
            FitPlot curve = ((DataSet) item).getLinked();

            if (curve != null)
                item = curve;
        }

        for (Object openWindow : openWindows) {
            PropertiesWindow openWinWrap = (PropertiesWindow) openWindow;

            // A window for the same object is reused only if it belongs to the active window.
            // Otherwise it is closed (its listener then forgets it) and a new one is created below.
            if (openWinWrap.getEditedObject().equals(item))
            {
                if (workspace.getController().getActiveWindow().equals(openWinWrap.getOwner()))
                {
                    // The desired window is already open. Put it in front.
                    openWinWrap.toFront();
                    return openWinWrap;
                }
                else
                {
                    // We're changing owners. Just close it.
                    openWinWrap.setVisible(false);
                    openWinWrap.dispose();
                }
            }
        }

        // If not found, create a new one, register it, and return it.
        if (item instanceof Figure)
        {
            // The first matching type decides which dialog is used.
            return registerWindow(new PlotPropertiesDialog(workspace, (Figure) item));
        }
        else if (item instanceof FitPlot)
        {
            return registerWindow(new CurveComponentDialog(workspace, (FitPlot) item));
        }
        else if (item instanceof ArrowLine)
        {
            return registerWindow(new EditableObjectDialog(workspace, (ArrowLine) item));
        }
        else if (item instanceof PlotItem)
        {
            return registerWindow(new ColorMapDialog(workspace, (PlotItem) item));
        }
        // Other types get no window.
        return null;
    }

    public void closeAllWindows()
    {
        // Each window is hidden and disposed, then the list is cleared.
        for (Object openWindow : openWindows) {
            PropertiesWindow properties = (PropertiesWindow) openWindow;
            properties.setVisible(false);
            properties.dispose();
        }
        openWindows.clear();
    }

    private PropertiesWindow registerWindow(PropertiesWindow newWindow)
    {
        // The listener is attached before the window is shown.
        newWindow.addWindowListener(new PropertiesWindowListener(this, newWindow));
        openWindows.add(newWindow);
        newWindow.setVisible(true);
        newWindow.toFront();
        return newWindow;
    }

    public void openItem(Component2 item)
    {
        openItemCascaded(item, true);
    }

    public void openItemCascaded(Component2 item, boolean focus)
    {
        // The window gets a random offset of 0 to 49 pixels in x and 0 to 39 in y.
        openItemAt(item, new Point((int) (Math.random() * 50), (int) (Math.random() * 40)), null, focus);
    }

    public void openItemAt(Component2 item, Point location, Dimension dimension)
    {
    	this.openItemAt(item, location, dimension, true);
    }
    
    /**
     * An open window for the item's owner is brought to the front instead of opening a second one.
     * Folders are only selected in the tree. The editor type follows the owner item, and other
     * types open nothing.
     */
    public void openItemAt(Component2 item, Point location, Dimension dimension, boolean focus)
    {
    	if (focusExistingWindow(item, focus))
    	{
    		return;
    	}
    	else if (item instanceof ContainerComponent)
    	{
    		tree.selectComponent(item);
    		return;
    	}
    	
    	// We must add a new window for this component
    	Fitter ewin = null;
    	Item ownerItem = item.getOwnerItem();

    	if (ownerItem instanceof Table)
    	{
    		ewin = new DataLabels(workspace, (Table)ownerItem);

    	}
    	else if (ownerItem instanceof FitPlot)
    	{
    		ewin = new XYPlotView(workspace, (FitPlot)ownerItem);
    	}
    	else if (ownerItem instanceof Figure)
    	{
    		ewin = new FigureView(workspace, (Figure)ownerItem);
    	}

    	if (ewin != null)
    	{
    		// A null location or size leaves the window's stored values in place.
    		if (location != null)
    		{
    			ewin.setStoredLocation(location);
    		}

    		if (dimension != null)
    		{
    			ewin.setStoredSize( dimension );
    		}

    		addEditorFrame( ewin );
    		
    		// The component is shown only after the frame is on the desktop.
    		ewin.showComponent( item );
    	}
    }

	/**
	 * Matches on the owner item, so an item inside an already open figure reuses that figure's
	 * window. Returns true when a window was found.
	 */
	private boolean focusExistingWindow(Component2 item, boolean focus) {
		boolean focusApplied = false;
		Item ownerItem = item.getOwnerItem();

	    JInternalFrame[] frames = desktop.getEditorFrames();
	    for (JInternalFrame frame : frames)
	    {
	    	if (!(frame instanceof EditorFrame))
	    	{
	    		// JInternalFrames not being the application's windows should be ignored
	    		continue;
	    	}

	    	EditorFrame iframeWrapper = (EditorFrame) frame;
	        Fitter ewin = iframeWrapper.getEditor();
	        if (ewin != null)
	        {
	        	if (ewin.getCurve().equals(ownerItem))
	        	{
	        		// The item's window is already open. Put it in front
	        		try
	        		{
	        			// A minimized frame is restored before it is brought to the front.
	        			if (iframeWrapper.isIcon())
	        			{
	        				iframeWrapper.setIcon(false);
	        			}
	        			
	        			iframeWrapper.toFront();
	        			// When focus is false, the keyboard focus move is deferred.
	        			iframeWrapper.setFocusDeferred(!focus);
	        			iframeWrapper.setSelected(true);
	        			ewin.showComponent(item);
	        		}
	        		catch(PropertyVetoException pve)
	        		{
	        			// Intentionally blank
	        		}

	        		// Counts as handled even when selection was vetoed.
	        		focusApplied = true;
	        		break;
	        	}
	        }
	    }
		return focusApplied;
	}

    public void closeWindowsFor(Collection items)
    {
        // Collect the items together with everything below them
        HashSet affected = new HashSet();

        // Collects every component in each removed item's subtree.
        for (Object item1 : items) {
            Component2 item = (Component2) item1;

            for (Iterator iter = item.treeIterator(); iter.hasNext();) {
                Component2 child = (Component2) iter.next();
                affected.add(child);
            }
        }

        // See if any of them are open in a window.
        // if yes, then close the associated window

        // First check for open windows.
        for (int i = openWindows.size() - 1; i >= 0; i--)
        {
            // Walking from the end lets remove(i) run without shifting entries that have not been
            // visited yet.
            PropertiesWindow win = (PropertiesWindow) openWindows.get(i);

            if (affected.contains(win.getEditedObject()))
            {
                openWindows.remove(i);
                win.setVisible(false);
                win.dispose();
            }
        }

        // Internal frames, aka Graphic Editors.
        JInternalFrame[] figFrames = desktop.getEditorFrames();
        for (JInternalFrame figFrame : figFrames)
        {
            // Editor frames are matched by their edited item.
            if (affected.contains(((EditorFrame) figFrame).getEditor().getCurve()))
            {
                desktop.removeFrame((EditorFrame) figFrame);
            }
        }
    }

    /**
     *  Returns the editor window showing the given component, if any exists.
     */
    public Fitter findWindowFor(Component2 view)
    {
        // Internal frames, aka Graphic Editors.
        JInternalFrame[] frames = desktop.getEditorFrames();
        // Exact match on the edited item. Returns null when no editor shows it.
        for (JInternalFrame frame : frames)
        {
            Fitter ewin = ((EditorFrame) frame).getEditor();
            if (ewin.getCurve().equals(view))
                return ewin;
        }

        return null;
    }

    /**
     *  Returns all currently open graphic editors for this
     *  explorer.
     */
    public ArrayList getAllWindows()
    {
        ArrayList windows = new ArrayList();

        JInternalFrame[] frames = desktop.getEditorFrames();
        for (JInternalFrame frame : frames)
            windows.add(((EditorFrame) frame).getEditor());

        return windows;
    }

    /**
     *  Obligatory empty bodies for WorkspaceListener
     */
    @Override
    public void componentChanged(Component2 comp)
    {}

    @Override
    public void componentsAdded(ComponentChange cue)
    {}

    /**
     * Removal closes properties windows and editor frames for the removed components and all their
     * descendants.
     */
    @Override
    public void componentsRemoved(ComponentChange cue)
    {
        // any undo / redo should leave windows open
        if (!cue.isUndoRedo())
            closeWindowsFor(cue.getAffectedComponents());
    }

    @Override
    public void componentsModified(ComponentChange cue)
    {}

    @Override
    public void structureChanged(StructureChange change)
    {}

    void notifySelection(Fitter w)
    {
        // While suppressed, notifications are dropped and not queued.
        if (syncSuppressed) return;
        // An editor whose item is no longer attached is reported as null, so listeners see no
        // editor.
        if (w != null && !w.getCurve().isAttached()) {
            w = null;    // item no longer in the workspace
        }
        if (w != null)
            tree.selectComponent(w.getCurve());
        for (Object selectionListener : selectionListeners) {
            EditorSelectionListener l = (EditorSelectionListener) selectionListener;
            l.editorSelected(w);
        }
    }
    
    public void syncSelection() {
    	JInternalFrame jf = desktop.getDesktopPane().getSelectedFrame();
    	// The selected frame counts only while it is still a child of the desktop pane. Otherwise
    	// listeners are told there is no editor.
    	if (jf != null && Arrays.asList(desktop.getDesktopPane().getComponents()).contains(jf))
    		notifySelection(((EditorFrame) jf).getEditor());
    	else
    		notifySelection(null);
    }

    /**
     * Notifications dropped while suppressed are not replayed, so releasing triggers a fresh sync.
     */
    public void setSyncSuppressed(boolean suppressed) {
        this.syncSuppressed = suppressed;
        if (!suppressed) syncSelection();  // re-sync on release
    }

    public void addSelectionListener(EditorSelectionListener l)
    {
        // A listener is added only once.
        if (!selectionListeners.contains(l))
            selectionListeners.add(l);
    }

    public boolean canPasteInto(ContainerComponent folder)
    {
        return tree.canPasteInto(folder);
    }

    public ProjectTree getTree()
    {
        return tree;
    }

    /**
     * Unregisters from the workspace, then closes properties windows and releases every editor.
     * The frames stay on the desktop.
     */
    public void disposeBrowser()
    {
        // clear the tree's clipboard
        tree.clearClipboard();

        workspace.getRootFolder().removeWorkspaceListener(this);

        closeAllWindows();

        // Release all editors shown in internal frames
        JInternalFrame[] frames = desktop.getEditorFrames();

        for (JInternalFrame jInternalFrame : frames) {
            EditorFrame workspaceFrame =
                    (EditorFrame) jInternalFrame;
            workspaceFrame.getEditor().release();
        }
    }

}
