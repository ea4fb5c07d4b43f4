/*
 * Offers SHG followed by 120 UTM zone labels, north and south for zones 1 to 60, and selects SHG
 * by default. It converts between these labels and integer EPSG codes. parseEpsg and toLabel are
 * static, so callers can convert without a combo.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/** Projection combo box
 *
 */
public class ProjectionCombo extends SearchableComboBox<String> {

    /** Create new projection combobox */
    public ProjectionCombo() {
        ArrayList<String> utms = new ArrayList<>();
        int i;
        // Each zone adds its N label and then its S label, so the order runs UTM 1 N, UTM 1 S, UTM
        // 2 N and so on.
        for (i=1; i<=60; i++) {
            utms.add("UTM " + i + " N");
            utms.add("UTM " + i + " S");
        }
        List<String> list = new ArrayList<>();
        list.add("SHG");
        list.addAll(utms);
        setModel(new DefaultComboBoxModel<>(list.toArray(String[]::new)));
        setSelectedItem("SHG");
    }


    /** Get EPSG code of selected projection
     *
     * @return the EPSG project code
     */
    public int getSelectedEpsg() {
        return parseEpsg(String.valueOf(getSelectedItem()));
    }


    ////////////////////////////////////////////////////////
    /*               * EPSG CONVERSION *                 */
    ////////////////////////////////////////////////////////

    /** Convert a projection label to an EPSG code
     *
     * @param proj the projection label
     * @return the projection's EPSG code
     */
    public static int parseEpsg(String proj) {
        if(proj.equals("SHG")) {
            return 5070;
        } else {
            // The zone lies between the four-character prefix and the trailing space and letter;
            // for UTM 12 S, substring(4, 6) gives 12 and the result is 32712.
            int zone = Integer.parseInt(proj.substring(4, proj.length()-2));
            if(proj.substring(proj.length()-1).equals("N")) {
                // Zero-padding keeps five digits, so UTM 5 N becomes 32605.
                return Integer.parseInt("326"+ String.format("%02d", zone));
            } else {
                return Integer.parseInt("327"+ String.format("%02d", zone));
            }
        }
    }

    /** Convert an EPSG code to a projection label
     *
     * @param epsg the projection's EPSG code
     * @return the projection label
     */
    public static String toLabel(int epsg) {
        if(epsg == 0 || epsg == 5070) {
            return "SHG";
        }
        String epsgString = Integer.toString(epsg);
        // The third digit picks the hemisphere and the last two digits give the zone; 32605 yields
        // 6 and 05, which becomes UTM 5 N.
        int northOrSouth = Character.getNumericValue(epsgString.charAt(2));
        String zone = epsgString.substring(epsgString.length()-2);
        // Strips leading zeros but keeps the last digit, so 05 becomes 5.
        zone = zone.replaceFirst("^0+(?!$)", "");
        if(northOrSouth == 6) {
            return "UTM " + zone + " N";
        }else if(northOrSouth == 7) {
            return "UTM " + zone + " S";
        }else {
            return "SHG";
        }
    }

}
