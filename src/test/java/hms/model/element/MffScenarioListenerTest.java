package hms.model.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.project.RunManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MffScenarioListenerTest {
	@Test
	void addedRunIsToldUntilUnregistered() {
		RunManager runs = new Project("p", "", System.getProperty("java.io.tmpdir")).getRunManager();
		List<String> told = new ArrayList<>();
		ScenarioListener listener = new ScenarioListener(runs) {
			@Override
			public void onScenarioChanged(Run run) {
				told.add(run.getName());
			}
		};
		runs.createRun("Run 1");
		runs.createRun("Run 1");
		listener.unregister();
		runs.createRun("Run 2");
		assertEquals(List.of("Run 1"), told);
	}
}
