package hms.model.basin.sediment2;

/**
 * Splits a total load over the grades of a grading by the load's gradation curve
 * (ElementListener.fractionOf each grade's diameter range).
 */
public final class SedimentCalculator {
	private SedimentCalculator() {
	}

	/** Sets each grade of the load to its fraction of the total. */
	public static void apply(double total, ElementListener listener, ProjectTemperatureMethod grading, SedimentAmount load) {
		int count = grading.getGradeCount();
		for (int i = 0; i < count; i++) {
			ProjectTemperatureMethod.Grade grade = grading.getGrade(i);
			load.setAmount(i, total * listener.fractionOf(grade.getLowerDiameter(), grade.getUpperDiameter()));
		}
	}
}
