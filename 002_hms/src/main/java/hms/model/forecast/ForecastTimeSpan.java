/*
 * Lazily fetches a dataset's metadata document from the source's dataset URL and reads the begin
 * and end of its first TimeSpan element as ISO date-times. The first call to either getter does
 * the fetch under the object's lock; later calls return the cached volatile values without
 * locking. Failures are logged, fired as an "error" event and leave the times null, so a later
 * getter call fetches again. NetcdfDownloadBuilder uses the package-private queryUrl and
 * changeSupport to request data and to forward download errors to this object's listeners.
 */
package hms.model.forecast;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ForecastTimeSpan {

    private final static Logger logger = Logger.getLogger(ForecastTimeSpan.class.getName());

    private final ForecastDataSource source;

    /**
     * Volatile so the unlocked read in the getters sees a value written inside the lock.
     */
    private volatile ZonedDateTime beginTime;
    private volatile ZonedDateTime endTime;

    final PropertyChangeSupport changeSupport;
    final String queryUrl;

    private ForecastTimeSpan(ForecastDataSource source) {
        this.source = source;
        changeSupport = new PropertyChangeSupport(this);
        queryUrl = source.getQueryUrl();
    }

    public static ForecastTimeSpan of(ForecastDataSource source) {
        return new ForecastTimeSpan(source);
    }

    public NetcdfDownloadBuilder newDownloadBuilder() {
        return new NetcdfDownloadBuilder(this);
    }

    /**
     * Sets both times from one response, so whichever getter triggers it also fills the other.
     */
    private void fetchTimeSpan() {
        Client client = null;
        try {
            client = ClientBuilder.newClient();
            WebTarget target = client.target(source.getDatasetUrl());
            Invocation.Builder builder = target.request();
            Response response = builder.get();

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {

                try (InputStream inputStream = response.readEntity(InputStream.class)) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // external entities and DTDs are not resolved
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder parser = factory.newDocumentBuilder();
                    Document document = parser.parse(inputStream);
                    document.getDocumentElement().normalize();
                    // Only the first TimeSpan, begin and end elements are read; a missing one
                    // gives a NullPointerException and an unparsable time a
                    // DateTimeParseException, both caught by the outer catch.
                    Element dataset = (Element) document.getDocumentElement().getElementsByTagName("TimeSpan").item(0);
                    Element begin = (Element) dataset.getElementsByTagName("begin").item(0);
                    beginTime = ZonedDateTime.parse(begin.getTextContent(), DateTimeFormatter.ISO_DATE_TIME);
                    Element end = (Element) dataset.getElementsByTagName("end").item(0);
                    endTime = ZonedDateTime.parse(end.getTextContent(), DateTimeFormatter.ISO_DATE_TIME);
                }
                catch (IOException | SAXException | ParserConfigurationException exception) {
                    logger.log(Level.SEVERE, exception, exception::getMessage);
                    reportError();
                }

            }
            else {
                // A non-OK status leaves both times null.
                response.close();
                reportError();
            }
        }
        catch (Exception exception) {
            logger.log(Level.SEVERE, exception, exception::getMessage);
            reportError();
        }
        finally {
            if (client != null) {
                // Closing the client in finally covers every path, including the OK path where
                // only the stream is closed.
                client.close();
            }
        }
    }

    private void reportError() {
        changeSupport.firePropertyChange("error", null, String.format("Could not access %s", source.getDatasetUrl()));
    }

    /**
     * Double-checked: the null test inside the lock stops two threads that both saw null from
     * fetching twice. Returns null when the fetch failed.
     */
    public ZonedDateTime getBeginTime() {
        ZonedDateTime result = beginTime;

        if (result != null) {
            return result;
        }

        synchronized (this) {
            if (beginTime == null) {
                fetchTimeSpan();
            }
            result = beginTime;
        }

        return result;
    }

    /**
     * Works as getBeginTime does; after a failure each call fetches and fires "error" again.
     */
    public ZonedDateTime getEndTime() {
        ZonedDateTime result = endTime;

        if (result != null) {
            return result;
        }

        synchronized (this) {
            if (endTime == null) {
                fetchTimeSpan();
            }
            result = endTime;
        }

        return result;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }
}
