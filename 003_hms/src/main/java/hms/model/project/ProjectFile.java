/*
 * Keeps a project's basin, precipitation and control entries and its runs in memory, and moves
 * them between memory and the project's .hms file and .run file. The constructor stores the name
 * and directory and then calls readProjectFile. That method takes the DSS file name and time zone
 * from the file's first block, then calls readEntries, which reopens the file and sorts each later
 * block into one of the three entry lists, and readRuns, which loads run blocks through
 * replaceRun. The update methods and replaceRun change the lists in place. saveProjectFile writes
 * the project file through a temporary file, then calls writeRuns to rewrite the run file.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.model.Project;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.basin.Basin;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.met.MetElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the project's .hms file and its .run file.
 */
public class ProjectFile
{
    /**
     * The Basins currently registered in the Project file.
     */
    private List<ProjectEntry> basins;
    /**
     * The Precipitations currently registered in the Project file.
     */
    private List<ProjectEntry> precipitations;
    /**
     * The ControlFiles currently registered in the Project file.
     */
    private List<ProjectEntry> controls;

    /**
     * The runs currently registered in the project.
     */
    private List<RunEntry> runs;

    /**
     * This project's name, desc and directory.
     */
    private String projectName, description, projectDirectory;

    /**
     * DSS file name for this Project.
     */
    private String dssFileName;

    /**
     * The time zone of the project's clock times (its TimeZoneID); null when the file names none.
     */
    private String timeZoneId;

    /**
     * Creates the project and reads its file if it already exists.
     */
    public ProjectFile(String projectName, String description, String projectDirectory)
    {
        super();
        this.projectName = projectName;
        this.description = description;
        this.projectDirectory = projectDirectory;
        this.dssFileName = "";

        // The lists must exist before readProjectFile runs, because readEntries and readRuns
        // append into them rather than creating them.
        basins = new ArrayList<>();
        precipitations = new ArrayList<>();
        controls = new ArrayList<>();
        runs = new ArrayList<>();
        // Reading happens in the constructor, so a project whose .hms file already exists comes
        // back filled in, and a new one starts with empty lists and an empty DSS file name.
        readProjectFile();
    }

    private String getProjectName()
    {
        return projectName;
    }

    private String getProjectDirectory()
    {
        return projectDirectory;
    }

    private String getDescription()
    {
        return description;
    }

    /**
     * Adds the basin's entry or updates the entry with the same name.
     */
    public void updateBasin(Basin basin)
    {
        // A match is decided by the shared name comparator, not by equals, so the basin list holds
        // at most one entry per name as that comparator judges names.
        ProjectEntry found = null;
        boolean exist = false;
        for(ProjectEntry entry: basins)
        {
            if(DataComparators.getNameComparator().compare(entry.getName(), basin.name()) == 0)
            {
                found = entry;
                exist = true;
                break;
            }
        }
        // With no match a fresh entry is appended at the end, so new basins are saved after the
        // existing ones.
        if(!exist)
        {
            found = new ProjectEntry();
            basins.add(found);
        }
        if(found != null)
        {
            // All three fields are overwritten even on a match, so the stored name takes the
            // basin's own spelling if the comparator matched a differently written name.
            found.setName(basin.name());
            found.setDescription(basin.description());
            found.setFileName(basin.getFileName());
        }
    }

    /**
     * Adds the met element's entry or updates the entry with the same name.
     */
    public void updateMet(MetElement met)
    {
        // Same match-or-append rule as updateBasin, applied to the precipitation list, which is
        // saved under the Precipitation key.
        ProjectEntry found = null;
        boolean exist = false;
        for(ProjectEntry entry : precipitations)
        {
            if(DataComparators.getNameComparator().compare(entry.getName(), met.name()) == 0)
            {
                found = entry;
                exist = true;
                break;
            }
        }
        if(!exist)
        {
            found = new ProjectEntry();
            precipitations.add(found);
        }
        if(found != null)
        {
            found.setName(met.name());
            found.setDescription(met.description());
            found.setFileName(met.getFileName());
        }
    }

