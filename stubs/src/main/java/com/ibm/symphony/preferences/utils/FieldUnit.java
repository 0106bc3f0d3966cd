/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.preferences.utils;

/** A measurement unit: its name and how many 1/100 mm make one unit. */
public class FieldUnit {
	private final String measureName;
	private final double hundredthMmPerUnit;

	public FieldUnit(String measureName, double hundredthMmPerUnit) {
		this.measureName = measureName;
		this.hundredthMmPerUnit = hundredthMmPerUnit;
	}

	public String getMeasureName() {
		return measureName;
	}

	double toUnit(int hundredthMm) {
		return hundredthMm / hundredthMmPerUnit;
	}
}
