/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.preferences.utils;

/** The office measurement-unit ids. */
public class FieldUnitTable {
	private static final FieldUnit[] UNITS = {
			null,
			new FieldUnit("mm", 100), new FieldUnit("cm", 1000), new FieldUnit("m", 100000),
			new FieldUnit("km", 100000000), new FieldUnit("twip", 2540.0 / 1440),
			new FieldUnit("pt", 2540.0 / 72), new FieldUnit("pi", 2540.0 / 6),
			new FieldUnit("\"", 2540), new FieldUnit("ft", 2540 * 12), new FieldUnit("mi", 2540.0 * 63360) };

	/** The unit for an id; unknown ids give centimetres. */
	public static FieldUnit getValueById(int id) {
		return id > 0 && id < UNITS.length ? UNITS[id] : UNITS[2];
	}
}
