package dorvira;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The file-series window: a name pattern gives each file's name values in columns, the files sort
 * by name or by a column, each file's table shows in its tab, and the series loads into a folder
 * of the project, one table per file, with fit plots and a comparison figure if asked for.
 */
class MainFrame extends JFrame {

	/** A number as %f takes it. */
	static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";

	final Environment environment;
	final ImportOptions importOptions;
	FileItem[] items;
	/** "numeric" or "text" for each value column of the pattern. */
	List columnTypes = new ArrayList();
	/** The tabs view with the files' tables shows (else the list of files). */
	boolean loaded;
	boolean updating = false;
	/** Values were edited since the names were last read. */
	boolean modified = false;
	File currentFile;
	Table currentTable;
	/** The progress of a load while it shows. */
	JDialog window;

	final TextDocument patternDocument = new TextDocument();
	final JTextPane patternPane = new JTextPane(patternDocument);
	final FormatSpecifierHighlighter highlighter;
	final Timer timer = new Timer(600, new AutoUpdateListener(this));
	final JComboBox sortBox = new JComboBox();
	final TablePanel tableSelector;
	final JTabbedPane tabs = new JTabbedPane();
	final JTable preview = new JTable();
	final JScrollPane previewPane = new JScrollPane(preview);
	final JButton previousButton = new JButton("< Previous");
	final JButton nextButton = new JButton("Next >");
	final CardLayout cards = new CardLayout();
	final JPanel center = new JPanel(cards);
	final JCheckBox figureBox = new JCheckBox("Comparison figure", true);
	final JCheckBox baselineBox = new JCheckBox("Fit plot and baseline for each file");
	final JCheckBox keepCheckBox = new JCheckBox("Keep file name as title", true);
	final SpinnerSliderPanel xPanel = new SpinnerSliderPanel("X column (0 = index)");
	final SpinnerSliderPanel yPanel = new SpinnerSliderPanel("Y column");
	final JLabel curvesLabel = new JLabel(" ");
	final JButton loadButton = new JButton("Load All");
	final JButton actionButton = new JButton("OK");

	MainFrame(Environment environment, File[] files, ImportOptions folder) {
		this(environment, files, folder, false);
	}

