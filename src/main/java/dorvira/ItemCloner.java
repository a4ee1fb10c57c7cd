/*
 * Deep-copies model items and builds the undoable commands that insert the copies. copyAll or
 * copyShallow copies each item recursively, recording original-to-copy pairs in two maps. Three
 * passes then run over those pairs: evaluators of copied tables are rebuilt against copied
 * columns, fit-curve parameters are moved to fresh variables, and column, curve and grid
 * references are pointed at copies. createCopyCommand, insertItems and copyRelatedItems rely on
 * those maps, so copying must come first. Most lookups fall back to the original object when it
 * was not copied.
 */
package dorvira;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemCloner {
  /**
   * copies maps each original to its copy and originals the reverse; only recordMapping fills them
   * and nothing clears them, so one cloner accumulates pairs across calls.
   */
  private final Map copies = new HashMap();
  private final Map originals = new HashMap();

  /**
   * Deep-copies the top-level items and runs the resulting column command. When exactly one item
   * is copied, its copy is then removed from the enclosing section of the root project's active
   * item, where there is one.
   */
  public static void copyItems(List items) {
    items = DeletionPlanner.excludeChildren(items);
    ItemCloner cloner = new ItemCloner();
    cloner.copyAll(items);
    // Only top-level copies get the prefix; nested copies keep their names because copyAll passes
    // rename as false.
    for (Item o : (List<Item>) items) {
      Item copy = cloner.getCopy(o);
      copy.setName("Copy of " + o.getName());
    }
    CompoundCommand command = cloner.createCopyCommand(items);
    // An empty command is not executed.
    if (command.size() > 0) command.execute();
    if (items.size() == 1) {
      Item active = cloner.getCopy((Item) items.get(0)).getRootProject().getActiveItem();
      if (active != null && active.getEnclosingSection() != null) active.getEnclosingSection()
          .removeChild(cloner.getCopy((Item) items.get(0)));
    }
  }

  public CompoundCommand createCopyCommand(List items) {
    items = DeletionPlanner.excludeChildren(items);
    List copies = new ArrayList();
    Map sectionMap = new HashMap();
    // getCopy must find a copy here, so the items must already have gone through copyAll or
    // copyShallow on this cloner.
    for (Item o : (List<Item>) items) {
      Item copy = getCopy(o);
      copies.add(copy);
      // A root folder is its own group key, and every other copy is grouped under its original's
      // container, so each key gets a single ColumnCommand holding all of its copies.
      Item key = o instanceof RootFolder ?
                 o : o.getContainer();
      List sectionList = (List) sectionMap.get(key);
      if (sectionList == null) {
        sectionList = new ArrayList();
        sectionMap.put(key, sectionList);
      }
      sectionList.add(copy);
    }
    CompoundCommand command = new CompoundCommand("Creating a Copy");

    // This call already switches the copied fit plots to new baseline columns while building; only
    // adding those columns to their tables waits for execution, and that step is placed ahead of
    // the column commands.
    CompoundCommand baselineCommand = collectBaselineColumns(copies);
    if (!baselineCommand.isEmpty()) command.add(baselineCommand);

    // Keys come from a HashMap, so the order of the column commands is not fixed.
    for (Object o : sectionMap.keySet()) {
      Item key = (Item) o;
      List list = (List) sectionMap.get(key);
      command.add(new ColumnCommand(key, list));
    }
    return command;
  }

  public Command insertItems(Item to, List items) {
    // Uses the current child count as the index, so the items are appended after the last child.
    return insertItemsAt(to, to.getChildCount(), items);
  }

  public Command insertItemsAt(Item to, int index, List items) {
    List filtered = DeletionPlanner.excludeChildren(items);
    // The column command is built from the filtered list; when baseline columns are needed, their
    // step is placed ahead of it in a wrapping command, otherwise the column command is returned
    // alone.
    ColumnCommand columnCommand = new ColumnCommand(to, index, filtered);
    CompoundCommand baselineCommand = collectBaselineColumns(filtered);
    if (baselineCommand.isEmpty())
      return columnCommand;
    else {
      CompoundCommand command = new CompoundCommand("Adding components");
      command.add(baselineCommand);
      command.add(columnCommand);
      return command;
    }
  }

  public void copyAll(List items) {
    items = DeletionPlanner.excludeChildren(items);
    // Nested items are dropped first; import options and graph children are copied, and names are
    // left unchanged.
    copyItemsWith(items, true, true, false);
  }

  public void copyShallow(List items) {
    // Copies the list as given, nested items included, and skips the children of ImportOptions and
    // Graph items unless those children are linked.
    copyItemsWith(items, false, false, false);
  }

  private void copyItemsWith(List items, boolean copyImport,
                             boolean copyGraphs, boolean rename) {
    for (Object o : items) {
      Item item = (Item) o;
      copyItem(item, copyImport, copyGraphs, rename);
    }
    // The remap passes run only after every item is copied, because they look up copies of
    // columns, curves and tables anywhere in the copied set.
    remapComponents();
    remapSeries();
    remapReferences();
  }

  private Item copyItem(Item item, boolean copyImport,
                        boolean copyGraphs,
                        boolean rename) {
    Item copy;
    // A linked item whose link source was copied earlier takes the child at its link index in that
    // source's copy, so both refer to one object; if the source is copied later, or not at all, a
    // separate copy is made.
    if (item.isLinked()) { // if item is a linked curve, see if original has been cloned
      Item source = getCopy(item.getLinkSource());
      if (source != null)
        copy = source.getChild(item.getLinkIndex());
      else
        copy = item.copyComponent();
    }
    else
      copy = item.copyComponent();
    // The mapping is recorded before the children are copied, so linked items below that name this
    // item as their link source can already find its copy.
    recordMapping(item, copy);
    if (rename)
      copy.setName("Copy of " + item.getName());
    copy.prepareCopy();
    for (Object o : item.getComponents()) {
      Item itemChild = (Item) o;
      // A linked child is always copied; any other child is skipped when the parent is
      // ImportOptions without copyImport or a Graph without copyGraphs. The test looks at the
      // parent, not the child.
      if (itemChild.isLinked() ||
          !(((item instanceof ImportOptions) && !copyImport) ||
            (item instanceof Graph) && !copyGraphs)) {
        copy.addComponent(copyItem(itemChild, copyImport, copyGraphs, rename));
      }
    }
    return copy;
  }

  private static CompoundCommand collectBaselineColumns(Collection items) {
    // For every curve component depending on one of the items, a baseline
    // column is replaced by a copy that is added to the data table; the
    // commands adding those copies are bundled in the returned command.
    CompoundCommand command = new CompoundCommand(
        "Adding Data-Baseline Columns for cloned Fit Plots");
    for (Object o : items) {
      Item item = (Item) o;
      // A copied fit plot is checked as well as the fit plots depending on the item.
      List deps = new ArrayList(Collections.singletonList(item));
      for (Iterator it = item.getDependents(); it.hasNext(); ) deps.add(it.next());
      for (Iterator it = deps.iterator(); it.hasNext(); ) {
        Object o2 = it.next();
        if (o2 instanceof FitPlot) {
          FitPlot cc = (FitPlot) o2;
          // If the baseline column is flagged as a baseline, it is copied and swapped in, keeping
          // the data X and Y and the four error columns, and the copy is queued for adding to the
          // table holding the data Y column; otherwise the column is given the fit plot's plot
          // reference.
          Column c = cc.getBaselineY(); // baseline column of cc
          Table table = (Table) cc.getDataY().getContainer();
          if (c.isBaseline()) {
            Column copyc = c.copy(); // make a copy of the baseline column
            cc.setDataColumns(cc.getDataX(), cc.getDataY(), copyc,
                              cc.getDataSet().getError1(),
                              cc.getDataSet().getError2(),
                              cc.getDataSet().getError3(),
                              cc.getDataSet().getError4());
            command.add(new ColumnCommand(table, copyc));
          }
          else {
            c.setReference(((FitPlot) o2).getPlotReference());
          }
        }
      }
    }
    return command;
  }

  private void recordMapping(Item from, Item to) {
    // Copying the same original twice keeps only the later copy in copies, while originals keeps
    // both copies pointing back to it.
    copies.put(from, to);
    originals.put(to, from);
  }

  public Item getCopy(Item original) {
    // Returns null for an item this cloner has not copied.
    return (Item) copies.get(original);
  }

  /**
   * Returns one entry per original, in order, with null for each original that was not copied.
   */
  public List getCopies(List originals) {
    List newList = new ArrayList(originals.size());
    for (Object o : originals) {
      Item original = (Item) o;
      newList.add(getCopy(original));
    }
    return newList;
  }

  public Item getOriginal(Item copy) {
    return (Item) originals.get(copy);
  }

  public Item getCopyOrSelf(Item original) {
    Item item = (Item) copies.get(original);
    return item == null ? original : item;
  }

  public List getCopiesOrSelf(List originals) {
    List newList = new ArrayList(originals.size());
    for (Object o : originals) {
      Item original = (Item) o;
      newList.add(getCopyOrSelf(original));
    }
    return newList;
  }

  /**
   * Repoints each copy's references by type of its original; a referenced column, curve or table
   * that was not copied stays pointed at the original.
   */
  private void remapReferences() {
    for (Object o : copies.keySet()) {
      Item orig = (Item) o;
      Item copy = (Item) copies.get(orig);
      if (orig instanceof FitPlot) {
        FitPlot originalCC = (FitPlot) orig;
        FitPlot copyCC = (FitPlot) copy;
        copyCC.setDataColumns((Column) getCopyOrSelf(originalCC.getDataX()),
                              (Column) getCopyOrSelf(originalCC.getDataY()),
                              (Column) getCopyOrSelf(originalCC.getBaselineY()),
                              (Column) getCopyOrSelf(originalCC.getDataSet().getError1()),
                              (Column) getCopyOrSelf(originalCC.getDataSet().getError2()),
                              (Column) getCopyOrSelf(originalCC.getDataSet().getError3()),
                              (Column) getCopyOrSelf(originalCC.getDataSet().getError4()));
      }
      else if (orig instanceof DataCurve) {
        DataSet originalDataSet = ((DataCurve) orig).getDataSet();
        DataSet copyDataSet = ((DataCurve) copy).getDataSet();
        copyDataSet.setColumns((Column) getCopyOrSelf(originalDataSet.getX()),
                               (Column) getCopyOrSelf(originalDataSet.getY()),
                               (Column) getCopyOrSelf(originalDataSet.getError1()),
                               (Column) getCopyOrSelf(originalDataSet.getError2()),
                               (Column) getCopyOrSelf(originalDataSet.getError3()),
                               (Column) getCopyOrSelf(originalDataSet.getError4()));
      }
      else if (orig instanceof LinkedCurve) {
        LinkedCurve originalLC = (LinkedCurve) orig;
        LinkedCurve copyLC = (LinkedCurve) copy;
        // A linked curve on a sum curve group is rebound to the sum curve of the copied fit plot,
        // or of the original fit plot if that was not copied; any other linked curve is rebound to
        // the copied fit curve, or keeps the original.
        if (originalLC.getCurve().getModel() instanceof SumCurveGroup)
          copyLC.setCurve(
              ((FitPlot) getCopyOrSelf(
                  originalLC.getCurve().getModel().getLinked())).getSumCurve());
        else
          copyLC.setCurve((FitCurve) getCopyOrSelf(originalLC.getCurve()));
      }
      else if (orig instanceof PlotItem) {
        DataSet2 originalPI = ((PlotItem) orig).getModel();
        DataSet2 copyPI = ((PlotItem) copy).getModel();
        // Only color maps carry references here.
        if (copyPI instanceof DataSet2) {
          copyPI.setGrid(
              (Table) getCopyOrSelf(originalPI.getGrid()));
          copyPI.setXColumn(
              (Column) getCopyOrSelf(originalPI.getXColumn()));
          copyPI.setYColumn(
              (Column) getCopyOrSelf(originalPI.getYColumn()));
        }
      }
    }
  }

  private void remapComponents() {
    for (Object o1 : copies.keySet()) {
      Item original = (Item) o1;
      // Only copied tables have their evaluators rebuilt; columns are paired by index, so the copy
      // table must have at least as many columns as the original.
      if (original instanceof Table) {
        Table table = (Table) original;
        Table copyTable = (Table) getCopy(table);
        // Scoped to one table, so columns of that table sharing an evaluator share one copy, while
        // a table copied separately gets its own.
        Map evaluatorMap = new HashMap();
        for (int i = 0; i < table.getColumnCount(); i++) {
          Column column = table.getColumn(i);
          Column copyColumn = copyTable.getColumn(i);
          Evaluator evaluator = column.getEvaluator();
          Evaluator copyEvaluator = null;
          if (evaluator != null) {
            copyEvaluator = (Evaluator) evaluatorMap.get(evaluator);
            if (copyEvaluator == null) {
              if (evaluator instanceof FormulaEvaluator) {
                FormulaEvaluator formulaEvaluator = (FormulaEvaluator) evaluator;
                // Rebuilt from the expression text and name map and bound to the copy column; if
                // compile throws a PlotEvent, the stack trace is printed and the evaluator is
                // still attached.
                copyEvaluator = new FormulaEvaluator(
                    copyColumn, new Expression(formulaEvaluator.getExpressionText()),
                    formulaEvaluator.getNameMap());
                try {
                  ((FormulaEvaluator) copyEvaluator).compile();
                }
                catch (PlotEvent e) {
                  e.printStackTrace();
                }
              }
              else if (evaluator instanceof FitEvaluator) {
                FitEvaluator fitEvaluator = (FitEvaluator) evaluator;
                ArrayList copyParameters = new ArrayList();
                ArrayList parameters = fitEvaluator.getParameters();
                for (Object o : parameters) {
                  FitParameter parameter = (FitParameter) o;
                  // Each parameter is rebuilt with copied columns and curves where available,
                  // keeping its flag.
                  copyParameters.add(new FitParameter(
                      ((Column) getCopyOrSelf(parameter.getXColumn())),
                      (Column) getCopyOrSelf(parameter.getYColumn()),
                      getCopiesOrSelf(parameter.getCurves()),
                      parameter.getFlag()));
                }
                // The output column is a fresh copy made with copy(), not a column looked up among
                // the copies.
                copyEvaluator = new FitEvaluator(
                    fitEvaluator.getOutputColumn().copy(), copyParameters,
                    (FitPlot[])
                    getCopiesOrSelf(Arrays.asList(fitEvaluator.getCurves()))
                    .toArray(new FitPlot[fitEvaluator.getCurves().length]),
                    fitEvaluator.getOptions());
              }
              else if (evaluator instanceof HiddenEvaluator) {
                // not copied
              }
              else {
                // Other evaluators are duplicated by copyEvaluator, then get their named values
                // copied and their column and dependent-column bindings moved to copied columns
                // where available.
                copyEvaluator = evaluator.copyEvaluator();
                for (Object o : evaluator.getNames()) {
                  String name = (String) o;
                  copyEvaluator.setValue(name, evaluator.getValue(name));
                }
                for (Object o : evaluator.getColumnNames()) {
                  String columnName = (String) o;
                  copyEvaluator.setColumn(columnName,
                                          (Column) getCopyOrSelf(evaluator.getColumn(columnName)));
                }
                for (Object o : evaluator.getOtherColumnNames()) {
                  String columnName = (String) o;
                  copyEvaluator.setDependentColumn(columnName,
                                                   (Column) getCopyOrSelf(evaluator.getColumn(columnName)));
                }
              }
            }
            // A hidden evaluator leaves copyEvaluator null, so its copy column gets no
            // setEvaluator call from here.
            if (copyEvaluator != null) {
              evaluatorMap.put(evaluator, copyEvaluator);
              copyEvaluator.setFormula(evaluator.getFormula());
              copyColumn.setEvaluator(copyEvaluator);
            }
          }
        }
      }
    }
  }

  private void remapSeries() {
    Set variables = new HashSet();
    // Maps each copied fit curve's source to the source of its copy, for remapPoints.
    Map<CurveSource, CurveSource> map = new HashMap<>();
    for (Object o : copies.keySet()) {
      Item item = (Item) o;
      if (item instanceof FitCurve) {
        FitCurve fitCurve = (FitCurve) item;
        // Linked curves and curves whose model is a sum curve group are left out of the map and
        // contribute no parameters.
        if ((!(fitCurve instanceof LinkedCurve)) &&
            !(fitCurve.getModel() instanceof SumCurveGroup)) {
          map.put(fitCurve.getModel(), ((FitCurve) getCopy(fitCurve)).getModel());
          // collect all parameters
          Variable[] vars = fitCurve.getModel().getParameters();
          for (Variable var : vars) variables.add(var);
        }
      }
    }
    remapPoints(variables, map);
  }

  /**
   * Copies each curve, points the copy's source at the original source's fit plot, and moves
   * shared parameters onto fresh variables; the returned copies are in input order.
   */
  public static List cloneAndMapSeries(List curveList) {
    List newList = new ArrayList();
    Map<CurveSource, CurveSource> map = new HashMap<>();
    Set variables = new HashSet();
    for (Object o : curveList) {
      FitCurve item = (FitCurve) o;
      Variable[] pars = item.getModel().getParameters();
      for (Variable par : pars) variables.add(par); // find all parameters
      FitCurve copy = item.copy();
      copy.getModel().setFitPlot(item.getModel().getLinked());
      newList.add(copy);
      map.put(item.getModel(), copy.getModel());
    }
    remapPoints(variables, map);
    return newList;
  }

  /**
   * One new variable replaces each old one for all copied sources together. Example: a variable
   * bound at index 2 of source A and index 0 of source B, both copied, puts the same new variable
   * at A' index 2 and B' index 0, and copies their x and y values. Bindings to uncopied sources
   * are left alone.
   */
  private static void remapPoints(Collection variables, Map map) {
    for (Object variable : variables) {
      // replace all source points by new points
      // first create new Variable that will hold the points
      Variable var = ((Variable) variable).copy();
      var.setInitialValue(-1.);
      // then for each binding whose curve source was copied, copy its point
      for (Object o : (((Variable) variable).getBindings(false))) {
        CurveBinding b = (CurveBinding) o;
        CurveSource fit = b.getCurveSource();
        CurveSource copy = (CurveSource) map.get(fit);
        if (copy != null) {
          int i = b.getIndex();
          copy.setVariable(i, var);
          copy.setX(i, fit.getX(i));
          copy.setY(i, fit.getY(i));
        }
      }
    }
  }

  public List copyRelatedItems(
      Figure from, Figure to, Map colTable, String prefix,
      boolean copyPreviouslyUnlinked) {
    // Builds, for each graph of from, copies of the linked curves, data curves
    // and color maps whose sources were cloned by this cloner. Sources that
    // were not cloned are reused only if copyPreviouslyUnlinked is set.
    List derivedCurves = new ArrayList();
    // One list per graph is created up front, so each list index matches its graph index even when
    // a graph yields nothing.
    for (int graphIndex = 0; graphIndex < from.getGraphCount(); graphIndex++) {
      derivedCurves.add(new ArrayList());
    }
    for (int graphIndex = 0; graphIndex < from.getGraphCount(); graphIndex++) {
      for (Object o : from.getGraph(graphIndex).getSeries()) {
        if (o instanceof LinkedCurve) {
          LinkedCurve lcSource = (LinkedCurve) o;
          CurveSource cs = (lcSource.getCurve()).getModel();
          // The copied fit plot is looked up through the fit plot the curve's source links to;
          // null means that fit plot was not copied.
          FitPlot copyCC = (FitPlot) getCopy(cs.getLinked());
          // find the FitPlot associated with LinkedCurve
          CurveSource toAdd = null;
          // colTable must hold, keyed by the original fit plot, a map from each original curve
          // source to its copy, or this lookup fails.
          if (copyCC != null) {
            if (cs instanceof SumCurveGroup)
              toAdd = copyCC.getSumCurveGroup();
            else // copy the linked fit curve from the copy table
              toAdd = ((Map<CurveSource, CurveSource>)colTable.get(
            			  cs.getLinked()))
            		  .get(cs);
          }
          else if (copyPreviouslyUnlinked)
            toAdd = cs;
          if (toAdd != null) {
            LinkedCurve derivedLC = lcSource.copy();
            // The derived curve is bound to the parent of the chosen source, which is cast to
            // FitCurve.
            derivedLC.setCurve((FitCurve) toAdd.getParent());
            // A non-empty prefix is joined with a space: prefix "Run 2" and title "Fit" give "Run
            // 2 Fit".
            derivedLC.setTitle((prefix.length() > 0 ? prefix + " " : "")
                               + derivedLC.getTitle());
            ((List) derivedCurves.get(graphIndex)).add(derivedLC);
          }
        }
        else if (o instanceof DataCurve) { // similar to LinkedCurve above
          DataCurve dcSource = (DataCurve) o;
          DataSet ds = dcSource.getDataSet();
          FitPlot owner = ds.getLinked();
          DataSet toAdd = null;
          if (owner != null) {
            FitPlot copyCC = (FitPlot) getCopy(owner);
            if (copyCC != null) {
              // The fit plot's main data set maps to the copy's data set, and any other data set
              // it owns maps to the copy's baseline data set.
              if (ds.equals(owner.getDataSet()))
                toAdd = copyCC.getDataSet();
              else
                toAdd = copyCC.getBaselineDataSet();
            }
            else if (copyPreviouslyUnlinked)
              toAdd = ds;
          }
          else { // dataset that is not attached to a fit curve
            // An unowned data set is rebuilt when the table of its X column was copied, with each
            // column mapped on its own and the sample range and X limits kept.
            Table copyTable = (Table) getCopy(ds.getX().getContainer());
            if (copyTable != null) // find data from a copied table
              toAdd = new DataSet(ds.getName(),
                                  (Column) getCopyOrSelf(ds.getX()),
                                  (Column) getCopyOrSelf(ds.getY()),
                                  (Column) getCopyOrSelf(ds.getError1()),
                                  (Column) getCopyOrSelf(ds.getError2()),
                                  (Column) getCopyOrSelf(ds.getError3()),
                                  (Column) getCopyOrSelf(ds.getError4()),
                                  ds.getStartSample(), ds.getNumSamples(),
                                  ds.getMinX(), ds.getMaxX());
            else if (copyPreviouslyUnlinked)
              toAdd = ds.copyDetached();
          }
          if (toAdd != null) {
            DataCurve derivedDC = dcSource.withDataSet(toAdd);
            // For data curves the prefix itself is not added: an empty prefix resets the default
            // title, otherwise updateLabel is called.
            if (prefix.length() == 0)
              derivedDC.setTitle(derivedDC.getDefaultTitle());
            else
              derivedDC.updateLabel();
            ((List) derivedCurves.get(graphIndex)).add(derivedDC);
          }
        }
        else if (o instanceof PlotItem) {
          PlotItem pi = (PlotItem) o;
          if (pi.getModel() instanceof DataSet2) {
            DataSet2 cm = (DataSet2) pi.getModel();
            DataSet2 toAdd = null;
            // A color map is rebuilt only when its grid table was copied, keeping its limits, log
            // scale and inversion.
            Table copyTable = (Table) getCopy(cm.getGrid());
            if (copyTable != null) {
              toAdd = new DataSet2(
                  copyTable, cm.getMinimum(), cm.getMaximum(),
                  (Column) getCopyOrSelf(cm.getXColumn()),
                  (Column) getCopyOrSelf(cm.getYColumn()),
                  cm.isLogScale(), cm.isInverted());
            }
            else if (copyPreviouslyUnlinked)
              toAdd = cm.copyDetached();
            if (toAdd != null) {
              PlotItem derivedPI = pi.withModel(toAdd);
              ((List) derivedCurves.get(graphIndex)).add(derivedPI);

            }
          }
        }
      }
    }
    return derivedCurves;
  }

  /**
   * Returns the live map, so changes to it affect later lookups.
   */
  public Map getCopyMap() {
    return copies;
  }
}
