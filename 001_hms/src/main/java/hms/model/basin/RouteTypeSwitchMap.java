/*
 * Holds two lookup arrays, indexed by enum ordinal, that turn RouteType and ComponentType
 * constants into fixed case numbers starting at 1. Both are filled once when the class is
 * initialised. Constants that are not listed, or not present at run time, map to 0.
 */
package hms.model.basin;

import hms.model.ComponentType;

/**
 * Ordinal lookup tables for switches over route types and component types.
 */
class RouteTypeSwitchMap {
    static final int[] $SwitchMap$hms$model$basin$RouteType;
    /**
     * Sized from the enum's current constant count so every ordinal is a valid index; only channel
     * routing (1) and channel loss/gain (2) are set.
     */
    static final int[] $SwitchMap$hms$model$ComponentType = new int[ComponentType.values().length];

    static {
        // NoSuchFieldError is caught separately for each constant, so one absent constant leaves
        // only its own slot at 0 and the rest still fill.
        try {
            $SwitchMap$hms$model$ComponentType[ComponentType.CHANNEL_ROUTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$ComponentType[ComponentType.CHANNEL_LOSS_GAIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Numbers 1 to 13 follow the order of the statements below, not the enum's declaration
        // order, so reordering RouteType changes no case number.
        $SwitchMap$hms$model$basin$RouteType = new int[RouteMethod.values().length];
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.KINEMATIC_WAVE_ROUTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.MUSKINGUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.LAG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.LAG_AND_K.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.MODIFIED_PULS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.MUSKINGUM_CUNGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.MUSK_CUNGE_STD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.MUSK_CUNGE_8PT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.NORMAL_DEPTH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.SECTIONED_CONTINUITY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.STRADDLE_STAGGER.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.UNSPECIFIED_ROUTE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$hms$model$basin$RouteType[RouteMethod.ROUTE_NONE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
    }
}