    /**
     * Adds the control's entry or updates the entry with the same name.
     */
    public void updateControl(ControlHandle control)
    {
        // Same match-or-append rule, applied to the control list.
        ProjectEntry found = null;
        boolean exist = false;
        for(ProjectEntry entry: controls)
        {
            if(DataComparators.getNameComparator().compare(entry.getName(), control.name()) == 0)
            {
                found = entry;
                exist = true;
                break;
            }
        }
        if(!exist)
        {
            found = new ProjectEntry();
            controls.add(found);
        }
        if(found != null)
        {
            found.setName(control.name());
            found.setDescription(control.description());
            found.setFileName(control.getFileName());
        }
    }

    /**
     * Replace the run with the same name.
     * @param run the new run to replace the old one with
     */
    public void replaceRun(RunEntry run)
    {
        // Only the first run with a matching name is removed.
        for(RunEntry r : runs)
        {
            if(DataComparators.getNameComparator().compare(r.getName(), (run.getName())) == 0)
            {
                runs.remove(r);
                // The break is required: removing from the list inside a for-each and then
                // continuing the loop would throw ConcurrentModificationException.
                break;
            }
        }
        // The run is always appended, so a replaced run moves to the end of the list, and
        // writeRuns writes the runs in list order.
        runs.add(run);
    }

    /**
     * Creates a control whose file lies in the project directory.
     */
    public ControlHandle createControl(String calibrationName, HecTime startTime, HecTime endTime,
            int calibrationInterval)
    {
        // The new control is not added to the controls list. A caller must pass it to
        // updateControl for it to appear in the saved project file.
        ControlHandle ch = new ControlHandle(calibrationName);
        ch.setStartTime(startTime);
        ch.setEndTime(endTime);
        ch.setTimeInterval(calibrationInterval);

        // The file name comes from the calibration name plus the .control extension, and the full
        // path is that name inside the project directory.
        String fileFileName = DataTimeUtil.toFileName(calibrationName, ".control");
        ch.setFileName(fileFileName);
        ch.setFilePath(DataTimeUtil.buildPath(getProjectDirectory(), fileFileName));

        return ch;
    }

    private String getDssFileName()
    {
        return dssFileName;
    }

    public void setDssFileName(String dssFileName)
    {
        this.dssFileName = dssFileName;
    }

    public String getTimeZoneId()
    {
        return timeZoneId;
    }

    private String getProjectFilePath()
    {
        // saveProjectFile, readProjectFile and readEntries all use this method, so they read and
        // write the same file: the project name with .hms in the project directory.
        String myName = DataTimeUtil.toFileName(getProjectName(), ".hms");
        return DataTimeUtil.buildPath(getProjectDirectory(), myName);
    }

