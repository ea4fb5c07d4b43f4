/*
 * Holds the link fields of one Variant: model, location, parameter and link DSS file name, plus a
 * linked flag. Variant reads and writes the string fields directly and reaches the flag only
 * through isLinked and setLinked.
 */
package hms.model.data;

/**
 * A class that keeps track of the DSS link information in a given data variant record
 * 
 */
class LinkSettings {
    final Variant owner;
    String model;
    String location;
    String parameter;
    String linkDssFileName;
    private boolean linked;

    LinkSettings(Variant owner) {
        this.owner = owner;
        this.model = "";
        this.location = "";
        this.parameter = "";
        this.linkDssFileName = "";
        this.linked = false;
    }
    
    LinkSettings(Variant owner, LinkSettings linkSettings) {
        this.owner = owner;
        this.model = linkSettings.model;
        this.location = linkSettings.location;
        this.parameter = linkSettings.parameter;
        this.linkDssFileName = linkSettings.linkDssFileName;
        this.linked = linkSettings.linked;
    }

    boolean isLinked() {
        return linked;
    }

    void setLinked(boolean linked) {
        this.linked = linked;
    }
}