	MainFrame(Environment environment, File[] files, ImportOptions folder, boolean loaded) {
		super("File Series");
		this.environment = environment;
		this.importOptions = folder != null ? folder : environment.getRootFolder();
		this.items = createItems(files);
		tableSelector = new TablePanel(this);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem openItem = new JMenuItem("Open Files...");
		openItem.addActionListener(new OpenFileListener(this, environment));
		JMenuItem refreshItem = new JMenuItem("Refresh");
		refreshItem.addActionListener(new RefreshViewListener(this));
		JMenuItem closeItem = new JMenuItem("Close");
		closeItem.addActionListener(e -> dispose());
		fileMenu.add(openItem);
		fileMenu.add(refreshItem);
		fileMenu.add(closeItem);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		SimpleAttributeSet specifier = new SimpleAttributeSet();
		StyleConstants.setForeground(specifier, Color.BLUE);
		StyleConstants.setBold(specifier, true);
		highlighter = new FormatSpecifierHighlighter(this, specifier);
		patternPane.setText("%s");
		patternPane.setPreferredSize(new Dimension(250, 22));
		timer.setRepeats(false);
		patternPane.addKeyListener(new TimerRestartKeyListener(this, timer));
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ApplyListener(this));
		sortBox.addActionListener(new UpdateListener(this));
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel("Name pattern (%f %*f %s %*s %%):"));
		north.add(patternPane);
		north.add(applyButton);
		north.add(new JLabel("Sort by:"));
		north.add(sortBox);

		preview.setDefaultEditor(Object.class, null);
		tabs.addChangeListener(new TabChangeListener(this));
		previousButton.addActionListener(new SelectionEnableListener(this));
		previousButton.addActionListener(new PreviousTabListener(this));
		nextButton.addActionListener(new SelectionEnableListener(this));
		nextButton.addActionListener(new NextTabListener(this));
		JPanel tabsView = new JPanel(new BorderLayout());
		tabsView.add(tabs, BorderLayout.CENTER);
		tabsView.add(LayoutUtil.createAlignedRow(0, new Component[] { previousButton, nextButton }), BorderLayout.SOUTH);
		center.add(new PanelHost(tableSelector), "list");
		center.add(tabsView, "tabs");

		figureBox.addActionListener(new RefreshPanelListener(this));
		baselineBox.addActionListener(new RepaintListener(this));
		xPanel.setMaximum(20);
		xPanel.setValue(1);
		yPanel.setMinimum(1);
		yPanel.setMaximum(20);
		yPanel.setValue(2);
		xPanel.addActionListener(new ReplotListener(this));
		yPanel.addActionListener(new ReplotListener(this));
		JButton toggleButton = new JButton();
		toggleButton.addActionListener(new SelectionEnableListener(this));
		toggleButton.setAction(new ToggleAction(this, "Toggle View"));
		loadButton.addActionListener(e -> loadAll());
		actionButton.addActionListener(new OkListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(toggleButton);
		buttons.add(new JButton(new RedrawAction(this, "Refresh")));
		buttons.add(loadButton);
		buttons.add(actionButton);
		RowPanel options = new RowPanel();
		options.addRow(LayoutUtil.createAlignedRow(-1, new Component[] { figureBox, baselineBox, keepCheckBox }));
		options.addRow(LayoutUtil.createRow(new Component[] { xPanel, yPanel }));
		options.addRow(curvesLabel);
		options.addRow(buttons);
		options.setBorder(BorderFactory.createEmptyBorder(0, 8, 4, 8));

		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(options, BorderLayout.SOUTH);
		setSize(760, 600);
		setLocationRelativeTo(WindowManager.getInstance().getActiveFrame());

		apply();
		if (loaded) {
			toggleView();
		}
		refreshPlots();
	}

	/** The files as rows, sorted by name; none for null. */
	static FileItem[] createItems(File[] files) {
		FileItem[] items = new FileItem[files == null ? 0 : files.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new FileItem(files[i]);
		}
		Arrays.sort(items, new NameComparator(null));
		return items;
	}

	/**
	 * The pattern as a regular expression of the whole name: %f a number, %s any text (as little as
	 * matches), %*f and %*s the same without a column, %% a percent sign. types gets the columns.
	 */
	static Pattern compile(String pattern, List types) {
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length();) {
			if (pattern.startsWith("%%", i)) {
				re.append("%");
				i += 2;
			} else if (pattern.startsWith("%*f", i) || pattern.startsWith("%*s", i)) {
				re.append(pattern.charAt(i + 2) == 'f' ? NUMBER : ".*?");
				i += 3;
			} else if (pattern.startsWith("%f", i) || pattern.startsWith("%s", i)) {
				boolean number = pattern.charAt(i + 1) == 'f';
				re.append(number ? "(" + NUMBER + ")" : "(.*?)");
				types.add(number ? "numeric" : "text");
				i += 2;
			} else {
				re.append(Pattern.quote(pattern.substring(i, i + 1)));
				i++;
			}
		}
		return Pattern.compile(re.toString());
	}

	/** Reads the values of every file name by the pattern, then sorts and shows them. */
	void apply() {
		updating = true;
		highlighter.handle(patternDocument);
		List types = new ArrayList();
		Pattern pattern = compile(patternDocument.getText(), types);
		columnTypes = types;
		for (FileItem item : items) {
			item.setValues(pattern.matcher(item.getFile().getName()), types.size());
		}
		int sort = sortBox.getSelectedIndex();
		List keys = new ArrayList();
		keys.add("File name");
		for (int c = 1; c <= types.size(); c++) {
			keys.add("Column " + c);
		}
		sortBox.setModel(new DefaultComboBoxModel(keys.toArray()));
		modified = false;
		updating = false;
		sortBox.setSelectedIndex(sort > 0 && sort < keys.size() ? sort : 0);
		refreshViews();
	}

	/** Sorts the files by the chosen key; the selected file stays selected. */
	void updateSelection() {
		FileItem[] selected = tableSelector.getSelectedItems();
		Arrays.sort(items, new ColumnComparator(this, sortBox.getSelectedIndex() - 1));
		rebuildTabs();
		tableSelector.refresh();
		if (selected.length > 0) {
			tableSelector.select(Arrays.asList(items).indexOf(selected[0]));
		}
	}

	void updateState() {
		boolean series = items.length > 0;
		loadButton.setEnabled(series && window == null);
		xPanel.setEnabled(figureBox.isSelected() || baselineBox.isSelected());
		yPanel.setEnabled(figureBox.isSelected() || baselineBox.isSelected());
		keepCheckBox.setEnabled(loaded);
		actionButton.setText(loaded ? "Open Table" : "Show Tables");
		if (!loaded) {
			actionButton.setEnabled(series);
		}
		setTitle("File Series: " + items.length + " files" + (modified ? " (edited)" : ""));
	}

	/** Buttons follow the tab; in the tabs view the tab's file is read and shown, and selected. */
	void updateNavigation() {
		int i = tabs.getSelectedIndex();
		previousButton.setEnabled(i > 0);
		nextButton.setEnabled(i >= 0 && i < tabs.getTabCount() - 1);
		if (loaded && i >= 0) {
			File file = items[i].getFile();
			if (!file.equals(currentFile)) {
				currentFile = file;
				currentTable = openTable(file, new FileSource(file, importOptions));
			}
			preview.setModel(previewModel(currentTable));
			JPanel tab = (JPanel) tabs.getComponentAt(i);
			tab.add(previewPane, BorderLayout.CENTER);
			tab.revalidate();
			tableSelector.select(i);
			refreshPlots();
		}
		updateState();
	}

	static DefaultTableModel previewModel(Table table) {
		DefaultTableModel model = new DefaultTableModel(table.getRowCount(), table.getColumnCount());
		String[] names = new String[table.getColumnCount()];
		for (int c = 0; c < names.length; c++) {
			Column column = table.getColumn(c);
			names[c] = column.getTitle().isEmpty() ? "Column " + (c + 1) : column.getTitle();
			for (int r = 0; r < table.getRowCount(); r++) {
				double v = column.getValue(r);
				model.setValueAt(column.isText() ? column.getText(r) : Double.isNaN(v) ? "" : Double.toString(v), r, c);
			}
		}
		model.setColumnIdentifiers(names);
		return model;
	}

	/** One tab per file, in the order of the files. */
	void rebuildTabs() {
		boolean wasUpdating = updating;
		updating = true;
		tabs.removeAll();
		for (FileItem item : items) {
			tabs.addTab(item.getFile().getName(), new JPanel(new BorderLayout()));
		}
		updating = wasUpdating;
		int row = tableSelector.table.getSelectedRow();
		if (row >= 0 && row < tabs.getTabCount()) {
			tabs.setSelectedIndex(row);
		}
	}

	/** The names are read again, and the current file when it shows next. */
	void refreshData() {
		currentFile = null;
		currentTable = null;
		apply();
	}

	void refreshPlots() {
		if (currentTable != null) {
			xPanel.setMaximum(currentTable.getColumnCount());
			yPanel.setMaximum(currentTable.getColumnCount());
		}
		replot();
	}

	/** Tells which columns make the curves. */
	void replot() {
		curvesLabel.setText("Curves: X from " + (xPanel.getValue() == 0 ? "the index" : "column " + xPanel.getValue())
				+ ", Y from column " + yPanel.getValue() + (currentTable != null ? " of " + currentTable.getColumnCount() : ""));
	}

	void refreshViews() {
		tableSelector.refresh();
		updateNavigation();
	}

	/** Between the list of files and the tabs of their tables. */
	void toggleView() {
		loaded = !loaded;
		cards.show(center, loaded ? "tabs" : "list");
		if (loaded) {
			int row = tableSelector.table.getSelectedRow();
			if (row >= 0 && row != tabs.getSelectedIndex()) {
				tabs.setSelectedIndex(row);
			}
		}
		updateNavigation();
	}

	/**
	 * The table goes into the folder, titled by the values of its file unless the file name is
	 * kept.
	 */
	void openSelectedTable(Table table, FileItem[] selected, boolean keep) {
		if (!keep && selected.length > 0 && columnTypes.size() > 0) {
			StringBuilder title = new StringBuilder();
			for (int c = 0; c < columnTypes.size(); c++) {
				title.append(c > 0 ? " " : "").append(selected[0].getText(c));
			}
			table.setTitle(title.toString());
		}
		new ColumnCommand(importOptions, table).execute();
		MainWindow main = environment.getWindowManager().getRootWindow();
		if (main != null) {
			main.refreshData();
		}
	}

	/** The file's table, in no folder; an empty one after telling that the file cannot be read. */
	Table openTable(File file, FileSource source) {
		try {
			return source.read();
		} catch (IOException e) {
			WindowManager.showErrorDialogLater("<html><b>Cannot read file:</b><br/>\n" + file.getName() + ": " + e.getMessage());
			Table table = new Table();
			table.setTitle(FileNames.getBaseName(file.getName()));
			return table;
		}
	}

	/** A fit plot of the table's chosen columns, or null when the table lacks them. */
	FitPlot curveFor(Table table) {
		int x = xPanel.getValue();
		int y = yPanel.getValue() - 1;
		if (x > table.getColumnCount() || y < 0 || y >= table.getColumnCount()) {
			return null;
		}
		FitPlot plot = new FitPlot(environment, x > 0 ? table.getColumn(x - 1) : table.getIndexColumn(), table.getColumn(y));
		plot.setTitle(table.getTitle());
		return plot;
	}

	/** The curve gets the colour; row, when not -1, is the row marked on it. */
	static void addCurve(DataCurve curve, Color color, int row) {
		curve.getStyle().setLineColor(color);
		if (row >= 0) {
			curve.getStyle().setInt("marked_row", row);
		}
	}

	/** Loads every file off the event thread, with a progress dialog. */
	void loadAll() {
		ProgressDialog progress = new ProgressDialog(this, "Loading Files");
		window = progress;
		progress.addWindowListener(new ProgressCloseListener(this));
		progress.setVisible(true);
		updateState();
		int row = loaded ? preview.getSelectedRow() : -1;
		new Thread(new LoadFilesTask(this, figureBox.isSelected(), progress, baselineBox.isSelected(), xPanel.getValue(),
				yPanel.getValue() - 1, -1, row, importOptions)).start();
	}

	/**
	 * The project browser's New Folder: a folder in folder (the top folder for null), named as the
	 * user answers, or by default with useDefaultName. Undoable; null when cancelled.
	 */
	static ContainerComponent promptNewFolder(Environment environment, ContainerComponent folder, boolean useDefaultName) {
		ContainerComponent parent = folder != null ? folder : environment.getRootFolder();
		ContainerComponent created = new ContainerComponent();
		String name = parent.createUniqueName(created);
		if (!useDefaultName) {
			name = (String) JOptionPane.showInputDialog(WindowManager.getInstance().getActiveFrame(), "Folder name:", "New Folder",
					JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (name == null || name.trim().isEmpty()) {
				return null;
			}
		}
		created.setTitle(name.trim());
		new ColumnCommand(parent, created).execute();
		return created;
	}
}
