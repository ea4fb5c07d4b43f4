/*
 * Builds lookup tables, one per enum, that turn a constant's ordinal into a fixed case number
 * counted from 1, leaving 0 for any constant not listed. The static initializer fills all of them
 * once, when the class is first initialized. The fields are package-visible, so code in this
 * package can read them. Each table is sized from values().length of the enum present at run time,
 * so every ordinal indexes inside it. Each store sits in its own try block that swallows
 * NoSuchFieldError, so a constant absent from the enum at run time costs only its own entry and
 * the class still initializes.
 */
package hms.gui.explorer;

import hms.KinematicWaveElementType;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;

class ExplorerSwitchMaps
{

    /**
     * Indexed by LossMethodType ordinal; assigned in the static block from the table filled under
     * the loss-type comment below.
     */
    static final int[] baseflowMethodMap;
    /**
     * Unlike the other tables it is created at its declaration, so it exists before the static
     * block begins and its entries are filled first. It maps BaseflowMethod ordinals to 1 through
     * 6.
     */
    static final int[] baseflowTypeMap = new int[BaseflowMethod.values().length];
    /**
     * Maps KinematicWaveElementType ordinals to 1 through 5.
     */
    static final int[] categoryMap;
    /**
     * Maps PrecipMethod ordinals to 1 through 9.
     */
    static final int[] averageMethodMap;
    /**
     * Maps LongwaveMethod ordinals to 1 through 6.
     */
    static final int[] longwaveMethodMap;
    /**
     * Maps ShortwaveMethod ordinals to 1 through 10.
     */
    static final int[] shortwaveMethodMap;
    /**
     * Maps DiscretizationType ordinals to 1 through 3.
     */
    static final int[] structureTypeMap;
    /**
     * Maps TransformMethod ordinals to 1 through 8.
     */
    static final int[] routingMethodMap;
    /**
     * Maps GriddingMode ordinals to 1 through 3.
     */
    static final int[] lossMethodMap;

