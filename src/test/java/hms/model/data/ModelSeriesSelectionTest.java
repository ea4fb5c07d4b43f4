package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.output.selection.ElementSelection;

import org.junit.jupiter.api.Test;

/**
 * Output controls: selection lines read from the run's output file ("KIND,location,value")
 * must be found again by the tag an element gives its series, SeriesTag.of(kind).
 */
class ModelSeriesSelectionTest {

	@Test
	void parsedSelectionLineMatchesTheElementsSeriesTag() {
		ElementSelection selection = new ElementSelection("Junction-1");
		selection.addParsedEntry("OUTFLOW,Junction-1,Yes");
		selection.addParsedEntry("STAGE,Junction-1,No");
		selection.addParsedEntry("COMBINED_INFLOW,Junction-1,");   // two parts: dropped

		assertEquals("Yes", selection.valueFor(SeriesTag.of(SeriesKind.OUTFLOW)));
		assertEquals("No", selection.valueFor(SeriesTag.of(SeriesKind.STAGE)));
		assertFalse(selection.hasEntry(SeriesTag.of(SeriesKind.UNREGULATED_OUTFLOW)));
		assertNull(selection.valueFor(SeriesTag.of(SeriesKind.COMBINED_INFLOW)));
	}
}
