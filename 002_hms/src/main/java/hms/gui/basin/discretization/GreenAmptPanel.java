/*
 * Sets up renderers and editors for the Green and Ampt discretization table, finding each column
 * by its localized header text. The header strings must match the ones GreenAmptTableModel builds,
 * including its choice between English and SI labels, or the lookups fail. The subbasin column
 * gets a truncating renderer, and the seven parameter columns get right-aligned text editors and
 * one shared right-aligned renderer. After that, the initial type column's editor is replaced with
 * a two-choice combo box.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.table.CellEditorWrapper;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.common.table.CellTextField;
import hms.model.basin.greenampt.InitialVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Defines the green and ampt subbasin discretization view.
 */
public class GreenAmptPanel extends BasinTable {

    private static final Logger logger = Logger.getLogger( GreenAmptPanel.class.getName() );

    /**
     * Constructor.
     *
     * @param builder the table configuration
     */
    public GreenAmptPanel( BasinTableBuilder builder ) {
        super( builder );

        List subbasinNames = new ArrayList( Collections.singletonList( Messages.get("Global_GreenAmpt_Subbasin") ) );

        AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
        subbasinRenderer.setTruncating( true );

        subbasinNames.forEach( columnName -> {
            // A failed lookup for the subbasin column is logged at SEVERE and skipped, so the
            // panel is still built.
            try {
                TableColumn column = getColumn( (String)columnName );
                column.setCellRenderer( subbasinRenderer );
            } catch( IllegalArgumentException ex) {
                logger.log( Level.SEVERE, ex, ex::getMessage );
            }
        } );

        // configure parameter columns
        List columnNames;

        // Unit system 1 selects the _En labels for suction and conductivity and any other value
        // selects the _SI labels, matching the same test in GreenAmptTableModel.
        if ( basin.getUnitSystem() == 1 ) {
            columnNames = new ArrayList(  Arrays.asList(
                Messages.get("Global_GreenAmpt_InitialType"),
                Messages.get("Global_GreenAmpt_InitialDeficit"),
                Messages.get("Global_GreenAmpt_InitialContent"),
                Messages.get("Global_GreenAmpt_SaturatedContent"),
                Messages.get("Global_GreenAmpt_WetFrontSuction_En"),
                Messages.get("Global_GreenAmpt_Conductivity_En"),
                Messages.get("Global_GreenAmpt_Impervious") ) );
        } else {
            columnNames = new ArrayList( Arrays.asList(
                Messages.get("Global_GreenAmpt_InitialType"),
                Messages.get("Global_GreenAmpt_InitialDeficit"),
                Messages.get("Global_GreenAmpt_InitialContent"),
                Messages.get("Global_GreenAmpt_SaturatedContent"),
                Messages.get("Global_GreenAmpt_WetFrontSuction_SI"),
                Messages.get("Global_GreenAmpt_Conductivity_SI"),
                Messages.get("Global_GreenAmpt_Impervious") ) );
        }

        AlignedCellRenderer valueRenderer = new AlignedCellRenderer();
        valueRenderer.setTruncating( true );
        valueRenderer.setHorizontalAlignment( SwingConstants.RIGHT );

        // Unlike the subbasin loop, this loop does not catch a failed header lookup, so that
        // exception leaves the constructor.
        columnNames.forEach( (Consumer<String>) s -> {
            TableColumn column = getColumn( s );

            CellTextField cellTextField = new CellTextField();
            cellTextField.setHorizontalAlignment( SwingConstants.RIGHT );
            column.setCellEditor( new CellEditorWrapper( cellTextField ) );

            column.setCellRenderer( valueRenderer );
        } );

        WindowAware.register( this );

        // This must run after the loop above, which gave the initial type column a text editor
        // that the combo editor now replaces. The option strings are enum toString values, the
        // same text that GreenAmptTableModel.setValueAt passes on to
        // GreenAmptParameters.setInitialVariable.
        String[] options = {
            InitialVariable.MOISTURE_DEFICIT.toString(),
            InitialVariable.WATER_CONTENT.toString()
        };

        SearchableComboBox choices = new SearchableComboBox();
        choices.setModel( new DefaultComboBoxModel<>( options ) );
        getColumn( Messages.get( "Global_GreenAmpt_InitialType" ) ).setCellEditor( new CellEditorWrapper( choices ) );
    }
}