    /**
     * Save the current state of the object to a file.
     * @return non-zero on error
     */
    public synchronized int saveProjectFile()
    {
        String name = getProjectFilePath();
        PrintWriter fw = null;
        File f = new File(name);
        // The whole file is written to this sibling path first; the real file is only touched by
        // the final move.
        File written = new File(name + ".tmp");

        // first, check that the file exists and we have proper permission, if not attempt to create.
        if(!f.exists())
        {
            try
            {
                // The file is created here so that the canWrite check below has something to test.
                // Creation failure ends the save with -1 before anything is written.
                f.createNewFile();
            }
            catch(IOException e)
            {
                Object[] args =
                {
                        name
                };
                ErrorProcessor.notifyError(10178, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        // A read-only project file stops the save, so neither the project file nor the run file is
        // changed.
        if(!f.canWrite())
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10162, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // okay, the file is there and we can write - let's get down to business.
        try
        {
            // Every save writes the whole project from the in-memory lists into a file beside it,
            // which then replaces the project file at once, so no reader finds it half written.
            fw = new PrintWriter(new FileWriter(written));

            // first write out the basic project info
            fw.println("Project: " + getProjectName());
            fw.println("     Description: " + getDescription());
            fw.println("     Version: " + VersionInfo.getVersion(3));
            fw.println("     Filepath Separator: " + System.getProperty("file.separator"));
            // The DSS file name is written through formatPath. readProjectFile later stores the
            // value it reads back without further change.
            fw.println("     DSS File Name: " + DataTimeUtil.formatPath(getDssFileName()));
            // the unit system chosen when the project was made (1 U.S. customary, 2 SI)
            Project project = ModelRegistry.getProject();
            // The unit system comes from the registered project, not from this object, and is left
            // out when there is no project or its value is zero or less.
            if(project != null && project.getUnitSystem() > 0)
                fw.println("     Unit System: " + project.getUnitSystem());
            // The time zone is written only when one was read from the file, so a project that
            // never had one keeps none.
            if(timeZoneId != null)
                fw.println("     Time Zone ID: " + timeZoneId);
            fw.println("End:");
            fw.println();

            // Blocks are written in the order precipitations, basins, controls. readEntries does
            // not depend on that order, because it takes each block's kind from its own key.
            for(ProjectEntry pe : precipitations)
            {
                fw.println("Precipitation: " + pe.getName());
                fw.println("     FileName: " + pe.getFileName());
                fw.println("     Description: " + pe.getDescription());
                fw.println("End:");
                fw.println();
            }
            for(ProjectEntry pe : basins)
            {
                fw.println("Basin: " + pe.getName());
                fw.println("     FileName: " + pe.getFileName());
                fw.println("     Description: " + pe.getDescription());
                fw.println("End:");
                fw.println();
            }
            for(ProjectEntry pe : controls)
            {
                fw.println("Control: " + pe.getName());
                fw.println("     FileName: " + pe.getFileName());
                fw.println("     Description: " + pe.getDescription());
                fw.println("End:");
                fw.println();
            }
            // Closing before the move flushes the buffered text to disk and releases the handle,
            // so the moved file is complete.
            fw.close();
            // ATOMIC_MOVE makes the replacement all-or-nothing. If the file system cannot do it,
            // the resulting IOException is caught below, the save returns -1 and the .tmp file
            // stays where it is.
            Files.move(written.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch(IOException e)
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10178, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        finally
        {
            // Closing a PrintWriter a second time has no effect. This close matters only when an
            // exception came before the one above.
            if(fw != null)
            {
                fw.close();
            }
        }

        // Runs are written only after the project file was saved. Failures in writeRuns are
        // reported to the user but do not change the 0 returned here.
        writeRuns();
        return 0;
    }

    /**
     * Read the file into the memory object.
     */
    private void readProjectFile()
    {
        // A missing file is not an error: the lists stay empty and the run file is not read
        // either.
        String name = getProjectFilePath();
        File f = new File(name);

        // first, check that the file exists if not, just return
        if(!f.exists())
        {
            return;
        }

        FileReader fr = null;
        try
        {
            fr = new FileReader(name);
            BufferedReader fw = new BufferedReader(fr);

            List<PropertyEntry> pfiledata = new ArrayList<>(25);

            // read the project block
            int status = DataTimeUtil.readBlock(fw, pfiledata, false, false);
            if(status == 0)
            {
                Object[] args =
                {
                        name
                };
                ErrorProcessor.notifyError(10174, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return;
            }

            // Only the DssFileName and TimeZoneID values are kept. The other known keys, including
            // UnitSystem, are only marked processed and their values are dropped.
            for(PropertyEntry rec : pfiledata)
            {
                if(rec.name.equalsIgnoreCase("Project"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("Description"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("Version"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("FilepathSeparator"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("DefaultDssFileName"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("DssFileName"))
                {
                    setDssFileName(rec.value);
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("UnitSystem"))
                {
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("TimeZoneID"))
                {
                    timeZoneId = rec.value;
                    rec.processed = true;
                }
                else if(rec.name.equalsIgnoreCase("End"))
                {
                    rec.processed = true;
                }
            }
        }
        catch(FileNotFoundException e)
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }
        finally
        {
            try
            {
                // fr is null when FileReader threw, and the NullPointerException from this call is
                // caught and logged below.
                fr.close();
            }
            catch(IOException ioe2)
            {
                Object[] args2 =
                {
                        name
                };
                ErrorProcessor.notifyError(10203, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            catch(NullPointerException npe)
            {
                // don't notify user, the reader was never opened
                Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
            }
        }
        // Both readers run only after the first block parsed without error, and readEntries opens
        // the file again from its start.
        readEntries();
        readRuns();
    }

    /**
     * Read the basin, precipitation and control entries into the memory object.
     * @return false if the file is missing or its first block could not be read
     */
    protected boolean readEntries()
    {
        // This method returns false only when the file is missing or its first block cannot be
        // read. A failure to open the file is reported but still returns true.
        boolean retval = true;
        String name = getProjectFilePath();
        File f = new File(name);
        // first, check that the file exists if not, just return
        if(!f.exists())
        {
            return false;
        }

        FileReader fr = null;
        try
        {
            fr = new FileReader(name);
            BufferedReader fw = new BufferedReader(fr);

            // read the project block first
            List<PropertyEntry> pfiledata = new ArrayList<>(25);

            // The first block holds the project properties already handled by readProjectFile. It
            // is read here only to move past it.
            int status = DataTimeUtil.readBlock(fw, pfiledata, false, false);
            if(status == 0)
            {
                Object[] args =
                {
                        name
                };
                ErrorProcessor.notifyError(10174, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return false;
            }

            // process each block in the file
            while(DataTimeUtil.readBlock(fw, pfiledata, false, false) != 0)
            {
                // A block with none of the three kind keys keeps type 0 and is dropped by the
                // default branch below.
                int type = 0;
                ProjectEntry entry = new ProjectEntry();

                // this could be done better, but it's straightforward to do with a loop.
                for(int i = 0; i < pfiledata.size(); i++)
                {
                    PropertyEntry pr = pfiledata.get(i);
                    // only process if not already handled
                    if(!pr.processed)
                    {
                        if(pr.name.equalsIgnoreCase("Basin"))
                        {
                            type = 1;
                            entry.setName(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("Precipitation"))
                        {
                            type = 2;
                            entry.setName(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("Control"))
                        {
                            type = 3;
                            entry.setName(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("Description"))
                        {
                            // Repeated Description lines are joined with one space: lines "Upper"
                            // and "reach" give "Upper reach". This relies on a new ProjectEntry
                            // starting with a non-null description.
                            if(entry.getDescription().length() > 0)
                            {
                                entry.setDescription(entry.getDescription().concat(" "));
                            }
                            entry.setDescription(entry.getDescription().concat(pr.value));
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("Filename"))
                        {
                            // If a block has several FileName lines, the last one wins, and the
                            // same holds for the modified date and time.
                            entry.setFileName(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("lastmodifieddate"))
                        {
                            entry.setLastModifiedDate(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("lastmodifiedtime"))
                        {
                            entry.setLastModifiedTime(pr.value);
                            pr.processed = true;
                        }
                        else if(pr.name.equalsIgnoreCase("End"))
                        {
                            pr.processed = true;
                        }
                    }
                }
                // Entries are appended without clearing the lists first, so they add to whatever
                // the lists already hold.
                switch(type)
                {
                    case 1:
                    {
                        basins.add(entry);
                        break;
                    }
                    case 2:
                    {
                        precipitations.add(entry);
                        break;
                    }
                    case 3:
                    {
                        controls.add(entry);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
        catch(FileNotFoundException e)
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        finally
        {
            try
            {
                fr.close();
            }
            catch(IOException e)
            {
                Object[] args =
                {
                        name
                };
                ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            catch(NullPointerException npe)
            {
                // don't notify user, the reader was never opened
                Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
            }
        }
        return retval;
    }

    /**
     * The run file is named after the current project and lies in the project directory.
     */
    private String getRunFilePath()
    {
        // The run file name comes from the project currently registered in ModelRegistry, not from
        // this object's projectName, so the path depends on the registry at the time of the call.
        String name = DataTimeUtil.toFileName(ModelRegistry.getCurrentProject().name(), ".run");
        return DataTimeUtil.buildPath(getProjectDirectory(), name);
    }

    /**
     * Write the runs to the run file.
     */
    private void writeRuns()
    {
        String name = getRunFilePath();
        PrintWriter pw = null;
        File f = new File(name);

        // first, check that the file exists and we have proper permission, if not attempt to create.
        if(!f.exists())
        {
            // A failure to create the file is only logged. The canWrite check that follows then
            // fails and reports the error to the user.
            try
            {
                f.createNewFile();
            }
            catch(IOException e)
            {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
            }
        }

        if(!f.canWrite())
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10953, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }

        try
        {
            // Unlike the project file, the run file is truncated and rewritten in place, with no
            // temporary file, so an error partway through leaves it incomplete.
            pw = new PrintWriter(new FileWriter(f));
            for(RunEntry ec : runs)
            {
                // Each RunEntry writes its own block, and the blocks appear in list order.
                ec.write(pw);
            }
        }
        catch(IOException e)
        {
            // Write errors go both to standard output and to the error processor, and nothing is
            // returned to the caller.
            System.out.println("File IO Exception: " + name);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10954, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        finally
        {
            if(pw != null)
            {
                pw.close();
            }
        }
    }

    /**
     * Read the runs from the run file.
     */
    private void readRuns()
    {
        String name = getRunFilePath();
        File f = new File(name);

        // check that the file exists if not, just return
        if(!f.exists())
        {
            return;
        }

        FileReader fr = null;
        BufferedReader fw = null;
        try
        {
            fr = new FileReader(name);
            fw = new BufferedReader(fr);
            List<PropertyEntry> datablock = new ArrayList<>();

            // read a block from the file
            String fileSep = System.getProperty("file.separator");
            // Each block must describe one run. Reading stops at the first call that returns 0.
            while(DataTimeUtil.readBlock(fw, datablock, false, false) != 0)
            {
                // The first property of a block must be the run key. Any other block ends the read
                // with an error, and runs loaded before it stay in the list.
                PropertyEntry pr = datablock.get(0);
                if(pr.name.compareToIgnoreCase("run") != 0)
                {
                    Object[] args =
                    {
                            name
                    };
                    ErrorProcessor.notifyError(12310, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return;
                }
                // ok, we're good.
                RunEntry ce = new RunEntry(pr.value);
                pr.processed = true;

                // The current platform's separator is passed along with the block, as the save
                // side also records the separator in the project file.
                ce.read(datablock, fileSep);
                // Using replaceRun means a later block with the same name replaces an earlier one,
                // so at most one run per name survives.
                replaceRun(ce);
            }
        }
        catch(FileNotFoundException e)
        {
            Object[] args =
            {
                    name
            };
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }
        finally
        {
            try
            {
                // Closing the BufferedReader also closes fr, so the second close below is normally
                // a no-op. Both are null if FileReader threw, and each resulting
                // NullPointerException is caught and logged.
                fw.close();
            }
            catch(IOException ioe2)
            {
                System.out.println("File IO Exception: " + name);
                System.out.println(ioe2.getMessage());
                ioe2.printStackTrace();
            }
            catch(NullPointerException npe)
            {
                // don't notify user, the reader was never opened
                Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
            }
            try
            {
                fr.close();
            }
            catch(IOException ioe2)
            {
                System.out.println("File IO Exception: " + name);
                System.out.println(ioe2.getMessage());
                ioe2.printStackTrace();
            }
            catch(NullPointerException npe)
            {
                // don't notify user, the reader was never opened
                Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
            }
        }
    }
}
