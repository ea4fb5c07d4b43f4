/*
 * Searchable combo box of coordinate systems: SHG, then north and south names for UTM zones 1 to
 * 60, with SHG selected at start. Two static converters map between these names and EPSG codes.
 * getEpsgCode and getZoneName apply them to the current selection.
 */
package hms.gui.combo;

import hms.core.spatial.ProjectionNames;
import hms.gui.widget.SearchableComboBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class UtmZoneComboBox extends SearchableComboBox {

    public UtmZoneComboBox() {
        ArrayList arrayList = new ArrayList<>();
        // Gives 120 zone names, N before S for each zone (UTM 1 N, UTM 1 S, ..., UTM 60 S); with
        // SHG in front there are 121 items.
        for (int i = 1; i <= 60; i++) {
            arrayList.add("UTM " + i + " N");
            arrayList.add("UTM " + i + " S");
        }
        List list = new ArrayList<>();
        list.add("SHG");
        list.addAll(arrayList);

        setModel(new DefaultComboBoxModel<String>((String[]) list.toArray(String[]::new)));
        setSelectedItem("SHG");
    }

    public int getEpsgCode() {
        return parseEpsgCode(String.valueOf(getSelectedItem()));
    }

    public static int parseEpsgCode(String zoneName) {
        if (zoneName.equals("SHG")) {
            return 5070;
        } else {
            // The zone digits sit between the four-character prefix and the two-character suffix:
            // UTM 12 N has length 8, so substring(4, 6) is 12. Text in any other shape throws a
            // runtime exception.
            int zoneNum = Integer.parseInt(zoneName.substring(4, zoneName.length() - 2));
            String zoneNorthOrSouth = zoneName.substring(zoneName.length() - 1);
            if (zoneNorthOrSouth.equals("N")) {
                // Padding keeps two digits, so zone 5 north gives 32605 and zone 12 south gives
                // 32712. Any suffix other than N is treated as south.
                return Integer.parseInt("326" + String.format("%02d", zoneNum));
            } else {
                return Integer.parseInt("327" + String.format("%02d", zoneNum));
            }
        }
    }

    public String getZoneName() {
        return ProjectionNames.getProjectionName(getEpsgCode());
    }

    public static String epsgToZoneName(int epsgParam) {
        if (epsgParam == 0 || epsgParam == 5070) {
            return "SHG";
        } else {
            String epsg = Integer.toString(epsgParam);
            // third digit of 326xx / 327xx codes: 6 = north, 7 = south
            int northOrSouth = Character.getNumericValue(epsg.charAt(2));
            // The regex strips leading zeros but keeps a last digit, so 32605 gives 5 and 32760
            // gives 60. charAt(2) needs a code of at least three digits.
            String zoneNum = epsg.substring(epsg.length() - 2).replaceFirst("^0+(?!$)", "");
            if (northOrSouth == 6) {
                return "UTM " + zoneNum + " N";
            } else if (northOrSouth == 7) {
                return "UTM " + zoneNum + " S";
            }
        }
        // Reached when the third digit is neither 6 nor 7; for example 4326 gives SHG.
        return "SHG";
    }
}
