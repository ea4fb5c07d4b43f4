/*
 * Shows model results as a stacked time-series plot inside a scroll pane. Callers add
 * DataDisplayInfo records with addDisplayInfo and then call buildPlot. buildPlot looks up each
 * record's SeriesSource by component type and reads the single matching series. It converts that
 * series to one shared unit system and sorts it into one of 27 curve groups by data type. Those
 * groups are then laid out as viewports in a fixed order, with paired groups sharing a viewport
 * through its Y2 axis. The unitSystem field is shared state: the first record's source or the
 * first converted series sets it, and every later series is converted to it.
 */
package hms.gui.editor;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.ModelEvent;
import hms.data.SeriesSource;
import hms.gui.results.CurveStyleFactory;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataCategory;
import hms.model.data.ModelRegistry;
import hms.model.data.DisplayDataSet;
import hms.model.data.HmsTimeSeries;
import hms.model.element.ComponentType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class ResultsPlotPanel extends AbstractEditorPanel {

  /**
   * Plot title used when all records come from one component but from more than one path; an empty
   * or null value makes buildPlot fall back to the series type, or leave the title unchanged.
   */
  protected String defaultLabel = "";
  protected G2dPanel plotPanel;
  /**
   * The record most recently passed to addDisplayInfo; buildPlot reads only the infos list, not
   * this field.
   */
  protected DataDisplayInfo displayInfo = null;
  /**
   * Records in the order they were added; each one contributes at most one curve, the first series
   * in its source that matches it.
   */
  protected ArrayList infos = new ArrayList();
  /**
   * Target unit system for every plotted series; 0 means not yet known, and normalizeUnits then
   * adopts the system of the first series it sees.
   */
  protected int unitSystem = 0;

  /**
   * buildPlot runs here while infos is still empty, so every count is 0 and only the sizing and
   * repaint at its end take effect.
   */
  public ResultsPlotPanel() {

    this.plotPanel = new G2dPanel();
    this.plotPanel.setBorder(BorderFactory
      .createEmptyBorder(1, 1, 1, 1));
    // Plot popup events are switched off on the embedded panel.
    this.plotPanel.setIgnorePopupPlotEvents(true);
    // The plot is wrapped in a scroll pane with a preferred size of 240 by 200, so the surrounding
    // layout reserves that size even before anything is plotted.
    JScrollPane pane = new JScrollPane(this.plotPanel);
    pane.setPreferredSize(new Dimension(240, 200));
    pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    setLayout(new BorderLayout());
    add(pane, "Center");

    buildPlot();
  }

  /**
   * Returns false for every model event, so model changes never refresh this panel; callers must
   * call buildPlot again themselves.
   */
  @Override
  public boolean acceptEvent(ModelEvent modelEvent) {
    return false;
  }

  /**
   * Sets the inherited modified flag without any other bookkeeping.
   */
  @Override
  public void markChanged() {
    this.modified = true;
  }

  /**
   * Appends a record without redrawing; buildPlot must be called afterwards for the new record to
   * appear.
   */
  public void addDisplayInfo(DataDisplayInfo info) {
    this.displayInfo = info;
    infos.add(displayInfo);
    // Only the first record sets the unit system, so later records are converted to the units of
    // the first record's source.
    if (infos.size() == 1) {
      SeriesSource source = null;
      // Source lookups here pass true as the last argument, while buildPlot passes false for the
      // same component types.
      if (displayInfo.getComponentType().equals(
        ComponentType.RUN)) {
        source = ModelRegistry.getRunManager()
          .getSource(displayInfo.getComponentId(),
            displayInfo.getPath(), true);
      } else if (displayInfo.getComponentType().equals(
        ComponentType.TRIAL)) {
        source = ModelRegistry.getTrialManager().getSource(
          displayInfo.getComponentId(),
          displayInfo.getPath(), true);
      } else if (displayInfo.getComponentType().equals(
        ComponentType.FORECAST)) {
        source = ModelRegistry.getForecastManager()
          .getSource(
            displayInfo.getComponentId(),
            displayInfo.getFPart(),
            displayInfo.getPath(), true);
      } else if (displayInfo.getComponentType().equals(
        ComponentType.DEPTH_AREA)) {
        source = ModelRegistry.getDepthAreaManager().getSource(
          displayInfo.getComponentId(),
          displayInfo.getBlockMemberName(),
          displayInfo.getPath(), true);
      } else if (displayInfo.getComponentType().equals(
        ComponentType.MONTE_CARLO)) {

      }
      // MONTE_CARLO records and component types not listed above leave source null; the resulting
      // NullPointerException is caught, so unitSystem keeps its current value (0 on first use) and
      // normalizeUnits picks it later.
      try {
        unitSystem = source.getUnitSystem();
      } catch (NullPointerException e) {
        // null source
      }

    }
  }

  /**
   * Rebuilds the plot from every record in infos. It counts the distinct values in the records,
   * reads and converts one series per record, buckets the series by curve index, and then turns
   * the non-empty buckets into viewports.
   */
  public void buildPlot() {
    //<ComponentID, true> plot elements
    HashMap comp_ids = new HashMap();
    // These maps are used only as sets: their sizes count the distinct block member names, paths
    // and series types across all records. Duplicates collapse, so three records from one path
    // give p_len 1.
    HashMap e_index = new HashMap();
    HashMap paths = new HashMap();
    HashMap units = new HashMap();
    // One bucket per curve index 0 to 26; DataDisplayInfo.getCurveIndex must return a value below
    // 27, or the get on curveLists throws IndexOutOfBoundsException.
    List curveLists = new ArrayList(27);
    for (int i = 0; i < 27; i++) {
      curveLists.add(new Vector());
    }
    DataDisplayInfo info;
    for (int i = 0; i < infos.size(); i++) {
      info = (DataDisplayInfo) infos.get(i);

      comp_ids.put(
        info.getComponentId(),
        true);
      e_index.put(info.getBlockMemberName(), true);
      paths.put(info.getPath(), true);
      units.put(info.getSeriesType(), true);

    }

    // areaName becomes the plot title; it is overwritten by each matching record, so the last
    // record that matches decides the title, and it stays null if no rule applies.
    String areaName = null;
    int c_len = comp_ids.size();
    int e_len = e_index.size();
    int p_len = paths.size();
    int u_len = units.size();
    // Nothing is plotted unless there is at least one component, path and series type; e_len is
    // not part of this test. The constructor's call, with infos empty, stops here.
    if (c_len > 0 && p_len > 0 && u_len > 0) {
      for (int i = 0; i < infos.size(); i++) {
        info = (DataDisplayInfo) infos.get(i);
        String compID = info.getComponentId();
        String fPart = info.getFPart();
        String blockMemberName = info.getBlockMemberName();
        String path = info.getPath();
        String bPart = info.getBPart();

        // Sources are looked up per record rather than cached, so two records for the same
        // component each trigger their own lookup.
        SeriesSource source = null;

        // MONTE_CARLO records fall through every branch here, leave source null, and are skipped.
        if (info.getComponentType().equals(ComponentType.RUN)) {
          source = ModelRegistry.getRunManager()
            .getSource(compID, path, false);
        } else if (info.getComponentType().equals(
          ComponentType.TRIAL)) {
          source = ModelRegistry.getTrialManager().getSource(compID,
            path, false);
        } else if (info.getComponentType().equals(
          ComponentType.FORECAST)) {
          source = ModelRegistry.getForecastManager()
            .getSource(compID, fPart, path, false);
        } else if (info.getComponentType().equals(
          ComponentType.DEPTH_AREA)) {
          source = ModelRegistry.getDepthAreaManager()
            .getSource(compID, blockMemberName, path,
              false);
        }
        if (source == null) {
          continue;
        }

        // Scans every series the source offers, across all data categories; the break after a
        // match keeps only the first one.
        List src = source.getTimeSeries(DataCategory.ALL);
        for (int s = 0; s < src.size(); s++) {
          HmsTimeSeries series = (HmsTimeSeries) src
            .get(s);
          String name = series.getType().toString();
          // With a B part, a series must match both its B part and its type name, ignoring case.
          // Without one, the else branch matches on type name alone, so the first series of that
          // type in the source wins.
          if (bPart != null && !bPart.isEmpty()
            && series.bPart()
            .equalsIgnoreCase(bPart) && name
            .equalsIgnoreCase(info.getSeriesType())) {
            // Title rules: with several components, a single path gives the B part and a single
            // block member gives that member's name. For example, two runs with one path each give
            // c_len 2 and p_len 1, so the B part becomes the title.
            if (c_len > 1) {
              if (p_len == 1) {
                areaName = bPart;
              } else if (e_len == 1) {
                areaName = info.getBlockMemberName();
              }
            } else if (c_len == 1) {
              // With one component and one path the B part is the title. If there are several
              // paths but one series type, defaultLabel is used, or else the series type.
              if (p_len == 1) {
                areaName = bPart;
              } else if (u_len == 1) {
                if (this.defaultLabel != null
                  && this.defaultLabel.length() > 0) {
                  areaName = this.defaultLabel;
                } else {
                  areaName = info.getSeriesType();
                }
              } else {
                // With one component, several paths and several series types, only a non-empty
                // defaultLabel changes the title; otherwise the previous areaName is kept.
                if (this.defaultLabel != null
                  && this.defaultLabel.length() > 0) {
                  areaName = this.defaultLabel;
                }
              }
            }

            // The series is read into a fresh container each time, so no values carry over between
            // records.
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            series.read(tsc, false);
            // A series with no values adds no curve but still ends the search, because the break
            // below runs either way.
            if (tsc.numberValues > 0) {
              // Converts the values in place before they are wrapped, so the curves and axis
              // labels show the panel's unit system.
              normalizeUnits(tsc);
              DisplayDataSet dataSet = new DisplayDataSet(
                tsc, info);
              if (dataSet != null) {
                // The bucket comes from the record's data type rather than from the series; a
                // negative index drops the curve.
                int curveType = DataDisplayInfo
                  .getCurveIndex(info.getDataType());
                if (curveType >= 0) {
                  ((Vector) curveLists
                    .get(curveType))
                    .add(dataSet);
                }
              }
            }
            break;
          } else if ((bPart == null || bPart
            .isEmpty())
            && name.equalsIgnoreCase(info.getSeriesType())) {
            // Same title rules as the B-part branch, except that the record's path is used where
            // that branch uses the B part.
            if (c_len > 1) {
              if (p_len == 1) {
                areaName = info.getPath();
              } else if (e_len == 1) {
                areaName = info.getBlockMemberName();
              }
            } else if (c_len == 1) {
              if (p_len == 1) {
                areaName = info.getPath();
              } else if (u_len == 1) {
                if (this.defaultLabel != null
                  && this.defaultLabel.length() > 0) {
                  areaName = this.defaultLabel;
                } else {
                  areaName = info.getSeriesType();
                }
              } else {
                if (this.defaultLabel != null
                  && this.defaultLabel.length() > 0) {
                  areaName = this.defaultLabel;
                }
              }
            }

            TimeSeriesContainer tsc = new TimeSeriesContainer();
            series.read(tsc, false);
            if (tsc.numberValues > 0) {
              normalizeUnits(tsc);
              DisplayDataSet dataSet = new DisplayDataSet(
                tsc, info);
              if (dataSet != null) {
                int curveType = DataDisplayInfo
                  .getCurveIndex(info.getDataType());
                if (curveType >= 0) {
                  ((Vector) curveLists
                    .get(curveType))
                    .add(dataSet);
                }
              }
            }
            break;
          }
        }
      }

      // The toolbar is turned off and a legend is requested; the legend panel is hidden again
      // after the components are built.
      PlotLayout layout = new PlotLayout();
      layout.setHasToolbar(false);
      layout.setHasLegend(true);
      // One variable per possible viewport; a paired group reuses its partner's viewport through
      // these variables, so each pair has to be handled in the order written.
      ViewportLayout v_left1 = null;
      ViewportLayout v_left2 = null;
      ViewportLayout v_left3 = null;
      ViewportLayout v_left4 = null;
      ViewportLayout v_left5 = null;
      ViewportLayout v_left7 = null;
      ViewportLayout v_left8 = null;
      ViewportLayout v_left9 = null;
      ViewportLayout v_right1 = null;
      ViewportLayout v_right2 = null;
      ViewportLayout v_right3 = null;
      ViewportLayout v_right5 = null;
      ViewportLayout v_right6 = null;
      ViewportLayout v_right7 = null;
      ViewportLayout v_right9 = null;

      // A single style factory serves every curve; each style is chosen from the series type
      // together with the curve group index.
      CurveStyleFactory factory = new CurveStyleFactory();

      // add precip inc and precip cum
      if (!((Vector) curveLists.get(2)).isEmpty()) {
        // Viewports are added in the order of these blocks, so moving a block changes where its
        // viewport falls in the layout. Most groups are passed 0.5 to addViewport, and groups 0,
        // 26, 1, 15 and 16 are passed 1.0.
        v_left2 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(2)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(2)).get(i);
          v_left2.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              2));

          // Only groups 2 and 17 name their axes; the other groups set a label only.
          v_left2.setAxisName("Y1",
            "Precip-Inc");
          // The label is set again for every curve, so the last dataset in the group decides the
          // axis label text and units.
          v_left2.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }

      // a paired group goes on the Y2 axis of an existing viewport, else into a new one
      if (!((Vector) curveLists.get(17)).isEmpty()) {
        // Group 17 needs a viewport of its own only when group 2 is empty; when group 2 is
        // present, group 17 goes on its Y2 axis so the two share a time axis.
        if (v_left2 == null) {
          v_left2 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(17)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(17)).get(i);
            v_left2.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                17));
            v_left2.setAxisName("Y1",
              "Precip-Cum");
            v_left2.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          // Y2 branch: group 17 shares group 2's viewport, with its own axis name and label.
          for (int i = 0; i < ((Vector) curveLists
            .get(17)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(17)).get(i);
            v_left2.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                17));
            v_left2.setAxisName("Y2",
              "Precip-Cum");
            v_left2.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 13 opens its own viewport; group 12 below is its Y2 partner.
      if (!((Vector) curveLists.get(13)).isEmpty()) {
        v_left7 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(13)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(13)).get(i);
          v_left7.addCurve("Y1", dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              13));
          v_left7.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // If group 13 was empty, group 12 takes the Y1 axis of a new viewport; otherwise it is drawn
      // on the Y2 axis of group 13's viewport.
      if (!((Vector) curveLists.get(12)).isEmpty()) {
        if (v_left7 == null) {
          v_left7 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(12)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(12)).get(i);
            v_left7.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                12));
            v_left7.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(12)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(12)).get(i);
            v_left7.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                12));
            v_left7.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 23 always gets a viewport of its own.
      if (!((Vector) curveLists.get(23)).isEmpty()) {
        v_right7 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(23)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(23)).get(i);
          v_right7.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              23));
          v_right7.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 19 opens a viewport that group 20 joins on Y2.
      if (!((Vector) curveLists.get(19)).isEmpty()) {
        v_left8 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(19)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(19)).get(i);
          v_left8.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              19));
          v_left8.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 20 goes on Y1 of a new viewport when group 19 is empty, and on Y2 of group 19's
      // viewport otherwise.
      if (!((Vector) curveLists.get(20)).isEmpty()) {
        if (v_left8 == null) {
          v_left8 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(20)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(20)).get(i);
            v_left8.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                20));
            v_left8.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(20)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(20)).get(i);
            v_left8.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                20));
            v_left8.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 21 opens a viewport that group 22 joins on Y2.
      if (!((Vector) curveLists.get(21)).isEmpty()) {
        v_left9 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(21)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(21)).get(i);
          v_left9.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              21));
          v_left9.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 22 goes on Y1 of a new viewport when group 21 is empty, and on Y2 of group 21's
      // viewport otherwise.
      if (!((Vector) curveLists.get(22)).isEmpty()) {
        if (v_left9 == null) {
          v_left9 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(22)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(22)).get(i);
            v_left9.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                22));
            v_left9.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(22)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(22)).get(i);
            v_left9.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                22));
            v_left9.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // In this pair the higher index is primary: group 25 opens the viewport and group 24 joins
      // it.
      if (!((Vector) curveLists.get(25)).isEmpty()) {
        v_right9 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(25)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(25)).get(i);
          v_right9.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              25));
          v_right9.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 24 goes on Y1 of a new viewport when group 25 is empty, and on Y2 of group 25's
      // viewport otherwise.
      if (!((Vector) curveLists.get(24)).isEmpty()) {
        if (v_right9 == null) {
          v_right9 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(24)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(24)).get(i);
            v_right9.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                24));
            v_right9.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(24)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(24)).get(i);
            v_right9.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                24));
            v_right9.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 6 opens a viewport that group 7 joins on Y2.
      if (!((Vector) curveLists.get(6)).isEmpty()) {
        v_left5 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(6)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(6)).get(i);
          v_left5.addCurve("Y1", dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              6));
          v_left5.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 7 goes on Y1 of a new viewport when group 6 is empty, and on Y2 of group 6's
      // viewport otherwise.
      if (!((Vector) curveLists.get(7)).isEmpty()) {
        if (v_left5 == null) {
          v_left5 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(7)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(7)).get(i);
            v_left5.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                7));
            v_left5.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(7)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(7)).get(i);
            v_left5.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                7));
            v_left5.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // axis label without units
      if (!((Vector) curveLists.get(14)).isEmpty()) {
        // Group 14 always gets a viewport of its own.
        v_right5 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(14)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(14)).get(i);
          v_right5.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              14));
          v_right5.setAxisLabel("Y1",
            dataset.getYAxisName());
        }
      }

      // Group 8 opens a viewport that group 9 joins on Y2.
      if (!((Vector) curveLists.get(8)).isEmpty()) {
        v_left3 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(8)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(8)).get(i);
          v_left3.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              8));
          v_left3.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 9 goes on Y1 of a new viewport when group 8 is empty, and on Y2 of group 8's
      // viewport otherwise.
      if (!((Vector) curveLists.get(9)).isEmpty()) {
        if (v_left3 == null) {
          v_left3 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(9)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(9)).get(i);
            v_left3.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                9));
            v_left3.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(9)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(9)).get(i);
            v_left3.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                9));
            v_left3.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 10 opens a viewport that group 11 joins on Y2.
      if (!((Vector) curveLists.get(10)).isEmpty()) {
        v_left4 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(10)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(10)).get(i);
          v_left4.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              10));
          v_left4.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 11 goes on Y1 of a new viewport when group 10 is empty, and on Y2 of group 10's
      // viewport otherwise.
      if (!((Vector) curveLists.get(11)).isEmpty()) {
        if (v_left4 == null) {
          v_left4 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(11)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(11)).get(i);
            v_left4.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                11));
            v_left4.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(11)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(11)).get(i);
            v_left4.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                11));
            v_left4.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }

      // Group 4 always gets a viewport of its own, with no Y2 partner.
      if (!((Vector) curveLists.get(4)).isEmpty()) {
        v_right3 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(4)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(4)).get(i);
          v_right3.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              4));
          v_right3.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                  + " ("
                  + dataset.yunits
                  + ")");
        }
      }

      // Group 3 opens a viewport that group 5 joins on Y2.
      if (!((Vector) curveLists.get(3)).isEmpty()) {
        v_left1 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(3)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(3)).get(i);
          v_left1.addCurve("Y1", dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              3));
          v_left1.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Group 5 goes on Y1 of a new viewport when group 3 is empty, and on Y2 of group 3's
      // viewport otherwise.
      if (!((Vector) curveLists.get(5)).isEmpty()) {
        if (v_left1 == null) {
          v_left1 = layout.addViewport(.5);
          for (int i = 0; i < ((Vector) curveLists
            .get(5)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(5)).get(i);
            v_left1.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                5));
            v_left1.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(5)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(5)).get(i);
            v_left1.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                5));
            v_left1.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Groups 0 and 26 share one viewport and its Y1 axis; it is created if either group has
      // curves, and each loop simply runs zero times for an empty group.
      if (!((Vector) curveLists.get(0)).isEmpty()
        || !((Vector) curveLists.get(26))
        .isEmpty()) {
        v_right1 = layout.addViewport(1.0);
        for (int i = 0; i < ((Vector) curveLists
          .get(0)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(0)).get(i);
          v_right1.addCurve("Y1", dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              0));
          v_right1.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
        // Group 26 curves are added after group 0 on the same Y1 axis, so when both groups are
        // present the label comes from the last group 26 dataset.
        for (int i = 0; i < ((Vector) curveLists
          .get(26)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(26)).get(i);
          v_right1.addCurve("Y1", dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              26));
          v_right1.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }

      // Group 1 goes on Y1 of a new viewport when groups 0 and 26 are both empty, and on Y2 of
      // their viewport otherwise.
      if (!((Vector) curveLists.get(1)).isEmpty()) {
        if (v_right1 == null) {
          v_right1 = layout.addViewport(1.0);
          for (int i = 0; i < ((Vector) curveLists
            .get(1)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(1)).get(i);
            v_right1.addCurve(
              "Y1",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                1));
            v_right1.setAxisLabel(
              "Y1",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        } else {
          for (int i = 0; i < ((Vector) curveLists
            .get(1)).size(); i++) {
            TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
              .get(1)).get(i);
            v_right1.addCurve(
              "Y2",
              dataset,
              factory.createStyle(
                dataset._timeSeries.type,
                1));
            v_right1.setAxisLabel(
              "Y2",
              dataset.getYAxisName()
                + " ("
                + dataset.yunits
                + ")");
          }
        }
      }
      // Group 18 always gets a viewport of its own.
      if (!((Vector) curveLists.get(18)).isEmpty()) {
        v_right2 = layout.addViewport(.5);
        for (int i = 0; i < ((Vector) curveLists
          .get(18)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(18)).get(i);
          v_right2.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              18));
          v_right2.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }

      // Group 15 always gets a viewport of its own.
      if (!((Vector) curveLists.get(15)).isEmpty()) {
        v_right6 = layout.addViewport(1.0);
        for (int i = 0; i < ((Vector) curveLists
          .get(15)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(15)).get(i);
          v_right6.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              15));
          v_right6.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      if (!((Vector) curveLists.get(16)).isEmpty()) {
        // This reassigns v_right7; any viewport already made for group 23 stays in the layout with
        // its curves, and this one is added after it.
        v_right7 = layout.addViewport(1.0);
        for (int i = 0; i < ((Vector) curveLists
          .get(16)).size(); i++) {
          TimeSeriesDataSet dataset = (TimeSeriesDataSet) ((Vector) curveLists
            .get(16)).get(i);
          v_right7.addCurve(
            "Y1",
            dataset,
            factory.createStyle(
              dataset._timeSeries.type,
              16));
          v_right7.setAxisLabel(
            "Y1",
            dataset.getYAxisName()
              + " ("
              + dataset.yunits
              + ")");
        }
      }
      // Components are rebuilt only when at least one curve group produced a viewport; otherwise
      // the panel keeps whatever it showed before.
      if (layout.getViewportCount() > 0) {
        this.plotPanel.buildComponents(layout);
        this.plotPanel.getLegendPanel().setVisible(false);
        // Label, tick and title font sizes are set after buildComponents, which creates the
        // components they apply to.
        this.plotPanel.setLabelFontSizes(10, 6, 10, 14);
        this.plotPanel.setTicFontSizes(10, 6, 10, 14);
        this.plotPanel.getTitlePanel().setFontSizes(12, 8,
          12, 16);
        // areaName may still be null here when no title rule applied.
        this.plotPanel.setTitle(areaName);
      }
    }
    // The plot is sized to this panel's current size less 10 pixels each way, and repainted even
    // when nothing was built.
    int width = this.getWidth();
    int height = this.getHeight();
    this.plotPanel.setBounds(0, 0, width - 10, height - 10);
    this.plotPanel.paintGfx();
  }

  /**
   * Counts the plot objects the embedded panel currently holds.
   */
  public int getPlotObjectCount() {
    return this.plotPanel.getPlotObjects().size();
  }

  /**
   * Always reports ready; the panel has nothing to check before use.
   */
  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * Does nothing, so the records and the plot survive a reset.
   */
  @Override
  public void reset() {

  }

  /**
   * Converts the units to the panel's unit system, taking the system from the
   * first dataset when none is set yet.
   */
  private void normalizeUnits(TimeSeriesContainer tsc) {
    // The unit string is lowercased only for the comparisons below, so "ACFT" and "acft" are
    // treated alike; a null units field would throw here.
    String units = tsc.units.toLowerCase();
    int type = HecDataConversion.getUnitSystem(units);
    // The first series converted while unitSystem is still 0 fixes the target system for the rest
    // of this panel's life.
    if (unitSystem == 0) {
      unitSystem = type;
    }
    // A series already in the target system is left exactly as it was read.
    if (type == unitSystem) {
      return;
    } else if (type == 1) {
      if (units.compareTo("acft") == 0) {
        HecDataConversion.convertUnits(tsc,
          unitSystem);
        // After conversion the values are divided by 1000 to match the "THOU" label; for example,
        // a converted value of 2500 becomes 2.5.
        for (int i = 0; i < tsc.numberValues; i++) {
          tsc.values[i] = tsc.values[i] / 1000.0;
        }
        tsc.units = new String("THOU M3");
      } else if (units.compareTo("acre") == 0) {
        HecDataConversion.convertUnits(tsc,
          unitSystem);
        for (int i = 0; i < tsc.numberValues; i++) {
          tsc.values[i] = tsc.values[i] / 1000.0;
        }
        tsc.units = new String("THOU M2");
      } else if (units.compareTo("in/in") == 0) {
        // A dimensionless ratio is the same number in either system, so only the label changes.
        tsc.units = new String("MM/MM");
      } else if (units.compareTo("ft") == 0) {
        // Converted, then given the label "M".
        HecDataConversion.convertUnits(tsc,
          unitSystem);
        tsc.units = new String("M");
      } else if (units.compareTo("mg/l") == 0) {
        // mg/l is left unchanged
      } else {
        // Any other unit relies on HecDataConversion for both the values and the label.
        HecDataConversion.convertUnits(tsc,
          unitSystem);
      }
    } else {
      // Covers every other source system that differs from the target; these units are converted
      // and relabeled to "FT", "ACRE" and "ACFT" with no scaling by 1000.
      if (units.compareTo("m") == 0) {
        HecDataConversion.convertUnits(tsc,
          unitSystem);

        tsc.units = new String("FT");

      } else if (units.compareTo("thou m2") == 0) {
        HecDataConversion.convertUnits(tsc,
          unitSystem);
        tsc.units = new String("ACRE");

      } else if (units.compareTo("thou m3") == 0) {
        HecDataConversion.convertUnits(tsc,
          unitSystem);
        tsc.units = new String("ACFT");

      } else if (units.compareTo("mm/mm") == 0) {
        // As with in/in above, only the ratio's label changes and the values stay as they are.
        tsc.units = new String("IN/IN");
      } else if (units.compareTo("mg/l") == 0) {
        // mg/l is left unchanged
      } else {
        // Other units are left to HecDataConversion for both the values and the label.
        HecDataConversion.convertUnits(tsc,
          unitSystem);
      }

    }
  }

}
