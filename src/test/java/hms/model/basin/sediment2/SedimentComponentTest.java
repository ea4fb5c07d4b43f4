package hms.model.basin.sediment2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.dss.DssDataType;
import hms.model.data.DataElement;
import hms.model.data.SeriesKind;

import org.junit.jupiter.api.Test;

/** A sediment quantity made without a grading holds no grades; a step's amounts are then empty. */
class SedimentComponentTest {

	@Test
	void amountsWithoutGradingAreEmpty() {
		SedimentComponent load = new SedimentComponent(null, DataElement.of(SeriesKind.SEDIMENT_LOAD), DssDataType.PER_CUM);
		assertEquals(0, load.getAmount(0).getComponentCount());
	}
}
