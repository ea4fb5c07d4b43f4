package hms.gui.explorer;

import hms.model.met.MetAdapter;
import hms.model.met.MetModel;
import hms.model.met.MetStore;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.et.EtParameters;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.precipitation.PrecipitationParameters;
import hms.model.met.radiation.clearsky.ClearSkyParameters;
import hms.model.met.radiation.solar.SolarParameters;
import hms.model.met.temperature.TemperatureMode;
import hms.model.met.vapor.VaporParameters;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Listens for meteorologic model events
 */
class ExplorerMetListener extends MetAdapter {
    /** logger for this class */
    private static final Logger LOGGER = Logger
            .getLogger(ExplorerMetListener.class.getName());
    /** gui controller object */
    private ExplorerController controller;

    /**
     * Initializes a new instance of the class
     *
     * @param met met model
     * @param ec controller
     */
    ExplorerMetListener(MetModel met, ExplorerController ec) {
        super(met);
        controller = ec;
    }

    /** Closes this instance */
    @Override
    public void close() {
        super.close();
        // After this the controller is null; handlers with a catch log the resulting exception as
        // a warning.
        controller = null;
    }

    /** Responds to a change in met model parameters */
    @Override
    public void parameterChanged(MetStore ts) {

        try {

            // Passes this met's name and the changed store's name.
            controller.metStoreChanged(getMetName(), ts.getName());
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /** Responds to a change in met model property */
    @Override
    public void propertyChanged(String oldValue, String newValue) {

        try {

            // The task runs later on the Swing event thread; the catch covers only building and
            // queuing it, not errors during its run.
            SwingUtilities.invokeLater(new MetPropertyChangeTask(getMetName(),
                oldValue, newValue));
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /** Responds to a change in met model direction */
    @Override
    public void directionChanged(MetStore ts) {

        try {

            controller.metStoreDirectionChanged(getMetName(), ts.getName());
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a change in met clear sky parameters
     *
     * @param model clear sky parameters
     */
    @Override
    public void clearSkyChanged(ClearSkyParameters model) {

        try {

            // This met's entry is refreshed first, then the whole view.
            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a change in met solar radiation method parameters
     *
     * @param model solar radiation parameters
     */
    @Override
    public void solarChanged(SolarParameters model) {

        try {

            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a change in met average method
     *
     * @param method average method
     */
    @Override
    public void averageMethodChanged(PrecipMethod method) {

        try {

            // The met entry is refreshed before gage weights are shown or removed, and the full
            // refresh comes last.
            controller.refreshMet(getElement());

            // Only the weighted-gages method shows gage weights; every other method removes them.
            // A null method throws here and is logged.
            if (method.equals(PrecipMethod.WEIGHTED_GAGES)) {

                controller.showGageWeights(getElement());
            } else {

                controller.removeGageWeights(getMetName());
            }

            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /** Responds to a change in met vapor parameters */
    @Override
    public void vaporChanged(VaporParameters model) {

        try {

            // Same refresh pair as the other parameter changes: met entry, then the whole view.
            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /** Responds to a change in temperature model */
    @Override
    public void temperatureChanged(TemperatureMode model) {

        try {

            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /** Responds to a change in met precipitation */
    @Override
    public void precipitationChanged(PrecipitationParameters model) {

        try {

            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a change in met evapotranspiration parameters
     *
     * @param model evapotranspiration parameters
     */
    @Override
    public void evapotranspirationParametersChanged(EtParameters model) {

        try {

            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a change in evapotranspiration method
     *
     * @param method evapotranspiration method
     */
    @Override
    public void evapotranspirationMethodChanged(EvapotranspirationMethod method) {

        try {

            controller.refreshMet(getElement());
            controller.refresh();
        } catch (NullPointerException ex) {
            LOGGER.warning(ex::getMessage);
        }
    }

    /**
     * Responds to a name change
     *
     * @param name met name
     */
    @Override
    public void nameChanged(String name) {

        // These two handlers test for null instead of catching, so after close() they do nothing
        // and log nothing.
        if (controller != null) {
            controller.refreshMet(getElement());
        }
    }

    /**
     * Responds to a description change
     *
     * @param description met description
     */
    @Override
    public void descriptionChanged(String description) {

        if (controller != null) {
            controller.refreshMet(getElement());
        }
    }
}
