package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.data.DataComparators;
import hms.model.element.ElementType;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Characteristics can be computed only from the delineated layer files in the basin's folder. */
class MfModelCharacteristicsTest {
	@TempDir
	Path project;

	@AfterEach
	void closeProject() {
		DataComparators.setProjectDirectory(null);
	}

	@Test
	void subbasinAndReachCharacteristicsNeedTheirLayerFile() throws Exception {
		DataComparators.setProjectDirectory(project.toString());
		Basin basin = new Basin("Upper", "", "Upper.basin");
		File dir = new File(basin.getFileManager().getDirectory());
		dir.mkdirs();
		assertFalse(basin.canComputeCharacteristics(ElementType.SUBBASIN));

		new File(dir, DataComparators.subbasinFileName()).createNewFile();
		assertTrue(basin.canComputeCharacteristics(ElementType.SUBBASIN));
		assertFalse(basin.canComputeCharacteristics(ElementType.REACH));

		new File(dir, DataComparators.streamFileName()).createNewFile();
		assertTrue(basin.canComputeCharacteristics(ElementType.REACH));
	}
}
