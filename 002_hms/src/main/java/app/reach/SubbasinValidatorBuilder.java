package app.reach;

import java.util.List;

/**
 * Implements the builder pattern for creating SubbasinValidator instances
 */
public class SubbasinValidatorBuilder{
    // The path to the features container
    String path;

    // A list of reaches in memory
    List<Environment> reaches;

    public SubbasinValidatorBuilder setReaches(List<Environment> reaches){
        this.reaches = reaches;
        return this;
    }

    public SubbasinValidatorBuilder setPath(String path){
        this.path = path;
        return this;
    }

    /**
     * An empty path is rejected as well as a null one. An empty reach list is allowed.
     */
    public SubbasinValidator build(){
        if(path == null || path.isEmpty()){
            throw new IllegalArgumentException("Path to features must be provided");
        }
        if(reaches == null){
            throw new IllegalArgumentException("Reach statistics must be provided");
        }
        return new SubbasinValidator(this);
    }
}
