/*
 * Lists the six grain types that each get a deposition shape row, with the message keys for that
 * row's label and tooltip. Only COBBLE and BOULDER set isAgu20, which makes DepositionShapeRow
 * show them only for the AGU_20 model version.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.sediment.GrainType;

enum GrainDepositionShape {

    CLAY(GrainType.CLAY, "RSB_ClayDepositionShape_L", "RSB_ClayDepositionShape_TT", false),
    SILT(GrainType.SILT, "RSB_SiltDepositionShape_L", "RSB_SiltDepositionShape_TT", false),
    SAND(GrainType.SAND, "RSB_SandDepositionShape_L", "RSB_SandDepositionShape_TT", false),
    GRAVEL(GrainType.GRAVEL, "RSB_GravelDepositionShape_L", "RSB_GravelDepositionShape_TT", false),
    COBBLE(GrainType.COBBLE, "RSB_CobbleDepositionShape_L", "RSB_CobbleDepositionShape_TT", true),
    BOULDER(GrainType.BOULDER, "RSB_BoulderDepositionShape_L", "RSB_BoulderDepositionShape_TT", true);

    final GrainType grainType;
    final String labelKey;
    final String tooltipKey;
    final boolean isAgu20;

    GrainDepositionShape(GrainType grainType, String labelKey, String tooltipKey, boolean isAgu20) {
        this.grainType = grainType;
        this.labelKey = labelKey;
        this.tooltipKey = tooltipKey;
        this.isAgu20 = isAgu20;
    }
}
