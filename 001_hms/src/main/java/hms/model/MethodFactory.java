/*
 * Maps each method category to the type that parses its method names and builds its parameters.
 * createComponent turns a category and a method name into a ComponentType through that type's
 * fromName. loadComponent takes such a component back, reads its category, casts it to the
 * matching type and asks that type for a Parameter2 for a given name and row. Both switches cover
 * the same thirteen categories and throw IllegalArgumentException for any other, so a category
 * added to one switch needs the matching case in the other.
 */
package hms.model;

import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.blend.BlendType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.hydraulics.ControlStructureComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.snow.ModelType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.met.frequency.PrecipMethod;

/**
 * This factory creates component types and their Parameter2s for each MethodCategory.
 *
 */
public class MethodFactory {

	/**
	 * Determines which ComponentType to instantiate
	 * based on the selected MethodCategory
	 */
	public static ComponentType createComponent(MethodCategory category, String method) {
		
		ComponentType type = null;
		
		// Categories without a case here, such as AIR_TEMPERATURE, EROSION or UNDEFINED, reach the
		// default and throw.
		switch(category) {
		
		case BASEFLOW: type = BaseflowMethod.fromName(method); break;
		case BLENDING: type = BlendType.fromName(method); break;
		case CANOPY: type = GriddingMode.fromName(method); break;
		case CHANNEL_LOSS_GAIN: type = ChannelLossGainComponent.fromName(method); break; 
		case CHANNEL_ROUTE: type = RouteMethod.fromName(method); break;
		case CONTROL_STRUCTURE: type = ControlStructureComponent.fromName(method); break;
		case DIVERSION: type = DiversionType.fromName(method); break;
		case LOSS_RATE: type = LossMethodType.fromName(method); break; 
		case PRECIP: type = PrecipMethod.fromName(method); break;
		case RESERVOIR: type = BasinOutflowType.fromName(method); break;
		case SNOW: type = hms.model.basin.snow.ModelType.fromName(method); break;
		case SURFACE: type = SurfaceMethod.fromName(method); break;
		// TRANSFORM uses the transform method type, written with its full package name.
		case TRANSFORM: type = TransformMethod.fromName(method); break;			
		default:
			throw new IllegalArgumentException("category = " + category.toString());		
		}
		
		return type;
	}
	
	/**
	 * Creates the parameter for a ComponentType
	 */
	public static Parameter2<?> loadComponent(ComponentType component, String name, int row) {
		
		Parameter2<?> p = null;
		// The category comes from the component, not from the caller, so each cast holds only when
		// the component's getCategory matches its own type; a mismatch fails with
		// ClassCastException.
		MethodCategory category = component.getCategory();
		
		switch(category) {
		case BASEFLOW: 
			p = BaseflowMethod.createParameter(
					(BaseflowMethod)component, name, row);
			break;
		case BLENDING:
			p = BlendType.createParameter(
					(BlendType)component, name, row);
			break;
		case CANOPY:
			p = GriddingMode.createParameter(
					(GriddingMode)component, name, row);
			break;
		case CHANNEL_LOSS_GAIN:
			p = ChannelLossGainComponent.createParameter(
					(ChannelLossGainComponent)component, name, row);
			break;
		case CHANNEL_ROUTE:
			p = RouteMethod.createParameter(
					(RouteMethod)component, name, row);
			break;
		case CONTROL_STRUCTURE:
			p = ControlStructureComponent.createParameter(
					(ControlStructureComponent)component, name, row);
			break;
		case DIVERSION:
			// Diversion is the one case built through createElement instead of createParameter.
			p = DiversionType.createElement(
					(DiversionType)component, name, row);
			break;
		case LOSS_RATE:
			p = LossMethodType.createParameter(
					(LossMethodType)component, name, row);
			break;
		case PRECIP: 
			p = PrecipMethod.createParameter(
					(PrecipMethod)component, name, row);
			break;
		case RESERVOIR:
			p = BasinOutflowType.createParameter(
					(BasinOutflowType) component, name, row);
			break;
		case SNOW: 
			p = ModelType.createParameter(
					(ModelType)component, name, row);
			break;
		case SURFACE: 
			p = SurfaceMethod.createParameter(
					(SurfaceMethod)component, name, row);
			break;
		case TRANSFORM: 
			p = TransformMethod.createParameter(
					(TransformMethod)component, name, row);
			break;

		// Any category without a case here throws, even if createComponent could produce it.
		default: throw new IllegalArgumentException("category = " + category.toString());
		}
		
		return p;
	}
	
}
