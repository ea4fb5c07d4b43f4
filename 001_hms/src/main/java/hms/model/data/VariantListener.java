/*
 * Callbacks with empty bodies; subclasses override only the Variant changes they need.
 */
package hms.model.data;

public class VariantListener {

    public void onNameChanged(String name) {

    }

    public void onDssFilePathChanged(String path) {

    }

    public void onDssPathnameChanged(String pathname) {

    }
}
