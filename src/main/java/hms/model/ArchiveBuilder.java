package hms.model;

/**
 * The settings of a project archive (ProjectArchiver.newBuilder()): the project, the directory
 * its files are copied to, the prefix the project-named files take there (the target name made a
 * file name; the target name as it is for those named after the project as it is, its stores),
 * and whether the extra files go too. build() makes the archiver.
 */
class ArchiveBuilder {
    Project project;
    String outputDir;
    String filePrefix;
    String targetName;
    boolean includeExtras;

    ArchiveBuilder setProject(Project project) {
        this.project = project;
        return this;
    }

    ArchiveBuilder setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    ArchiveBuilder setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
        return this;
    }

    ArchiveBuilder setTargetName(String targetName) {
        this.targetName = targetName;
        return this;
    }

    ArchiveBuilder setIncludeExtras(boolean includeExtras) {
        this.includeExtras = includeExtras;
        return this;
    }

    ProjectArchiver build() {
        return new ProjectArchiver(this);
    }
}
