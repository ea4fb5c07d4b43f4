/*
 * Menu action bound to one model element that opens the matching editor through EditorLauncher
 * when it fires. The element's category decides which launcher method is called and which concrete
 * type the element is cast to. The category and the element's runtime type must therefore agree,
 * or the cast throws ClassCastException.
 */
package hms.gui.actions2;

import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditElementAction extends AbstractAction {

    /**
     * Set once at construction and read on every firing. It must not be null, since
     * actionPerformed calls getCategory on it without a check.
     */
    private final ModelCategory element;

    /**
     * Constructs an <code>EditElementAction</code>.
     *
     * @param name    The action name.
     * @param element The basin element.
     */
    EditElementAction(String name, ModelCategory element) {
        // Only the name is set, so this action has no icon.
        super(name);
        this.element = element;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param ae The action event.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        // Open the appropriate editor based on the type of element
        if (element.getCategory().equals(MethodCategory.DISCRETIZATION)) {
            // Reached when the category equals DISCRETIZATION. Categories are tested in this order
            // and the first match wins. A category that matches none of the eleven branches leaves
            // the action doing nothing.
            EditorLauncher.openDiscretizationMethod((DiscretizationType) element);
        } else if (element.getCategory().equals(MethodCategory.CANOPY)) {
            // A CANOPY element is cast to GriddingMode, so canopy entries must be built from that
            // type.
            EditorLauncher.openGriddingMethod((GriddingMode) element);
        } else if (element.getCategory().equals(MethodCategory.SURFACE)) {
            // SURFACE goes to openBasinModel rather than to an opener named for the method.
            EditorLauncher.openBasinModel((SurfaceMethod) element);
        } else if (element.getCategory().equals(MethodCategory.LOSS_RATE)) {
            EditorLauncher.openLossMethod((LossMethodType) element);
        } else if (element.getCategory().equals(MethodCategory.TRANSFORM)) {
            EditorLauncher.openTransformMethod((TransformMethod) element);
        } else if (element.getCategory().equals(MethodCategory.BASEFLOW)) {
            EditorLauncher.openBaseflowMethod((BaseflowMethod) element);
        } else if (element.getCategory().equals(MethodCategory.SNOW)) {
            // SNOW and EVAPOTRANSPIRATION elements are meteorologic types, yet they dispatch from
            // the same action as the basin methods.
            EditorLauncher.openSnowSetting((SnowMethod) element);
        } else if (element.getCategory().equals(MethodCategory.EVAPOTRANSPIRATION)) {
            EditorLauncher.openMetSetting((EvapotranspirationMethod) element);
        } else if (element.getCategory().equals(MethodCategory.EROSION)) {
            EditorLauncher.openErosionMethod((ErosionMethod) element);
        } else if (element.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
            EditorLauncher.openRoutingMethod((RouteMethod) element);
        } else if (element.getCategory().equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
            // CHANNEL_LOSS_GAIN elements are cast to ChannelLossGainComponent and opened with
            // openBasinSetting.
            EditorLauncher.openBasinSetting((ChannelLossGainComponent) element);
        }
    }
}
