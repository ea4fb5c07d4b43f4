package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hms.copy.DepthAreaIdTask;
import hms.gui.DialogAnswers;
import hms.gui.dialog.MessageDialog;
import hms.gui.results.GlobalSummaryFrame;
import hms.map.color.ColorRamp;
import hms.map.spatial.animation.AnimationSettings;
import hms.map.spatial.animation.AnimationSettingsBuilder;
import hms.model.Project;
import hms.model.basin.BasinElement4;
import hms.model.basin.blend.BlendType;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.RecentProject;
import hms.model.element.Snapshot;
import hms.model.element.Run;
import hms.model.forecast.BasinBlendTarget;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File menu flows of the main window on projects the test makes: new, delete, save as, reopen. */
class ProjectFilesFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    /** File > New with the SI option: the project, also reopened at once, and the met model made in it keep SI (2). */
    @Test
    void newProjectKeepsItsUnitSystem(@TempDir Path dir) throws Exception {
        DialogAnswers answers = DialogAnswers.start("Metric", dir.toFile(), "");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "NewProjectAction")::doClick);
        assertTrue(answers.finish());
        JButton[] si = new JButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()) {
                    si[0] = findButton(d.getContentPane(), Messages.getString("FI_New_UnitSystem_SI"));
                }
            }
            return si[0] != null;
        });
        SwingUtilities.invokeAndWait(si[0]::doClick);
        // the unit system is set once the new project is open
        waitFor(() -> Hms.hmsEngine().project() != null && "Metric".equals(Hms.hmsEngine().project().getName())
                && Hms.hmsEngine().project().getUnitSystem() == 2);
        // File > Open before any save: the project file File > New wrote holds SI (2), not 0 (the
        // task writes it again after the unit system is set, so the open waits for that write)
        File file = new File(Hms.hmsEngine().project().projectFileName());
        Project[] opened = new Project[1];
        waitFor(() -> (opened[0] = Hms.hmsEngine().openProject(file, new HashMap<>())) != null && opened[0].getUnitSystem() == 2);
        Project project = opened[0];
        assertEquals(2, project.getUnitSystem());
        project.createNewMet("Storm", "", false);
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        assertEquals(2, reopened.getUnitSystem());
        assertEquals(2, reopened.getMetProxy("Storm").getModel().getUnitSystem());
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * File > Delete of a computed project renamed by File > Rename removes every file and folder
     * it wrote (controls, analyses, results, terrain and basin folders, colour scales), under its
     * old name too; a file it did not write stays.
     */
    @Test
    void deleteRemovesWhatTheRenamedProjectWrote(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Old");
        Project project = Hms.hmsEngine().project();
        project.getEnsembleAnalysisManager().createAnalysis("Members").addMember(run.getName());
        project.getBasin("Upper").getFileManager().ensureDirectory();
        Files.createDirectories(Path.of(DataComparators.getTerrainRootDirectory()));
        Files.writeString(dir.resolve("notes.txt"), "mine");
        MainWindowFlowTest.computeSelected(run);
        // the colour scale a spatial animation of the run writes
        ColorRamp.builder("Old_INC_PRECIP.xml", dir.resolve("Old_INC_PRECIP.xml").toString()).save();
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        waitFor(() -> dir.resolve("ensemble.analyses").toFile().exists());
        DialogAnswers.start("New");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "New".equals(Hms.hmsEngine().project().getName()));
        MainWindowFlowTest.answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "DeleteProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() == null);
        waitFor(() -> dir.toFile().list().length == 1);
        assertEquals(List.of("notes.txt"), List.of(dir.toFile().list()));
    }

    /** File > Save As into another folder writes the depth-area analyses under the new name, and the copy opens with them. */
    @Test
    void saveAsKeepsTheDepthAreaAnalyses(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir.resolve("a"), "Original");
        new DepthAreaIdTask("Storm").execute();
        Hms.hmsEngine().project().getDepthAreaAnalysisManager().getAnalysis("Storm", false).setRunName(run.getName());
        saveAs("Copy", dir.resolve("b"));
        assertTrue(dir.resolve("b").resolve("Copy.deptharea").toFile().isFile());
        assertEquals(run.getName(), Hms.hmsEngine().project().getDepthAreaAnalysisManager().getAnalysis("Storm", false).getRunName());
    }

    /**
     * Forecasts saved by File > Save read back as written when File > Open reopens the project:
     * one with no basin, met model or window adds no other, and the other keeps its end, time
     * step and blending.
     */
    @Test
    void forecastsReadBackAsWritten(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Forecasts");
        ForecastManager forecasts = Hms.hmsEngine().project().getForecastManager();
        forecasts.createForecast("Empty");
        Forecast tomorrow = forecasts.createForecast("Tomorrow");
        tomorrow.setBasinName("Upper");
        HecTime end = new HecTime("02Jan2020", "0600");
        tomorrow.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "1200"), end, 30);
        BasinBlendTarget blend = tomorrow.addBlendTarget("Outlet");
        blend.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
        blend.setFirstValue("01Jan2020 1300");
        blend.setSecondValue("01Jan2020 1500");
        blend.setEnabled(true);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        // the file is made before it is written: both forecasts' blocks, each closed by End:
        Path file = dir.resolve("Forecasts.forecast");
        MainWindowFlowTest.waitLong(() -> {
            try {
                return Files.readString(file).split("(?m)^End:$", -1).length == 3;
            } catch (IOException e) {
                return false;
            }
        });
        DialogAnswers answers = DialogAnswers.start(dir.resolve("Forecasts.hms").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        // the engine holds no project while File > Open reads the new one
        MainWindowFlowTest.waitLong(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project().getForecastManager() != forecasts);
        ForecastManager reopened = Hms.hmsEngine().project().getForecastManager();
        assertEquals(List.of("Empty", "Tomorrow"), reopened.getForecasts().stream().map(f -> f.getName()).sorted().toList());
        Forecast read = reopened.getForecast("Tomorrow");
        assertEquals(end.value(), read.getEndTime().value());
        assertEquals(30, read.getTimeInterval());
        BasinBlendTarget readBlend = read.getBlendTarget("Outlet");
        assertEquals(List.of(BlendType.LINEAR_TAPER_BLEND, "01Jan2020 1300", "01Jan2020 1500", true),
                List.of(readBlend.getBlendMethod(), readBlend.getFirstValue(), readBlend.getSecondValue(), readBlend.isEnabled()));
        tasksEnded();
    }

    /**
     * File > Open of a project whose files are all there (its own store not yet written) shows no
     * missing-files window; of a file that is not there, the not-found message and no convert dialog.
     */
    @Test
    void openShowsOnlyWhatIsMissing(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Present");
        Project project = Hms.hmsEngine().project();
        ModelRegistry.getGageManager().addGage("Rain", "", GageType.FLOW_GAGE);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        DialogAnswers answers = DialogAnswers.start(dir.resolve("Present.hms").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project() != project);
        Thread.sleep(1000);
        assertTrue(shown(Messages.getString("DataSourceMissingTitle")) == null, "no missing-files window");
        answers = DialogAnswers.start(dir.resolve("Gone.hms").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "OpenProjectAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> shown("ERROR") != null);
        JDialog error = (JDialog) shown("ERROR");
        String message = String.valueOf(((JOptionPane) MainWindowFlowTest.find(error.getContentPane(), JOptionPane.class, 0)).getMessage());
        SwingUtilities.invokeAndWait(error::dispose);
        assertTrue(message.contains("Gone.hms"), message);
        assertTrue(shown(Messages.get("ProjectOpener_ConvertProjectTitle")) == null, "no convert dialog");
        tasksEnded();
    }

    /**
     * File > Save As into another folder of a project whose basin has the project's name: the
     * copy's run computes as the original's, a source of 10 less a constant 3 diverted: 7 at the
     * outlet (the basin file was left out of the copy as a file of the old project's name).
     */
    @Test
    void saveAsKeepsABasinOfTheProjectsName(@TempDir Path dir) throws Exception {
        fedWithBasinFed(dir);
        saveAs("Copy", dir.resolve("b"));
        computeSevenAtTheOutlet();
    }

    /**
     * File > Rename of a project whose basin has the project's name: the renamed project computes
     * 10 less 3 diverted, 7 at the outlet (its basin file was renamed away from the name the
     * project file lists, then deleted). The recent projects list the new name in the old one's
     * place and keep the three before it.
     */
    @Test
    void renameKeepsABasinOfTheProjectsName(@TempDir Path dir) throws Exception {
        fedWithBasinFed(dir);
        for (String name : List.of("R0", "R1", "R2", "Fed")) {
            Hms.hmsEngine().addRecentProject(name, name.equals("Fed") ? Hms.hmsEngine().project().projectFileName() : dir.resolve(name).toString());
        }
        DialogAnswers.start("New");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "New".equals(Hms.hmsEngine().project().getName()));
        Supplier<List<String>> recent = () -> ((List<?>) Hms.hmsEngine().recentProjectList()).stream().map(r -> ((RecentProject) r).getName()).toList();
        waitFor(() -> !recent.get().contains("Fed"));
        assertEquals(List.of("New", "R2", "R1", "R0"), recent.get());
        computeSevenAtTheOutlet();
    }

    /**
     * File > Rename of a project whose run saved its state "End": the renamed project still lists
     * that one state (its state index took the new name; the old Old.stateIndex is gone).
     */
    @Test
    void renameKeepsTheSavedStates(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Old", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        run.setSaveState("End");
        MainWindowFlowTest.computeSelected(run);
        ResultsReopenFlowTest.save();
        DialogAnswers.start("New");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "New".equals(Hms.hmsEngine().project().getName()));
        waitFor(() -> !Files.exists(dir.resolve("basinStates").resolve("Old.stateIndex")));
        assertEquals(List.of("End"), ((List<?>) Hms.hmsEngine().project().snapshotAlbum().getSnapshots()).stream()
                .map(s -> ((Snapshot) s).getName()).toList());
        assertFalse(Files.exists(dir.resolve("basinStates").resolve("Old.stateIndex")));
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * File > Rename of a computed project named with a blank (One Word to Two Words), reopened: its
     * run still shows the outlet peak, (20 - 4) MM/H over 1 KM2 = 4.44 M3/S (its store "One
     * Word.dss" kept the old name, as did its gage and state files).
     */
    @Test
    void renameOfANameWithABlankKeepsTheResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("One Word", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.computeSelected(project.getRunManager().getRun("Run 1"));
        ResultsReopenFlowTest.save();
        DialogAnswers.start("Two Words");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "Two Words".equals(Hms.hmsEngine().project().getName()));
        reopenShowsThePeak(Path.of(Hms.hmsEngine().project().projectFileName()));
    }

    /**
     * File > Save As into another folder of a computed project named with a blank (One Word to Two
     * Words): the copy there, reopened, shows its run's outlet peak, 4.44 M3/S as above (nothing
     * was written there: the project file One_Word.hms was taken for another project's).
     */
    @Test
    void saveAsOfANameWithABlankKeepsTheResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("One Word", dir.resolve("a").toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.computeSelected(project.getRunManager().getRun("Run 1"));
        ResultsReopenFlowTest.save();
        saveAs("Two Words", dir.resolve("b"));
        reopenShowsThePeak(dir.resolve("b").resolve("Two_Words.hms"));
    }

    /**
     * File > Save As into another folder of a computed project kept under a folder whose name holds
     * ".bak" (tom.baker): the copy there, reopened, shows its run's outlet peak, 4.44 M3/S as above
     * (nothing was copied: every path held the backup pattern).
     */
    @Test
    void saveAsFromAFolderNamedWithADotKeepsTheResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Upper", dir.resolve("tom.baker").toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.computeSelected(project.getRunManager().getRun("Run 1"));
        ResultsReopenFlowTest.save();
        saveAs("Copy", dir.resolve("b"));
        reopenShowsThePeak(dir.resolve("b").resolve("Copy.hms"));
    }

    /**
     * File > Save As into another folder, then File > Rename, of a computed project named without a
     * blank (Upper) to names with one: each, reopened, keeps gage G1 and shows its run's outlet peak,
     * 4.44 M3/S as above (its store, gage and basin files took the name as it is, New One.dss, that
     * the project reads, not New_One.dss; its project and run files New_One.hms, New_One.run).
     */
    @Test
    void renameAndSaveAsToANameWithABlankKeepTheResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Upper", dir.resolve("a").toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ModelRegistry.getGageManager().addGage("G1", "", GageType.FLOW_GAGE);
        MainWindowFlowTest.computeSelected(project.getRunManager().getRun("Run 1"));
        ResultsReopenFlowTest.save();
        saveAs("New Two", dir.resolve("b"));
        reopenShowsThePeak(dir.resolve("b").resolve("New_Two.hms"));
        assertTrue(ModelRegistry.getGageManager().getGage("G1", GageType.FLOW_GAGE) != null);
        Hms.hmsEngine().openProject(dir.resolve("a").resolve("Upper.hms").toFile(), new HashMap<>());
        DialogAnswers.start("New One");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "RenameProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "New One".equals(Hms.hmsEngine().project().getName()));
        reopenShowsThePeak(dir.resolve("a").resolve("New_One.hms"));
        assertTrue(ModelRegistry.getGageManager().getGage("G1", GageType.FLOW_GAGE) != null);
    }

    /** The project file opened again is the open project, and Run 1's global summary shows the outlet peak 4.44. */
    private static void reopenShowsThePeak(Path file) throws Exception {
        tasksEnded();
        Hms.hmsEngine().openProject(file.toFile(), new HashMap<>());
        assertEquals(file.toString(), Hms.hmsEngine().project().projectFileName());
        MainWindowFlowTest.waitForRows("Run 1");
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        GlobalSummaryFrame summary = ResultsFlowTest.open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals("4.44", summary.getTableModel().getValueAt(1, 1));
        SwingUtilities.invokeAndWait(summary::dispose);
    }

    /**
     * File > Save As into the same folder of a project whose basin has the project's name: the
     * copy uses the same basin file, and no stray copy of it takes the new name.
     */
    @Test
    void saveAsInTheSameFolderCopiesNoBasinOfTheProjectsName(@TempDir Path dir) throws Exception {
        fedWithBasinFed(dir);
        saveAs("New", dir.resolve("a"));
        assertFalse(dir.resolve("a").resolve("New.basin").toFile().exists());
        computeSevenAtTheOutlet();
    }

    /**
     * File > Import > HMS Project brings in the other project's basin "Upper Creek" under its own
     * name, not its file's (Upper_Creek.basin).
     */
    @Test
    void importedProjectKeepsItsBasinNames(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir.resolve("a"), "Src");
        Hms.hmsEngine().project().createNewBasin("Upper Creek", "", false);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        MainWindowFlowTest.demoRun(dir.resolve("b"), "Dst");
        MetComputeFlowTest.importProject(dir.resolve("a").resolve("Src.hms"));
        assertEquals(List.of("Upper", "Upper Creek"),
                Hms.hmsEngine().project().getBasinProxyList().stream().map(b -> b.getName()).toList());
    }

    /**
     * File > Save As into another folder of a project whose animation plays 12 frames a second and
     * draws incremental precipitation with "Diverging RedBlue": the copy reads both under its name
     * (Copy.animation, Copy_INC_PRECIP.xml; they were left out as files of the old name).
     */
    @Test
    void saveAsKeepsTheAnimationSettings(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir.resolve("a"), "Old");
        AnimationSettings settings = new AnimationSettingsBuilder().build();
        settings.setFrameRate(12);
        settings.saveSettings(AnimationSettings.getAnimationFilePath());
        ColorRamp.builder("Old_INC_PRECIP.xml", AnimationSettings.getXmlFilePath("INC_PRECIP")).scheme("Diverging RedBlue").save();
        saveAs("Copy", dir.resolve("b"));
        AnimationSettings copied = new AnimationSettingsBuilder().build();
        copied.loadSettings(AnimationSettings.getAnimationFilePath());
        assertEquals(12, copied.getFrameRate());
        assertEquals("Diverging RedBlue", ColorRamp.getCache().load(AnimationSettings.getXmlFilePath("INC_PRECIP")).getScheme());
    }

    /** File > Save As under the name into the folder, until the copy is the open project. */
    private static void saveAs(String name, Path folder) throws Exception {
        DialogAnswers answers = DialogAnswers.start(name, folder.toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project() != null && name.equals(Hms.hmsEngine().project().getName()));
        tasksEnded();
    }

    /** The File menu task (ProjectTasks) has ended, a Save As one saving the copy after opening it, and so has what it handed on. */
    static void tasksEnded() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> List.of(t).toString().contains("ProjectTasks")));
        MainWindowFlowTest.waitForTasks();
    }

    /** Project "Fed" in dir/a whose Run 1 takes its basin "Fed": a source of 10, 3 diverted before the outlet. */
    private static void fedWithBasinFed(Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir.resolve("a"), "Fed");
        Project project = Hms.hmsEngine().project();
        project.importBasin(Files.writeString(dir.resolve("Fed.basin"), String.join(System.lineSeparator(), "Basin: Fed", "End:", "",
                "Source: In", "     Downstream: D-1", "     Flow Method: Constant Flow", "     Constant Flow: 10", "End:", "",
                "Diversion: D-1", "     Downstream: Outlet", "     Divert To: Target", "     Diverter: Constant",
                "     Constant Flow: 3", "     End Diverter:", "End:", "", "Junction: Target", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Fed");
        run.setBasinName("Fed");
        project.createNewMet("Storm", "", false);
        run.setMetName("Storm");
    }

    /** Compute Current of the open project's Run 1 gives 7 at the outlet of basin "Fed". */
    private static void computeSevenAtTheOutlet() throws Exception {
        MainWindowFlowTest.computeSelected(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
        // a copied store holds the results already: the compute is over once the outlet has its flow
        BasinElement4 outlet = Hms.hmsEngine().project().getBasin("Fed").getElement("Outlet");
        MainWindowFlowTest.waitLong(() -> outlet.getOutflow().getValue(3) > 0);
        assertEquals(7.0, outlet.getOutflow().getValue(3), 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /** The showing window of that title, or null. */
    private static Window shown(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && (w instanceof Frame f && title.equals(f.getTitle())
                    || w instanceof Dialog d && title.equals(d.getTitle()))) {
                return w;
            }
        }
        return null;
    }

    /**
     * Tools > Data > store migration converts the store files of the folder typed in: one
     * converted, one refused as no store file, as its messages say.
     */
    @Test
    void storeMigrationFromItsMenu(@TempDir Path dir) throws Exception {
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(dir.resolve("tables.dss").toString());
        PairedDataContainer table = new PairedDataContainer();
        table.fullName = "//RESERVOIR/ELEV-STOR///TABLE/";
        table.xOrdinates = new double[] {1, 2};
        table.yOrdinates = new double[][] {{5, 6}};
        table.numberOrdinates = 2;
        table.numberCurves = 1;
        data.write(table);
        data.done();
        Files.writeString(dir.resolve("notes.dss"), "not a store");
        SwingUtilities.invokeLater(MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "MigrateToDss7Title")::doClick);
        waitFor(() -> shown(Messages.getString("MigrateToDss7Title")) != null);
        JDialog migrate = (JDialog) shown(Messages.getString("MigrateToDss7Title"));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) MainWindowFlowTest.find(migrate.getContentPane(), JTextField.class, 0)).setText(dir.toString());
            findButton(migrate.getContentPane(), "OK").doClick();
        });
        MessageDialog[] messages = new MessageDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof MessageDialog m && m.isShowing() && m.getMessages().contains("MigrateToDss7SummaryMessage")) {
                    messages[0] = m;
                }
            }
            return messages[0] != null;
        });
        String text = messages[0].getMessages();
        SwingUtilities.invokeAndWait(messages[0]::dispose);
        assertTrue(text.contains("Converted " + dir.resolve("tables.dss")), text);
        assertTrue(text.contains("Not a data store file: " + dir.resolve("notes.dss")), text);
    }
}
