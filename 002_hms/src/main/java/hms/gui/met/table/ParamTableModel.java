/*
 * Table model for snow parameters that maps 25 columns, one per field of a SnowParamRow, onto the
 * rows held by the MetTableModel base. Every column is typed String, and the header text depends
 * on the meteorology's unit system. getValueAt, setValueAt and isEditableAt dispatch on the column
 * index to the row's getter, setter and per-field editability flag, in the same order as the
 * header arrays. isCellEditable instead locks columns based on the row's initialization choice and
 * its wet, dry and ground melt methods. Moving a column means changing both header arrays and all
 * four index-dispatch methods together.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.model.met.snow.DryMeltRateMethod;
import hms.model.met.snow.GroundMeltMethod;
import hms.model.met.snow.WetMeltRateMethod;

/**
 * table model for basic snow params
 */
public class ParamTableModel
    extends MetTableModel {

  ParamTableModel(MetTableModelFactory borrowed) {
    super(borrowed);

    // Has 25 String entries, matching the 25 headers below one for one.
    columnClasses = new Class[]{
        String.class, String.class, String.class, String.class,
        String.class, String.class, String.class, String.class,
        String.class, String.class, String.class, String.class,
        String.class, String.class, String.class, String.class,
        String.class, String.class, String.class, String.class,
        String.class, String.class, String.class, String.class,
        String.class};

    // Unit system 1 selects the _Usc headers and anything else the _Metric ones. Only columns 7,
    // 8, 11, 13, 17, 18 and 23 differ between the two arrays, so every index means the same field
    // in both systems.
    if (meteorology.getUnitSystem() == 1) {
      columnNames = new String[]{
          Messages.getString("Global_TI_Subbasin"),
          Messages.getString("Global_GriddedTI_Initialization"),
          Messages.getString("Global_GriddedTI_InitSwe"),
          Messages.getString("Global_GriddedTI_InitCc"),
          Messages.getString("Global_GriddedTI_InitLw"),
          Messages.getString("Global_GriddedTI_InitCcAti"),
          Messages.getString("Global_GriddedTI_InitMelt"),
          Messages.getString("Global_TI_PxTemperature_Usc"),
          Messages.getString("Global_TI_BaseTemperature_Usc"),
          Messages.getString("Global_TI_MrAtiDecayFactor"),
          Messages.getString("Global_TI_WetMeltMethod"),
          Messages.getString("Global_TI_RainMeltRate_Usc"),
          Messages.getString("Global_TI_WetRatePttn"),
          Messages.getString("Global_TI_DryMeltPrecipLimit_Usc"),
          Messages.getString("Global_TI_DryMeltMethod"),
          Messages.getString("Global_TI_MrAtiMeltRateTable"),
          Messages.getString("Global_TI_DryRatePttn"),
          Messages.getString("Global_TI_DryRate_Usc"),
          Messages.getString("Global_TI_CcAtiSnowLimit_Usc"),
          Messages.getString("Global_TI_MrAtiColdRateTable"),
          Messages.getString("Global_TI_CcAtiDecayFactor"),
          Messages.getString("Global_TI_LiquidWaterCapacity"),
          Messages.getString("Global_TI_GroundMeltMethod"),
          Messages.getString("Global_TI_GroundMeltRate_Usc"),
          Messages.getString("Global_TI_GroundPattern")
      };
    } else {
      columnNames = new String[]{
          Messages.getString("Global_TI_Subbasin"),
          Messages.getString("Global_GriddedTI_Initialization"),
          Messages.getString("Global_GriddedTI_InitSwe"),
          Messages.getString("Global_GriddedTI_InitCc"),
          Messages.getString("Global_GriddedTI_InitLw"),
          Messages.getString("Global_GriddedTI_InitCcAti"),
          Messages.getString("Global_GriddedTI_InitMelt"),
          Messages.getString("Global_TI_PxTemperature_Metric"),
          Messages.getString("Global_TI_BaseTemperature_Metric"),
          Messages.getString("Global_TI_MrAtiDecayFactor"),
          Messages.getString("Global_TI_WetMeltMethod"),
          Messages.getString("Global_TI_RainMeltRate_Metric"),
          Messages.getString("Global_TI_WetRatePttn"),
          Messages.getString("Global_TI_DryMeltPrecipLimit_Metric"),
          Messages.getString("Global_TI_DryMeltMethod"),
          Messages.getString("Global_TI_MrAtiMeltRateTable"),
          Messages.getString("Global_TI_DryRatePttn"),
          Messages.getString("Global_TI_DryRate_Metric"),
          Messages.getString("Global_TI_CcAtiSnowLimit_Metric"),
          Messages.getString("Global_TI_MrAtiColdRateTable"),
          Messages.getString("Global_TI_CcAtiDecayFactor"),
          Messages.getString("Global_TI_LiquidWaterCapacity"),
          Messages.getString("Global_TI_GroundMeltMethod"),
          Messages.getString("Global_TI_GroundMeltRate_Metric"),
          Messages.getString("Global_TI_GroundPattern")
      };
    }
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int column) {
    // Every row must be a SnowParamRow, and every value a String or null, or the casts throw
    // ClassCastException. Column 0, the subbasin, has no branch, so a write there is silently
    // ignored, as is any index above 24.
    SnowParamRow row = (SnowParamRow)rows.get(rowIndex);

    if ((1 == column)) {
      row.setInitialization((String)value);
    } else if (2 == column) {
      row.setInitSwe((String)value);
    } else if (3 == column) {
      row.setInitCc((String)value);
    } else if (4 == column) {
      row.setInitLw((String)value);
    } else if (5 == column) {
      row.setInitCcAti((String)value);
    } else if (6 == column) {
      row.setInitMelt((String)value);
    } else if (7 == column) {
      row.setPxTemperature((String)value);
    } else if (8 == column) {
      row.setBaseTemperature((String)value);
    } else if (9 == column) {
      row.setMrAtiDecayFactor((String)value);
    } else if (10 == column) {
      row.setWetMeltMethod((String)value);
    } else if (11 == column) {
      row.setRainMeltRate((String)value);
    } else if (12 == column) {
      row.setWetRatePattern((String)value);
    } else if (13 == column) {
      row.setDryMeltPrecipLimit((String)value);
    } else if (14 == column) {
      row.setDryMeltMethod((String)value);
    } else if (15 == column) {
      row.setMrAtiMeltRateTable((String)value);
    } else if (16 == column) {
      row.setDryRatePattern((String)value);
    } else if (17 == column) {
      row.setDryRate((String)value);
    } else if (18 == column) {
      row.setCcAtiSnowLimit((String)value);
    } else if (19 == column) {
      row.setMrAtiColdRateTable((String)value);
    } else if (20 == column) {
      row.setCcAtiDecayFactor((String)value);
    } else if (21 == column) {
      row.setLiquidWaterCapacity((String)value);
    } else if (22 == column) {
      row.setGroundMeltMethod((String)value);
    } else if (23 == column) {
      row.setGroundMeltRate((String)value);
    } else if (24 == column) {
      row.setGroundPattern((String)value);
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int column) {
    // Stays null for any column index outside 0 to 24.
    Object value = null;
    SnowParamRow row = (SnowParamRow)rows.get(rowIndex);

    if (0 == column) {
      value = row.getSubbasin();
    } else if (1 == column) {
      value = row.getInitialization();
    } else if (2 == column) {
      value = row.getInitSwe();
    } else if (3 == column) {
      value = row.getInitCc();
    } else if (4 == column) {
      value = row.getInitLw();
    } else if (5 == column) {
      value = row.getInitCcAti();
    } else if (6 == column) {
      value = row.getInitMelt();
    } else if (7 == column) {
      value = row.getPxTemperature();
    } else if (8 == column) {
      value = row.getBaseTemperature();
    } else if (9 == column) {
      value = row.getMrAtiDecayFactor();
    } else if (10 == column) {
      value = row.getWetMeltMethod();
    } else if (11 == column) {
      value = row.getRainMeltRate();
    } else if (12 == column) {
      value = row.getWetRatePattern();
    } else if (13 == column) {
      value = row.getDryMeltPrecipLimit();
    } else if (14 == column) {
      value = row.getDryMeltMethod();
    } else if (15 == column) {
      value = row.getMrAtiMeltRateTable();
    } else if (16 == column) {
      value = row.getDryRatePattern();
    } else if (17 == column) {
      value = row.getDryRate();
    } else if (18 == column) {
      value = row.getCcAtiSnowLimit();
    } else if (19 == column) {
      value = row.getMrAtiColdRateTable();
    } else if (20 == column) {
      value = row.getCcAtiDecayFactor();
    } else if (21 == column) {
      value = row.getLiquidWaterCapacity();
    } else if (22 == column) {
      value = row.getGroundMeltMethod();
    } else if (23 == column) {
      value = row.getGroundMeltRate();
    } else if (24 == column) {
      value = row.getGroundPattern();
    }

    return value;
  }

  @Override
  public boolean isEditableAt(int rowIndex, int column) {
    // Defaults to true, so an index past 24 reports editable, while column 0 never does. Only the
    // row's own per-field flags are consulted here, none of the method rules in isCellEditable.
    boolean value = true;
    SnowParamRow row = (SnowParamRow)rows.get(rowIndex);

    if (0 == column) {
      value = false;
    } else if (1 == column) {
      value = row.isInitializationEditable();
    } else if (2 == column) {
      value = row.isInitSweEditable();
    } else if (3 == column) {
      value = row.isInitCcEditable();
    } else if (4 == column) {
      value = row.isInitLwEditable();
    } else if (5 == column) {
      value = row.isInitCcAtiEditable();
    } else if (6 == column) {
      value = row.isInitMeltEditable();
    } else if (7 == column) {
      value = row.isPxTemperatureEditable();
    } else if (8 == column) {
      value = row.isBaseTemperatureEditable();
    } else if (9 == column) {
      value = row.isMrAtiDecayFactorEditable();
    } else if (10 == column) {
      value = row.isWetMeltMethodEditable();
    } else if (11 == column) {
      value = row.isRainMeltRateEditable();
    } else if (12 == column) {
      value = row.isWetRatePatternEditable();
    } else if (13 == column) {
      value = row.isDryMeltPrecipLimitEditable();
    } else if (14 == column) {
      value = row.isDryMeltMethodEditable();
    } else if (15 == column) {
      value = row.isMrAtiMeltRateTableEditable();
    } else if (16 == column) {
      value = row.isDryRatePatternEditable();
    } else if (17 == column) {
      value = row.isDryRateEditable();
    } else if (18 == column) {
      value = row.isCcAtiSnowLimitEditable();
    } else if (19 == column) {
      value = row.isMrAtiColdRateTableEditable();
    } else if (20 == column) {
      value = row.isCcAtiDecayFactorEditable();
    } else if (21 == column) {
      value = row.isLiquidWaterCapacityEditable();
    } else if (22 == column) {
      value = row.isGroundMeltMethodEditable();
    } else if (23 == column) {
      value = row.isGroundMeltRateEditable();
    } else if (24 == column) {
      value = row.isGroundPatternEditable();
    }

    return value;
  }

  /**
   * The rules are nested, so each is reached only if the earlier ones left the cell editable.
   * Column 0 is always locked. Defaults initialization locks 2 to 6. Wet method locks 11 unless
   * FIXED_VALUE and 12 unless ANNUAL_PATTERN. Dry method locks 15 unless ATI_FUNCTION, 16 unless
   * ANNUAL_PATTERN and 17 unless FIXED_VALUE. Ground method locks 23 unless FIXED_VALUE and 24
   * unless ANNUAL_PATTERN. Every other column stays editable.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    boolean editable = true;

    if (column == 0) {
      editable = false;
    } else {
      // getInitialization() is called for every column but 0, and equals is invoked on its result,
      // so it must not be null.
      SnowParamRow param = (SnowParamRow)rows.get(row);

      // default initial values lock the initial state columns
      if (param.getInitialization().equals(
            Messages.getString("Global_GriddedTI_InitialValues_Defaults"))
            && ((column == 2) || (column == 3) || (column == 4)
            || (column == 5) || (column == 6))) {
        editable = false;
      } else {
        WetMeltRateMethod wetMeltRateMethod;
        // The method is parsed from the row's display string for every column that passed the
        // Defaults check, not only for 11 and 12.
        wetMeltRateMethod = WetMeltRateMethod.fromDisplayString(param.getWetMeltMethod());

        // For example, a row whose wet method is FIXED_VALUE keeps column 11 editable and locks
        // column 12; with ANNUAL_PATTERN it is the reverse; any other method locks both.
        if (((column == 11)
              && (wetMeltRateMethod != WetMeltRateMethod.FIXED_VALUE))
              || ((column == 12)
              && (wetMeltRateMethod != WetMeltRateMethod.ANNUAL_PATTERN))) {
          editable = false;
        } else {
          DryMeltRateMethod dryMeltRateMethod = DryMeltRateMethod.fromDisplayString(param.getDryMeltMethod());

          // Exactly one of columns 15, 16 and 17 can be editable, chosen by the dry method. With
          // FIXED_VALUE, for example, only 17 stays open, and a method that is none of the three
          // locks all of them.
          if (((column == 15)
                && (dryMeltRateMethod != DryMeltRateMethod.ATI_FUNCTION))
                || ((column == 16)
                && (dryMeltRateMethod != DryMeltRateMethod.ANNUAL_PATTERN))
                || ((column == 17)
                && (dryMeltRateMethod != DryMeltRateMethod.FIXED_VALUE))) {
            editable = false;
          } else {
            GroundMeltMethod groundMeltMethod = GroundMeltMethod.fromDisplayString(param.getGroundMeltMethod());

            // Like the wet rule but for columns 23 and 24. This test uses equals rather than
            // identity, and it runs last, so only columns past the wet and dry checks reach it.
            if (((column == 23)
                  && (!groundMeltMethod.equals(GroundMeltMethod.FIXED_VALUE)))
                  || ((column == 24)
                  && (!groundMeltMethod.equals(
                  GroundMeltMethod.ANNUAL_PATTERN)))) {
              editable = false;
            }
          }
        }
      }
    }

    return editable;
  }
}
