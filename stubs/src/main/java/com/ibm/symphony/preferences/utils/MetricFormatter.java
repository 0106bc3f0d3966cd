/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.preferences.utils;

import java.text.NumberFormat;

/** Formats document coordinates (1/100 mm) in a measurement unit. */
public class MetricFormatter {
	private final NumberFormat format = NumberFormat.getNumberInstance();

	public MetricFormatter(FieldUnit unit) {
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
	}

	public String FormatUnit_ForStatusBar(int value, FieldUnit unit, boolean withName) {
		String text = format.format(unit.toUnit(value));
		return withName ? text + unit.getMeasureName() : text;
	}
}
