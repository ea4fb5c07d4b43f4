package hms.gui;

import hms.model.element.ComponentType;

/**
 * The source of a results window's contents: the compute it shows (by name and kind), and the
 * description, help topic and icon name the window shows it under.
 */
public interface ResultsModel {

    String getProjectName();

    ComponentType getProjectType();

    String getDescription();

    String getHelpId();

    String getIconName();
}
