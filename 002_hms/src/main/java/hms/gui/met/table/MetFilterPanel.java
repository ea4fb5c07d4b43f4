/*
 * Lets the user pick how subbasins in met tables are filtered and announces each pick as a
 * filterSelection property change carrying a BasinFilter, CpFilter, ZoneFilter or NoFilter. The
 * filter-type combo decides which label and combo pairs are shown: basin; basin and cp; or basin,
 * zone code and zone. The combos form a chain. A basin change rebuilds the cp and zone code
 * combos, and a basin or zone code change rebuilds the zone combo. Each rebuild releases the old
 * combo and wires the same listeners onto its replacement. Every change ends by firing the current
 * selection; the old value is null, so listeners are always notified.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.gui.combo.BasinFilterCombo;
import hms.gui.combo.BasinFilterComboBox;
import hms.gui.combo.OptionComboBox;
import hms.gui.combo.ZoneCodeCombo;
import hms.gui.combo.ZoneCombo;
import hms.gui.filter.BasinFilter;
import hms.gui.filter.CpFilter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.ZoneFilter;
import hms.model.met.MetModel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel for selecting different options for filtering the displayed subbasins
 * in tables.
 */
public class MetFilterPanel
    extends JPanel {

  JLabel basinLabel;

  BasinFilterComboBox basinBox;

  JLabel cpLabel;

  BasinFilterCombo cpBox;

  OptionComboBox filterBox;

  JLabel zoneCodeLabel;

  ZoneCodeCombo zoneCodeBox;

  JLabel zoneLabel;

  ZoneCombo zoneBox;

  /**
   * Constructs a Met filter panel from the given parameters.
   *
   * @param basins The meteorology.
   */
  MetFilterPanel(MetModel basins) {
    super();
    setLayout(new FlowLayout(FlowLayout.TRAILING));

    JLabel comboLabel = new JLabel(Messages.getString("MetFilter_FilterBy_L"));
    comboLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    comboLabel.setToolTipText(Messages.getString("MetFilter_FilterBy_TT"));
    // The filter label and filterBox are the first two components, at indexes 0 and 1, and
    // rebuildFilterPanel keeps exactly those two.
    add(comboLabel);

    filterBox = new OptionComboBox();
    this.add(filterBox);

    filterBox.addActionListener(
        e -> {
          rebuildFilterPanel();
          fireSelection();
        }
    );

    // The basin, cp and zone widgets are created here but not added; rebuildFilterPanel adds them
    // only when the chosen filter type needs them.
    basinLabel = new JLabel(Messages.getString("MetFilter_SelectBasin_L"));
    basinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    basinLabel.setToolTipText(Messages.getString("MetFilter_SelectBasin_TT"));
    basinBox = new BasinFilterComboBox(basins);
    basinBox.addActionListener(
        e -> {
          rebuildBasin();
          rebuildZone();
          rebuildFilterPanel();
          fireSelection();
        }
    );

    cpLabel = new JLabel(Messages.getString("MetFilter_SelectCp_L"));
    cpLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    cpLabel.setToolTipText(Messages.getString("MetFilter_SelectCp_TT"));
    // The basin selection, and below the zone code selection, are read once to seed the dependent
    // combos. String.valueOf turns a null selection into the text "null" instead of failing.
    String basinName = String.valueOf(basinBox.getSelectedItem());
    cpBox = new BasinFilterCombo(basinName);
    cpBox.addActionListener(e -> fireSelection());

    zoneCodeLabel = new JLabel(Messages.getString("MetFilter_SelectZc_L"));
    zoneCodeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    zoneCodeLabel.setToolTipText(Messages.getString("MetFilter_SelectZc_TT"));
    zoneCodeBox = new ZoneCodeCombo(basinName);

    zoneCodeBox.addActionListener(
        e -> {
          rebuildZone();
          rebuildFilterPanel();
          fireSelection();
        }
    );

    zoneLabel = new JLabel(Messages.getString("MetFilter_SelectZone_L"));
    zoneLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    zoneLabel.setToolTipText(Messages.getString("MetFilter_SelectZone_TT"));
    String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());
    zoneBox = new ZoneCombo(basinName, zoneCode);
    zoneBox.addActionListener(e -> fireSelection());
  }

  /**
   * Releases the cp and zone code combos and builds new ones for the current basin. The zone code
   * combo is a new object, so its listener must be attached again. The basin listener then calls
   * rebuildZone, which reads the new zone code, and then rebuildFilterPanel, which puts the new
   * combos into the layout.
   */
  private void rebuildBasin() {
    String basinName = String.valueOf(basinBox.getSelectedItem());
    cpBox.release();
    zoneCodeBox.release();
    cpBox = new BasinFilterCombo(basinName);
    cpBox.addActionListener(e -> fireSelection());
    zoneCodeBox = new ZoneCodeCombo(basinName);

    zoneCodeBox.addActionListener(
        e -> {
          rebuildZone();
          rebuildFilterPanel();
          fireSelection();
        }
    );
  }

  /**
   * Reads zoneCodeBox, so after a basin change it must run after rebuildBasin or it would build
   * zones from the old basin's zone code.
   */
  private void rebuildZone() {
    String basinName = String.valueOf(basinBox.getSelectedItem());
    String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());
    zoneBox.release();
    zoneBox = new ZoneCombo(basinName, zoneCode);
    zoneBox.addActionListener(e -> fireSelection());
  }

  private void rebuildFilterPanel() {

    // Remove all components except the filter label and combo.
    while (this.getComponentCount() > 2) {
      // Removing index 2 repeatedly strips every filter-specific component while the label and
      // filterBox stay in place.
      this.remove(2);
    }
    // The type is compared with localized strings; a type matching none of the three leaves only
    // the label and filterBox shown.
    String filterType = String.valueOf(filterBox.getSelectedItem());

    // Basin filter.
    if (filterType.equals(Messages.getString("BasinFilter"))) {
      add(basinLabel);
      add(basinBox);
    }

    // Cp filter.
    if (filterType.equals(Messages.getString("CpFilter"))) {
      add(basinLabel);
      add(basinBox);
      add(cpLabel);
      add(cpBox);
    }

    // Zone filter.
    if (filterType.equals(Messages.getString("ZoneFilter"))) {
      add(basinLabel);
      add(basinBox);
      add(zoneCodeLabel);
      add(zoneCodeBox);
      add(zoneLabel);
      add(zoneBox);
    }
    // Components were added or removed on a visible panel, so the layout must be revalidated and
    // repainted to show the change.
    this.revalidate();
    this.repaint();
  }

  /**
   * Builds the filter from the current selections. For a zone filter the zone code is passed to
   * setCpId. Any type other than the three named ones yields NoFilter.
   */
  private void fireSelection() {
    String filterType = String.valueOf(filterBox.getSelectedItem());
    String basinName = String.valueOf(basinBox.getSelectedItem());

    // Basin filter.
    if (filterType.equals(Messages.getString("BasinFilter"))) {
      firePropertyChange(
          "filterSelection",
          null,
          BasinFilter.builder()
              .setBasinId(basinName).build()
      );
    } else if (filterType.equals(Messages.getString("CpFilter"))) {
      String cpName = String.valueOf(cpBox.getSelectedItem());
      firePropertyChange(
          "filterSelection",
          null,
          CpFilter.builder()
              .setCpId(cpName)
              .setBasinId(basinName)
              .build()
      );
      // Zone filter.
    } else if (filterType.equals(Messages.getString("ZoneFilter"))) {
      String zoneCode = String.valueOf(zoneCodeBox.getSelectedItem());
      String zoneName = String.valueOf(zoneBox.getSelectedItem());
      firePropertyChange(
          "filterSelection",
          null,
          ZoneFilter.builder()
              .setBasinId(basinName)
              .setCpId(zoneCode)
              .setZoneId(zoneName)
              .build()
      );

      // No filter.
    } else {
      firePropertyChange("filterSelection", null, NoFilter.builder().build());
    }
  }

  /**
   * basinBox is refreshed, but the three dependent combos are only released, not replaced; new
   * ones appear only when a later basin or zone code change runs rebuildBasin or rebuildZone.
   */
  public void refreshEditors() {
    basinBox.refresh();
    cpBox.release();
    zoneCodeBox.release();
    zoneBox.release();
  }
}