    static
    {
        // For example, baseflowTypeMap[BaseflowMethod.RECESSION.ordinal()] ends up as 4, while a
        // BaseflowMethod constant not listed in these blocks reads 0.
        try
        {
            baseflowTypeMap[BaseflowMethod.BOUNDED_RECESSION.ordinal()] = 1;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowTypeMap[BaseflowMethod.MONTHLY_CONSTANT.ordinal()] = 2;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowTypeMap[BaseflowMethod.NL_BOUSSINESQ.ordinal()] = 3;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowTypeMap[BaseflowMethod.RECESSION.ordinal()] = 4;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowTypeMap[BaseflowMethod.LINEAR_RESERVOIR.ordinal()] = 5;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowTypeMap[BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW.ordinal()] = 6;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        // From here each table is built in a local and stored in its final field straight away.
        // The field thus gets its single assignment before any entry is written, and stores made
        // through either name fill the same array.
        final int[] routingTable = new int[TransformMethod.values().length];
        routingMethodMap = routingTable;
        try
        {
            // CLARK reads 1 and TABULAR_TRANSFORM reads 8; each number appears once in this table,
            // so no two listed constants share a case.
            routingTable[TransformMethod.CLARK.ordinal()] = 1;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.KINEMATIC_WAVE.ordinal()] = 2;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.MOD_CLARK.ordinal()] = 3;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.TWO_D_DIFFUSION_WAVE.ordinal()] = 4;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.SCS_TRANSFORM.ordinal()] = 5;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.SNYDER.ordinal()] = 6;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.S_GRAPH_TRANSFORM.ordinal()] = 7;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            routingMethodMap[TransformMethod.TABULAR_TRANSFORM.ordinal()] = 8;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        // Each kinematic wave element type gets its own number; the two plane kinds are kept apart
        // as 4 and 5.
        final int[] categoryTable = new int[KinematicWaveElementType.values().length];
        categoryMap = categoryTable;
        try
        {
            categoryTable[KinematicWaveElementType.KW_CHANNEL.ordinal()] = 1;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            categoryMap[KinematicWaveElementType.KW_COLLECTOR.ordinal()] = 2;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            categoryMap[KinematicWaveElementType.KW_SUB_COLLECTOR.ordinal()] = 3;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            categoryMap[KinematicWaveElementType.KW_PLANE_1.ordinal()] = 4;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            categoryMap[KinematicWaveElementType.KW_PLANE_2.ordinal()] = 5;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }

        // Holds LossMethodType constants from the loss package, numbered 1..13. Adding a constant
        // without an entry leaves it at 0, which is the default branch.
        final int[] baseflowMethodTable = new int[LossMethodType.values().length];
        // The field is bound to the table before the entries are stored, so the stores through
        // baseflowMethodMap below fill this same array.
        baseflowMethodMap = baseflowMethodTable;
        try
        {
            baseflowMethodTable[LossMethodType.DEFICIT_CONSTANT.ordinal()] = 1;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.GREEN_AMPT.ordinal()] = 2;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.LAYERED_GREEN_AMPT.ordinal()] = 3;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.SMITH_PARLANGE.ordinal()] = 4;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.EXPONENTIAL.ordinal()] = 5;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.INITIAL_CONSTANT.ordinal()] = 6;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.LINEAR_DEFICIT_CONSTANT.ordinal()] = 7;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.SCS_LOSS.ordinal()] = 8;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.SOIL_MOISTURE_ACCOUNT.ordinal()] = 9;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            // The gridded variants get their own numbers, not those of their plain forms:
            // DEFICIT_CONSTANT is 1 but GRIDDED_DEFICIT_CONSTANT is 10, SCS_LOSS is 8 but
            // GRIDDED_SCS_LOSS is 11, and the same pattern gives 12 and 13.
            baseflowMethodMap[LossMethodType.GRIDDED_DEFICIT_CONSTANT.ordinal()] = 10;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.GRIDDED_SCS_LOSS.ordinal()] = 11;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT.ordinal()] = 12;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        try
        {
            baseflowMethodMap[LossMethodType.GRIDDED_GREEN_AMPT.ordinal()] = 13;
        }
        catch
                (NoSuchFieldError ignored)
        {
        }
        // GriddingMode table: SIMPLE 1, GRIDDED_SIMPLE 2, DYNAMIC 3; any other mode reads 0.
        final int[] lossTable = new int[GriddingMode.values().length];
        lossMethodMap = lossTable;
        try
        {
            lossTable[GriddingMode.SIMPLE.ordinal()] = 1;
        }
        catch
                (NoSuchFieldError ignored) {
        }

        try
        {
            lossMethodMap[GriddingMode.GRIDDED_SIMPLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            lossMethodMap[GriddingMode.DYNAMIC.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        // DiscretizationType table: STRUCTURED 1, UNSTRUCTURED 2, FILE_SPECIFIED 3.
        final int[] structureTable = new int[DiscretizationType.values().length];
        structureTypeMap = structureTable;
        try
        {
            structureTable[DiscretizationType.STRUCTURED.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            structureTypeMap[DiscretizationType.UNSTRUCTURED.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            structureTypeMap[DiscretizationType.FILE_SPECIFIED.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        // PrecipMethod table with nine listed constants numbered 1 through 9 in the order written
        // below.
        final int[] averageTable = new int[PrecipMethod.values().length];
        averageMethodMap = averageTable;
        try
        {
            averageTable[PrecipMethod.GRIDDED_PRECIP.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.METSIM_PRECIP.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.HYPOTHETICAL_STORM.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.FREQ_HYPOTHETICAL.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.SPECIFIED_AVERAGE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.STANDARD_PROJECT.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.WEIGHTED_GAGES.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.HMR_52.ordinal()] = 8;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            averageMethodMap[PrecipMethod.INTERPOLATED.ordinal()] = 9;
        }
        catch (NoSuchFieldError ignored) {
        }
        // LongwaveMethod table with six listed constants numbered 1 through 6.
        final int[] longwaveTable = new int[LongwaveMethod.values().length];
        longwaveMethodMap = longwaveTable;
        try
        {
            longwaveTable[LongwaveMethod.FAO_56_LONGWAVE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            longwaveMethodMap[LongwaveMethod.GRID_LONGWAVE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            longwaveMethodMap[LongwaveMethod.GAGE_LONGWAVE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            longwaveMethodMap[LongwaveMethod.INTERPOLATED_LONGWAVE.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            longwaveMethodMap[LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            longwaveMethodMap[LongwaveMethod.SATTERLUND.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored) {
        }
        // ShortwaveMethod table with ten listed constants numbered 1 through 10; constant names
        // are used exactly as the enum declares them.
        final int[] shortwaveTable = new int[ShortwaveMethod.values().length];
        shortwaveMethodMap = shortwaveTable;
        try
        {
            shortwaveTable[ShortwaveMethod.BRISTOW_CAMPBELL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.FAO_56_SORTWAVE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.GRIDDED_HARGREAVES.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.GRID_SHORTWAVE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.HARGREAVES.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.GAGE_SHORTWAVE.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.INTERPOLATED_SHORTWAVE.ordinal()] = 8;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            shortwaveMethodMap[ShortwaveMethod.REDUCED_SOLAR_CONSTANT.ordinal()] = 9;
        }
        catch (NoSuchFieldError ignored) {
        }
        try
        {
            // If SHAPIRO_SHORTWAVE were absent from the enum at run time, the swallowed error
            // would leave every ShortwaveMethod entry at 0 except the nine set above.
            shortwaveMethodMap[ShortwaveMethod.SHAPIRO_SHORTWAVE.ordinal()] = 10;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
