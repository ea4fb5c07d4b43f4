/*
 * Opens parameter dialogs for the current forecast, choosing what to open from the action's own
 * name at click time. A name equal to the combined-editor message opens one dialog for each method
 * listed in the forecast's four parameter lists, plus the reservoirs dialog when it has
 * reservoirs. Any other name is matched against four category prefixes, and the text after the
 * prefix and one separator character is parsed into a method of that category. Unrecognised, none
 * and unspecified methods, and results that are not forecasts, open nothing.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.forecast.DataRecord;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * One action class serves all four parameter menus and the combined adjustment editor; the
 * action's own name selects both the method kind and the method.
 */
public class ForecastParameterAction extends AbstractAction {

    /**
     * The argument is the whole action name, not only a prefix: it must be the combined-editor
     * message or a category prefix, one separator character and a method name, since
     * actionPerformed parses it back.
     */
    public ForecastParameterAction(String prefix) {
        super(prefix);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read on every click, so changing NAME after construction changes which dialog opens.
        String labelText = (String) getValue(NAME);

        if (labelText.equals(Messages.get("RtsCommand_CombinedForecastAdjustmentEditor"))) {
            // The combined editor: the parameter table of each method the current forecast
            // adjusts, and its reservoirs.
            ComputeResult currRes = ModelRegistry.currentResult();
            // Unlike the category branches, this tests the runtime type rather than the component
            // type; a null result fails the instanceof test and nothing opens.
            if (currRes instanceof DataRecord forecast) {
                // Dialogs open in the order loss, transform, baseflow, routing, one per listed
                // name; an empty list opens nothing for its category.
                forecast.getLossParameters().forEach(m -> Hms.hmsDialogManager().showLossParameters(Hms.hmsFrame(), forecast, LossMethodType.fromName(m)));
                forecast.getTransformParameters().forEach(m -> Hms.hmsDialogManager().showTransformParameters(Hms.hmsFrame(), forecast, TransformMethod.fromName(m)));
                forecast.getBaseflowParameters().forEach(m -> Hms.hmsDialogManager().showBaseflowParameters(Hms.hmsFrame(), forecast, BaseflowMethod.fromName(m)));
                forecast.getRoutingParameters().forEach(m -> Hms.hmsDialogManager().showRouteParameters(Hms.hmsFrame(), forecast, RouteMethod.fromName(m)));
                if (!forecast.getReservoirs().isEmpty()) {
                    Hms.hmsDialogManager().showReservoirs(Hms.hmsFrame(), forecast);
                }
            }
            // Returning here keeps the combined-editor name from also being tested against the
            // category prefixes.
            return;
        }

        // Branches are tried in order and the first matching prefix wins, so a name starting with
        // two of the prefixes is handled as loss.
        if (labelText.startsWith(Messages.get("CO_ForecastParameter_Loss"))) {
            // Skips the prefix and one separator: with prefix "Loss" (length 4) and name "Loss
            // Method A", substring(5) gives "Method A". The name must be at least one character
            // longer than the prefix, since this runs outside the try.
            String optionName = labelText.substring(Messages.get("CO_ForecastParameter_Loss").length() + 1);
            try {
                LossMethodType method = LossMethodType.fromName(optionName);
                // A name that fromName does not recognise (null here) and the none and unspecified
                // methods are left without a dialog.
                if (method == null
                	|| method.equals(LossMethodType.LOSS_RATE_NONE)
                        || method.equals(LossMethodType.UNSPECIFIED_LOSS_RATE)) {
		    return;
		}
		// The current result is checked only after the method parses, so an unknown method returns
		// before the registry is consulted.
		ComputeResult currRes = ModelRegistry.currentResult();
		if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) {
		    return;
		}
		DataRecord forecast = (DataRecord) currRes;
                Hms.hmsDialogManager().showLossParameters(Hms.hmsFrame(), forecast, method);
            } catch (NullPointerException ex) {
                Logger.getLogger(ForecastParameterAction.class.getName()).log(Level.WARNING, "Could not open loss parameters", ex);
            }
        }
        
        else if (labelText.startsWith(Messages.get("CO_ForecastParameter_Transform"))) {
            // Same steps as the loss branch, with the transform prefix and TransformMethod names.
            String optionName = labelText.substring(Messages.get("CO_ForecastParameter_Transform").length() + 1);
            try {
                TransformMethod method = TransformMethod.fromName(optionName);
                if (method == null
                        || method.equals(TransformMethod.TRANSFORM_NONE)
                        || method.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
                    return;
                }
                ComputeResult currRes = ModelRegistry.currentResult();
                if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) {
                    return;
                }
                DataRecord forecast = (DataRecord) currRes;
                Hms.hmsDialogManager().showTransformParameters(Hms.hmsFrame(), forecast, method);
            } catch (NullPointerException ex) {
                Logger.getLogger(ForecastParameterAction.class.getName()).log(Level.WARNING, "Could not open transform parameters", ex);
            }
        }

        else if (labelText.startsWith(Messages.get("CO_ForecastParameter_Baseflow"))) {
            String optionName = labelText.substring(Messages.get("CO_ForecastParameter_Baseflow").length() + 1);
            try {
                BaseflowMethod method = BaseflowMethod.fromName(optionName);
                if (method == null
                        || method.equals(BaseflowMethod.BASEFLOW_NONE) || method.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
                    return;
                }
                ComputeResult currRes = ModelRegistry.currentResult();
                if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) {
                    return;
                }
                DataRecord forecast = (DataRecord) currRes;
                Hms.hmsDialogManager().showBaseflowParameters(Hms.hmsFrame(), forecast, method);
            } catch (NullPointerException ex) {
                Logger.getLogger(ForecastParameterAction.class.getName()).log(Level.WARNING, "Could not open baseflow parameters", ex);
            }
        }

        else if (labelText.startsWith(Messages.get("CO_ForecastParameter_Route"))) {
            String optionName = labelText.substring(Messages.get("CO_ForecastParameter_Route").length() + 1);
            try {
                // Routing is the last branch; a name matching none of the four prefixes reaches
                // the end of the method without any action.
                RouteMethod method = RouteMethod.fromName(optionName);
                if (method == null
                        || method.equals(RouteMethod.ROUTE_NONE) || method.equals(RouteMethod.UNSPECIFIED_ROUTE)) {
                    return;
                }
                ComputeResult currRes = ModelRegistry.currentResult();
                if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) {
                    return;
                }
                DataRecord forecast = (DataRecord) currRes;
                Hms.hmsDialogManager().showRouteParameters(Hms.hmsFrame(), forecast, method);
            } catch (NullPointerException ex) {
                Logger.getLogger(ForecastParameterAction.class.getName()).log(Level.WARNING, "Could not open routing parameters", ex);
            }
        }
}
}
