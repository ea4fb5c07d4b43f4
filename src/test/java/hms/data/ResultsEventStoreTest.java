package hms.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.analysis.AnalysisRun;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The results file of an analysis event run: saved to the project's results folder with the
 * run's times and the parameter values the run writes, and read back by a new store of the run.
 */
class ResultsEventStoreTest {

	record Event(String dir) implements AnalysisRun {
		public String getName() { return "Storm1"; }
		public String getFolderName() { return "storm1"; }
		public String getProjectDirectory() { return dir; }
		public LocalDateTime getExecutionTime() { return LocalDateTime.of(2021, 3, 4, 5, 6); }
		public HecTime getStartTime() { return new HecTime("01Jan2020", "0000"); }
		public HecTime getEndTime() { return new HecTime("02Jan2020", "1200"); }

		public void writeXml(Element root) {
			Element p = new Element("ParameterVariable");
			p.addContent(new Element("TargetName").setText("Outlet"));
			p.addContent(new Element("ParameterName").setText("Peak Flow"));
			Element value = new Element("Value").setText("123.4");
			value.setAttribute("units", "CFS");
			p.addContent(value);
			root.addContent(p);
		}
	}

	@Test
	void savedResultsLoadBackIntoANewStore(@TempDir Path dir) throws Exception {
		Event run = new Event(dir.toString());
		// no file yet: the store starts empty
		EventResultsStore store = new EventResultsStore(run);
		assertNull(store.findResult("Outlet", "Peak Flow"));
		store.save();
		assertTrue(new File(dir.toFile(), "results/FRA_Storm1.results").isFile());

		EventResultsStore again = new EventResultsStore(run);
		ParameterVariable peak = again.findResult("Outlet", "Peak Flow");
		assertEquals(123.4, peak.getValue().value(), 1e-9);
		assertEquals("CFS", peak.getUnits());
		assertNull(again.findResult("Outlet", "Volume"));
		assertEquals(run.getEndTime().getLocalDateTime(), again.getEndTime().getLocalDateTime());
		assertEquals(run.getExecutionTime(), again.getExecutionTime());

		// a folder where the file goes: the failed save is reported
		File file = new File(dir.toFile(), "results/FRA_Storm1.results");
		assertTrue(file.delete() && file.mkdir());
		assertTrue(ErrorLog.during(() -> { again.save(); return null; }).stream().anyMatch(e -> e.contains("45004")));
	}
}
