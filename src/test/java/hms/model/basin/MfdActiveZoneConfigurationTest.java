package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.util.PropertyEntry;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The main window's zone combo shows the basin's active zone configuration, if it still exists. */
class MfdActiveZoneConfigurationTest {
	@Test
	void activeConfigurationIsLookedUpByName() {
		Basin basin = new Basin("Upper", "", "Upper.basin");
		basin.addZoneConfiguration(List.of(new PropertyEntry("ZoneConfiguration", "Wet"),
				new PropertyEntry("Zone", "North"), new PropertyEntry("EndZone", ""),
				new PropertyEntry("EndZoneConfiguration", "")));
		assertNull(basin.getActiveZoneConfiguration());

		basin.setActiveZoneConfiguration("Wet");
		assertEquals("Wet", basin.getActiveZoneConfiguration().getName());

		basin.setActiveZoneConfiguration("Dry");
		assertNull(basin.getActiveZoneConfiguration());
	}
}
