package hms.io.commands;

import hms.copy.ClipboardCopyTask;
import hms.model.basin.Basin;

import java.util.List;

/**
 * Edit > Copy (and the copy half of Cut) of the selected basin elements: the elements are checked
 * and put on the project's element clipboard, as ClipboardCopyTask does, under the name the main
 * window runs it by.
 */
public class CopyCommand extends ClipboardCopyTask {

	public CopyCommand(Basin basin, List elements) {
		super(basin, elements);
	}
}
