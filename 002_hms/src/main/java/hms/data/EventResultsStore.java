/*
 * Stores the results of one analysis run as an XML file in the project's results folder and reads
 * them back. The constructor calls load, which parses the file under the inherited lock, replaces
 * the series and the parameter results, and clears the modified flag. save builds the same layout
 * from the run's current times, the run's own XML and the series, then writes it out. Both sides
 * share the path built from getResultsFolder and getFileName, and findResult searches the
 * ParameterVariable entries that load read.
 */
package hms.data;

import hec.heclib.util.HecTime;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataTimeUtil;
import hms.model.analysis.AnalysisRun;
import hms.model.basin.BasinElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class EventResultsStore
        extends CurveStyler {

    private AnalysisRun model;
    /**
     * ParameterVariable entries read from the file; getResultList creates the list on first use,
     * so it is never null once accessed.
     */
    private List results;


    public EventResultsStore(AnalysisRun model) {
        this.model = model;
        // With no readable file, load returns early, so the parameter results stay empty.
        load();
    }

    /**
     * Linear scan that returns the first entry whose target and parameter names both equal the
     * arguments, or null when none does; a null argument never matches.
     */
    public ParameterVariable findResult(String targetName, String parameterName) {
        List results = getResultList();
        Iterator iterator = results.iterator();

        do {
            if (!iterator.hasNext())
                return null;

            ParameterVariable result = (ParameterVariable) iterator.next();
            if (result.getTargetName().equals(targetName)
                    && result.getParameterName().equals(parameterName))
                return result;
        }
        while (true);
    }

    private AnalysisRun getModel() {
        return model;
    }

    private String getModelName() {
        return getModel().getName();
    }

    private String getModelFolder() {
        return getModel().getFolderName();
    }

    @Override
    protected String getRunName() {
        return getModelName();
    }

    @Override
    protected SeriesSource createSource(BasinElement element) {
        return newSource(getModelName(), element, getModelFolder());
    }

    @Override
    protected SeriesSource createSource(hms.model.element.ElementType type, String name) {
        return newSource(getModelName(), type, name, getModelFolder());
    }

    @Override
    protected String getResultsFolder() {
        AnalysisRun model = getModel();
        // The folder is created on demand, so both save and load can build a path inside it.
        String folderResultsName = DataTimeUtil.combine(model.getProjectDirectory(), "results");
        File file = new File(folderResultsName);
        if (!file.exists())
            file.mkdirs();
        return folderResultsName;
    }


    /**
     * Copies the run's times into this store before writing, so the file and the store agree. An
     * I/O failure is reported and leaves the store marked modified.
     */
    @Override
    public void save() {
        Element rootElement = new Element("FraEventResults");
        Document document = new Document(rootElement);

        Element element = new Element("EventName");
        element.addContent(getModelName());
        rootElement.addContent(element);

        AnalysisRun model = getModel();
        setExecutionTime(model.getExecutionTime());
        setStartTime(model.getStartTime());
        setEndTime(model.getEndTime());

        element = new Element("ExecutionTime");
        element.addContent(DataTimeUtil.toHecTime(getExecutionTime()).dateAndTime(4));
        rootElement.addContent(element);

        element = new Element("StartTime");
        element.addContent(getStartTime().toString(4));
        rootElement.addContent(element);

        element = new Element("EndTime");
        element.addContent(getEndTime().toString(4));
        rootElement.addContent(element);

        // The run and the series append their own children to the same root, after the three time
        // elements.
        model.writeXml(rootElement);
        writeSeries(rootElement);

        String s = getFileName();

        FileWriter fileWriter = null;
        try {
            // The path is combined inside the try, so an IOException report names the full path;
            // the error goes to the display list.
            s = DataTimeUtil.combine(getResultsFolder(), s);
            fileWriter = new FileWriter(s);
            XMLOutputter xmloutputter = new XMLOutputter(Format.getPrettyFormat());

            xmloutputter.output(document, fileWriter);
            // Only a complete write clears the modified flag.
            setModified(false);
        }
        catch (IOException ioexception) {
            ErrorProcessor.notifyError(45004, new Object[]{getModelName(), s},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        finally {
            if (fileWriter != null) {
                try {
                    // Close failures are ignored; the outcome was already decided above.
                    fileWriter.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    @Override
    protected void load() {
        // The lock is held for the whole load, so other code that takes the same lock never sees
        // the lists half cleared or half filled.
        lock.lock();

        try {
            Element rootNode;
            String path = DataTimeUtil.combine(getResultsFolder(), getFileName());
            SAXBuilder builder = null;
            FileReader reader = null;
            Document doc = null;

            builder = new SAXBuilder();
            // The results file needs no external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            boolean error = false;
            try {
                reader = new FileReader(path);
                doc = builder.build(reader);
            }
            catch (FileNotFoundException ex) {
                error = true;
            }
            catch (JDOMException ex) {
                error = true;
            }
            catch (IOException ex) {
                error = true;
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException ex) {
                    }
                }
            }

            // A missing, unreadable or malformed file returns here before anything is cleared, so
            // the store keeps its current series, results and modified flag.
            if (error) {
                return;
            }

            List series = getSeries();

            // Both lists are emptied before reading, so entries from an earlier load do not stay
            // next to the new ones.
            series.clear();
            clearResults();
            rootNode = null;

            if (doc != null) {
                rootNode = doc.getRootElement();
                String executionTimeText = rootNode.getChildText("ExecutionTime");

                if (executionTimeText != null) {

                    // An absent time element leaves the current value; the execution time goes
                    // through HecTime and is converted by DataTimeUtil.fromHecTime.
                    HecTime time = new HecTime(10);
                    time.set(executionTimeText);
                    setExecutionTime(DataTimeUtil.fromHecTime(time));
                }

                String startTimeText = rootNode.getChildText("StartTime");

                if (startTimeText != null) {
                    setStartTime(new HecTime(startTimeText));
                }

                String endTimeText = rootNode.getChildText("EndTime");

                if (endTimeText != null) {
                    setEndTime(new HecTime(endTimeText));
                }

                readParameters(rootNode);
                readSeries(rootNode, series);
            }

            // The loaded content matches the file, so the store starts unmodified.
            setModified(false);

        }

        finally {
            lock.unlock();
        }
    }

    private void clearResults() {
        getResultList().clear();
    }

    private List getResultList() {
        if (results == null) {
            results = new ArrayList();
        }
        return results;
    }

    private void readParameters(Element root) {
        List list = getResultList();
        // Each ParameterVariable child needs TargetName, ParameterName and Value children; the
        // units come from the Value's units attribute and are null when it is absent.
        List usedElements = root.getChildren("ParameterVariable");

        for (Iterator itr = usedElements.iterator(); itr.hasNext(); ) {
            Element element = (Element) itr.next();
            ParameterVariable result;

            result = new ParameterVariable();
            result.setTargetName(element.getChild("TargetName").getText());
            result.setParameterName(element.getChild("ParameterName").getText());

            Element valueElement = element.getChild("Value");

            result.setValue(valueElement.getText());
            result.setUnits(valueElement.getAttributeValue("units"));

            list.add(result);
        }

    }

    @Override
    public String getFileName() {
        // For a run named Run1 this gives FRA_Run1.results inside the results folder.
        return "FRA_" + getModelName() + ".results";
    }

    @Override
    protected hms.model.element.ComponentType getResultType() {
        return hms.model.element.ComponentType.MONTE_CARLO;
    }
}
