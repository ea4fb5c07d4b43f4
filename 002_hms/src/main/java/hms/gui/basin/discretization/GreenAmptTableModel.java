/*
 * Supplies the Green and Ampt discretization grid over GreenAmptParameters rows. Column 0 is the
 * subbasin name, column 1 the initial variable, and columns 2 to 7 the deficit, initial content,
 * saturated content, wetting front suction, hydraulic conductivity and percent impervious. Reads,
 * writes and modified flags are routed by column index to the matching row getter, setter or
 * is...Modified method. Editability follows the row's initial variable, so values that are hidden
 * cannot be typed into. The header labels here must stay equal to the ones GreenAmptPanel uses to
 * find its columns.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LossParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Green and Ampt discretization table model.
 */
public class GreenAmptTableModel extends BasinTableModel {

    /**
     * Constructor.
     */
    GreenAmptTableModel(BasinTableModelBuilder builder) {
        super( builder );
        // Unit system 1 picks the English suction and conductivity headers and any other value
        // picks SI; the header order fixes the column indexes used below.
        if ( basinManager.getUnitSystem() == 1 ) {
            this.columnNames = new String[] {
                Messages.get("Global_GreenAmpt_Subbasin"),
                Messages.get("Global_GreenAmpt_InitialType"),
                Messages.get("Global_GreenAmpt_InitialDeficit"),
                Messages.get("Global_GreenAmpt_InitialContent"),
                Messages.get("Global_GreenAmpt_SaturatedContent"),
                Messages.get("Global_GreenAmpt_WetFrontSuction_En"),
                Messages.get("Global_GreenAmpt_Conductivity_En"),
                Messages.get("Global_GreenAmpt_Impervious") };
        } else {
            this.columnNames = new String[] {
                Messages.get("Global_GreenAmpt_Subbasin"),
                Messages.get("Global_GreenAmpt_InitialType"),
                Messages.get("Global_GreenAmpt_InitialDeficit"),
                Messages.get("Global_GreenAmpt_InitialContent"),
                Messages.get("Global_GreenAmpt_SaturatedContent"),
                Messages.get("Global_GreenAmpt_WetFrontSuction_SI"),
                Messages.get("Global_GreenAmpt_Conductivity_SI"),
                Messages.get("Global_GreenAmpt_Impervious")  };
        }
        // Every column is typed String, including the initial type, because the row exposes it as
        // label text.
        this.columnClasses = new Class[columnNames.length];
        Arrays.fill(this.columnClasses, String.class);
    }

    @Override
    public List computeRowKeys() {
        return new ArrayList( Arrays.asList (
            LossParameter.MOISTURE_DEFICIT.getInternalName(),
            LossParameter.INITIAL_CONTENT.getInternalName(),
            LossParameter.SATURATED_CONTENT.getInternalName(),
            LossParameter.WETTING_FRONT_SUCTION.getInternalName(),
            LossParameter.HYDRAULIC_CONDUCTIVITY.getInternalName(),
            LossParameter.PERCENT_IMPERVIOUS.getInternalName() ) );
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex ) {
        // Column 0 and indexes above 7 fall through with no change; values are cast to String,
        // matching the declared column classes.
        GreenAmptParameters greenAmpt = (GreenAmptParameters) rows.get( rowIndex );

        if ( 1 == columnIndex ) {
            greenAmpt.setInitialVariable( (String)value );
        } else if (2 == columnIndex ) {
            greenAmpt.setMoistureDeficit( (String)value );
        } else if (3 == columnIndex ) {
            greenAmpt.setInitialContent( (String)value );
        } else if (4 == columnIndex ) {
            greenAmpt.setSaturatedContent( (String)value );
        } else if (5 == columnIndex ) {
            greenAmpt.setWettingFrontSuction( (String)value );
        } else if (6 == columnIndex ) {
            greenAmpt.setHydraulicConductivity( (String)value );
        } else if (7 == columnIndex ) {
            greenAmpt.setPercentImpervious( (String)value );
        }
    }

    @Override
    public Object getValueAt(final int rowIndex,
                             final int columnIndex ) {
        GreenAmptParameters greenAmpt = (GreenAmptParameters) rows.get( rowIndex );

        // Hidden parameters come back as "" from the row getters, so the grid shows blanks for
        // them; indexes above 7 return null.
        if ( 0 == columnIndex ) {
            return greenAmpt.getName();
        } else if ( 1 == columnIndex ) {
            return greenAmpt.getInitialVariable();
        } else if (2 == columnIndex ) {
            return greenAmpt.getMoistureDeficit();
        } else if (3 == columnIndex ) {
            return greenAmpt.getInitialContent();
        } else if (4 == columnIndex ) {
            return greenAmpt.getSaturatedContent();
        } else if (5 == columnIndex ) {
            return greenAmpt.getWettingFrontSuction();
        } else if (6 == columnIndex ) {
            return greenAmpt.getHydraulicConductivity();
        } else if (7 == columnIndex ) {
            return greenAmpt.getPercentImpervious();
        }

        return null;
    }

    @Override
    public boolean isCellModified( final int rowIndex,
                                   final int columnIndex ) {
        GreenAmptParameters greenAmpt = (GreenAmptParameters)rows.get( rowIndex );

        // The name column is never flagged as modified, and an index outside 0 to 7 is reported as
        // modified.
        if ( 0 == columnIndex ) {
            return false;
        } else if ( 1 == columnIndex ) {
            return greenAmpt.isInitialVariableModified();
        } else if (2 == columnIndex ) {
            return greenAmpt.isMoistureDeficitModified();
        } else if (3 == columnIndex ) {
            return greenAmpt.isInitialContentModified();
        } else if (4 == columnIndex ) {
            return greenAmpt.isSaturatedContentModified();
        } else if (5 == columnIndex ) {
            return greenAmpt.isWettingFrontSuctionModified();
        } else if (6 == columnIndex ) {
            return greenAmpt.isHydraulicConductivityModified();
        } else if (7 == columnIndex ) {
            return greenAmpt.isPercentImperviousModified();

        }

        return true;
    }

    @Override
    public boolean isCellEditable(final int rowIndex,
                                  final int columnIndex) {
        if ( columnIndex == 0 ) {
            return false;
        }

        // Editability is decided from the label string, compared with the enum's toString, so it
        // follows the row's buffered choice rather than the basin's value.
        GreenAmptParameters greenAmpt = (GreenAmptParameters) rows.get( rowIndex );
        String value = greenAmpt.getInitialVariable();

        // A row under water content locks column 2, and a row under moisture deficit locks columns
        // 3 and 4. These are the same cells the row getters blank; every other parameter column
        // stays editable.
        if ( value.equals( InitialVariable.WATER_CONTENT.toString() ) && columnIndex == 2 ) {
            return false;
        }
        if ( value.equals( InitialVariable.MOISTURE_DEFICIT.toString() ) && columnIndex == 3 ) {
            return false;
        }
        if ( value.equals( InitialVariable.MOISTURE_DEFICIT.toString() ) && columnIndex == 4 ) {
            return false;
        }

        return true;
    }
}
