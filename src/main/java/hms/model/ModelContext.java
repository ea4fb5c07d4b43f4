package hms.model;

/**
 * The compute context of the program, one per program run: how many values a series buffer keeps
 * in memory at once (TimeSeriesBuffer moves a window of at most this many values along a series;
 * the results writer splits its chunks by it), and how many threads a compute uses.
 */
public class ModelContext {
	/** Values a buffer keeps at once. */
	private static final int MAX_BUFFER_SIZE = 0x100000;

	private static final ModelContext INSTANCE = new ModelContext();

	private ModelContext() {
	}

	public static ModelContext getInstance() {
		return INSTANCE;
	}

	/** The most values a series buffer keeps in memory at once. */
	public int getMaxBufferSize() {
		return MAX_BUFFER_SIZE;
	}

	/** The processors the program may use; the core count offered by default. */
	public int getDefaultCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** The threads a compute starts with: one per available processor. */
	public int getThreadCount() {
		return getDefaultCoreCount();
	}
}
