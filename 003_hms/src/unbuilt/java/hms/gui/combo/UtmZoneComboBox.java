/*
 * Offers SHG and north and south UTM labels for zones 1 to 60, converting labels to integer codes
 * with epsgOf and back with zoneLabel.
 */
package hms.gui.combo;

import hms.gui.widget.ChoiceField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class UtmZoneComboBox extends ChoiceField<String> {

    public UtmZoneComboBox() {

        var items = new ArrayList<String>();

        // 60 zones x 2 (N and S) = 120, plus one for the SHG
        for (int zone = 1; zone <= 60; ++ zone) {
            items.add("UTM " + zone + " N");
            items.add("UTM " + zone + " S");
        }

        // SHG heads the list, giving 121 entries.
        List<String> list = new ArrayList<>();
        list.add("SHG");
        list.addAll(items);
        setModel(new DefaultComboBoxModel<>(list.toArray(String[]::new)));
        setSelectedItem("SHG");
    }

    public int selectedEpsg() {
        return epsgOf(String.valueOf(getSelectedItem()));
    }

    // "UTM <zone> N" maps to 326<zone>, "UTM <zone> S" to 327<zone>
    public static int epsgOf(String name) {
        if (name.equals("SHG")) {
            return 5070;
        }
        // Takes the text between "UTM " and the last two characters: "UTM 5 N" gives 5, padded to
        // 05, so 32605.
        int zone = Integer.parseInt(name.substring(4, name.length() - 2));
        if (name.substring(name.length() - 1).equals("N")) {
            return Integer.parseInt("326" + String.format("%02d", zone));
        }
        return Integer.parseInt("327" + String.format("%02d", zone));
    }

    public static String zoneLabel(int epsg) {
        if (epsg == 0 || epsg == 5070) return "SHG";
        String string = Integer.toString(epsg);
        // The third digit picks N or S and the last two, less leading zeros, give the zone: 32705
        // gives "UTM 5 S"; other digits fall back to SHG.
        int zoneType = Character.getNumericValue(string.charAt(2));
        String zoneNumber = string.substring(string.length() - 2).replaceFirst("^0+(?!$)", "");
        if (zoneType == 6)
            return "UTM " + zoneNumber + " N";
        else if (zoneType == 7)
            return "UTM " + zoneNumber + " S";
        return "SHG";
    }
}
