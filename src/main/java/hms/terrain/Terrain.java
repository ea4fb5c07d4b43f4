package hms.terrain;

/** A terrain data set of a project, known by its name. */
public interface Terrain {

    String getName();
}
