/*
 * Integer theme setting whose text value is scaled by 100 when it is built.
 */
package com.zalralix.client.layer.gui.theme;

public class McIntData implements MiData<Integer> {
	private final String id;
	private final String label;
	private int value;
	private final String category;

	public McIntData(final String id, final String label, final String value, final String category) {
		this.id = id;
		this.label = label;
		this.category = category;
		try {
			// For example, "1.5" gives 150, and "0.999" gives 99 because the cast truncates toward
			// zero. A null value throws NullPointerException, which this catch does not handle.
			final double parsedDouble = Double.parseDouble(value);
			this.value = (int) (parsedDouble * 100D);
		} catch (final NumberFormatException e) {
			// Text that does not parse becomes 0 rather than failing the construction.
			this.value = 0;
		}
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public Integer getValue() {
		return this.value;
	}

	@Override
	public String getCategoryId() {
		return this.category;
	}

	@Override
	public void setValue(final Integer value) {
		// Stored as given, without the 100 scaling the constructor applies. A null Integer throws
		// when unboxed.
		this.value = value;
	}
}
