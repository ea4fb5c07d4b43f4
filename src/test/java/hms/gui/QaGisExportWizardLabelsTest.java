package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.Messages;

import org.junit.jupiter.api.Test;

/**
 * GIS > Export Elements: the wizard lists element types under GisExportWiz_ElemType_* labels and
 * runs the export whose GisFeatureWiz_ElemType_* label equals the chosen one, so each pair must
 * read the same or Finish exports nothing.
 */
class QaGisExportWizardLabelsTest {

    @Test
    void listedElementTypesMatchTheExportsRun() {
        for (String type : new String[] {"Subbasins", "Reaches", "Reservoirs"}) {
            assertEquals(Messages.get("GisExportWiz_ElemType_" + type), Messages.get("GisFeatureWiz_ElemType_" + type));
        }
    }
}
