/*
 * Sorts series kinds into two fixed groups, built once in a static initializer when the class
 * loads. Callers ask only one question, isFlowType, which tests membership in the flow group.
 * SelectionManager relies on that answer. Under save options other than ALL and SELECTED it is the
 * whole inclusion rule. When building an element's cache, a series whose kind is in the flow group
 * is kept even if all output is not enabled. Kinds in neither group are treated the same as state
 * kinds by that test.
 */
package hms.output.selection;

import hms.model.data.SeriesKind;

import java.util.ArrayList;
import java.util.List;

public class SeriesTypes {

    /**
     * State and intermediate quantities, such as soil, snow, groundwater and energy terms, plus
     * UNKNOWN. No method in this class reads this group, so adding or removing a kind here does
     * not change what isFlowType returns.
     */
    private static final List stateTypes;
    /**
     * The group isFlowType consults. Besides routed flows it holds precipitation and observed
     * kinds (stage, elevation, sediment, SWE). "Flow" here means the series kept regardless of
     * save option, not only discharge. Moving a kind into or out of this list changes which series
     * are saved under restricted save options.
     */
    private static final List flowTypes;
    
    static{
        stateTypes = new ArrayList();
        flowTypes = new ArrayList();
        
        stateTypes.add(SeriesKind.SHORT_WAVE_RADIATION);
        stateTypes.add(SeriesKind.LONG_WAVE_RADIATION);        
        stateTypes.add(SeriesKind.LOCAL_FLOW);
        stateTypes.add(SeriesKind.SIMULATED_LOCAL_FLOW);
        stateTypes.add(SeriesKind.PRECIP_EXCESS);
        stateTypes.add(SeriesKind.CUMULATIVE_EXCESS);
        stateTypes.add(SeriesKind.PRECIP_LOSS);
        stateTypes.add(SeriesKind.CUMULATIVE_LOSS);
        stateTypes.add(SeriesKind.CANOPY_EXCESS);
        stateTypes.add(SeriesKind.CANOPY_ET);
        stateTypes.add(SeriesKind.POTENTIAL_ET);
        stateTypes.add(SeriesKind.CANOPY_STORAGE);
        stateTypes.add(SeriesKind.INFILTRATION);
        stateTypes.add(SeriesKind.BASEFLOW);
        stateTypes.add(SeriesKind.SURFACE_STORAGE);
        stateTypes.add(SeriesKind.SURFACE_ET);
        stateTypes.add(SeriesKind.LWASS);
        stateTypes.add(SeriesKind.CUMULATIVE_LWASS);
        stateTypes.add(SeriesKind.AIR_TEMPERATURE);
        stateTypes.add(SeriesKind.SWE);
        stateTypes.add(SeriesKind.SURFACE_STORAGE);
        stateTypes.add(SeriesKind.STAGE_SIM);
        stateTypes.add(SeriesKind.FLOW_VELOCITY);                
        stateTypes.add(SeriesKind.ATI);     
        stateTypes.add(SeriesKind.SNOW_HEAT_DEFICIT); 
        stateTypes.add(SeriesKind.SURFACE_ET);             
        stateTypes.add(SeriesKind.SURFACE_STORAGE);   
        stateTypes.add(SeriesKind.SNOW_ALBEDO);
        stateTypes.add(SeriesKind.SNOW_EFFECTIVE_ALBEDO);
        stateTypes.add(SeriesKind.SNOW_MELT_RATE);
        stateTypes.add(SeriesKind.SNOW_PACK_CONDENSATION);
        stateTypes.add(SeriesKind.SNOW_PACK_ENERGY);
        stateTypes.add(SeriesKind.SNOW_PACK_SATURATION_FRACTION);
        stateTypes.add(SeriesKind.SNOW_PACK_TEMPERATURE);
        stateTypes.add(SeriesKind.SNOW_DENSITY);
        stateTypes.add(SeriesKind.SNOW_PACK_POROSITY);
        stateTypes.add(SeriesKind.SNOW_DEPTH);
        stateTypes.add(SeriesKind.SNOW_LIQUID_FRACTION);
        stateTypes.add(SeriesKind.SNOW_LIQUID_WATER);
        stateTypes.add(SeriesKind.SNOW_SURFACE_TEMPERATURE);
        stateTypes.add(SeriesKind.AIR_PRESSURE);
        stateTypes.add(SeriesKind.HUMIDITY);
        stateTypes.add(SeriesKind.WIND_SPEED);
        stateTypes.add(SeriesKind.SNOW_MELT_HEAT_FLUX);          
        stateTypes.add(SeriesKind.SNOW_LATENT_HEAT_FLUX);          
        stateTypes.add(SeriesKind.SNOW_SENSIBLE_HEAT_FLUX);          
        stateTypes.add(SeriesKind.SNOW_PRECIP_HEAT_FLUX);          
        stateTypes.add(SeriesKind.SNOW_EMITTED_LONG_WAVE);          
        stateTypes.add(SeriesKind.NET_RADIATION); 
        stateTypes.add(SeriesKind.COLD_CONTENT);
        stateTypes.add(SeriesKind.COLD_CONTENT_ATI);
        stateTypes.add(SeriesKind.MELT_RATE_ATI);       
        stateTypes.add(SeriesKind.UPPER_SOIL_STORAGE);
        stateTypes.add(SeriesKind.UPPER_SOIL_SATURATION_FRACTION);
        stateTypes.add(SeriesKind.LOWER_SOIL_STORAGE);
        stateTypes.add(SeriesKind.LOWER_SOIL_SATURATION_FRACTION);
        stateTypes.add(SeriesKind.SOIL_SEEPAGE);
        stateTypes.add(SeriesKind.SOIL_PERCOLATION);
        stateTypes.add(SeriesKind.SOIL_STORAGE);
        stateTypes.add(SeriesKind.SOIL_SATURATION_FRACTION);
        stateTypes.add(SeriesKind.GW1_STORAGE);
        stateTypes.add(SeriesKind.GW1_RELEASE);
        stateTypes.add(SeriesKind.GW1_PERCOLATION);
        stateTypes.add(SeriesKind.GW2_STORAGE);
        stateTypes.add(SeriesKind.GW2_RELEASE);
        stateTypes.add(SeriesKind.GW2_PERCOLATION);
        stateTypes.add(SeriesKind.AQUIFER_RECHARGE);
        stateTypes.add(SeriesKind.CHANNEL_STAGE);
        stateTypes.add(SeriesKind.TAILWATER_STAGE);
        stateTypes.add(SeriesKind.RESERVOIR_EVAPORATION);        
        stateTypes.add(SeriesKind.DIRECT_RUNOFF);        
        stateTypes.add(SeriesKind.MOISTURE_DEFICIT);
        stateTypes.add(SeriesKind.GATE_OPENING);
        stateTypes.add(SeriesKind.TWO_D_SURFACE_FLOW);
        stateTypes.add(SeriesKind.SEDIMENT_CONCENTRATION);
        stateTypes.add(SeriesKind.UNKNOWN);
                
        // Any kind appended here becomes a flow type immediately. No other registration is needed.
        flowTypes.add(SeriesKind.CUMULATIVE_PRECIP);
        flowTypes.add(SeriesKind.PRECIP_STANDARD_DEV);
        flowTypes.add(SeriesKind.INCREMENTAL_PRECIP);
        flowTypes.add(SeriesKind.DIVERTED_FLOW);        
        flowTypes.add(SeriesKind.OUTFLOW);        
        flowTypes.add(SeriesKind.SIMULATED_FLOW);
        flowTypes.add(SeriesKind.AUXILIARY_FLOW);
        flowTypes.add(SeriesKind.COMBINED_INFLOW);                
        flowTypes.add(SeriesKind.REFERENCE_FLOW);        
        flowTypes.add(SeriesKind.OBSERVED_FLOW);
        flowTypes.add(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
        flowTypes.add(SeriesKind.OBSERVED_STAGE);
        flowTypes.add(SeriesKind.OBSERVED_SEDIMENT);     
        flowTypes.add(SeriesKind.OBSERVED_SWE);        
        flowTypes.add(SeriesKind.COMBINED_UNREGULATED_INFLOW);        
        flowTypes.add(SeriesKind.UNREGULATED_DIVERTED_FLOW);  
        flowTypes.add(SeriesKind.UNREGULATED_OUTFLOW);                
        flowTypes.add(SeriesKind.DIVERTED_SEDIMENT);        
        flowTypes.add(SeriesKind.COMBINED_SEDIMENT);
        flowTypes.add(SeriesKind.COMBINED_INFLOW);
        flowTypes.add(SeriesKind.CUMULATIVE_OUTFLOW);
        flowTypes.add(SeriesKind.STAGE);
    }

    
    /**
     * Uses a linear equals scan over the flow list. OUTFLOW returns true, while BASEFLOW returns
     * false because it is only in the state group. UNKNOWN also returns false, since it appears
     * only in the state group.
     */
    public static boolean isFlowType(SeriesKind type){
        return flowTypes.contains(type);
    }
}
