/*
 * Builds a name map from two layout maps, the explicit and the implicit ones. The nested class
 * stores the two references it receives and returns them unchanged. It copies nothing and checks
 * nothing for null.
 */
package com.zalralix.api.dialog;

public final class McIncludeLayouts {

	private McIncludeLayouts() {
	}

	public static MiIncludeLayouts.MiNameMap createNameMap(final MiLayoutMap explicits, final MiLayoutMap implicits) {
		return new McNameMap(explicits, implicits);
	}

	private static final class McNameMap implements MiIncludeLayouts.MiNameMap {

		private static final long serialVersionUID = 1L;

		private final MiLayoutMap explicits;
		private final MiLayoutMap implicits;

		McNameMap(final MiLayoutMap explicits, final MiLayoutMap implicits) {
			this.explicits = explicits;
			this.implicits = implicits;
		}

		@Override
		public MiLayoutMap getExplicits() {
			return explicits;
		}

		@Override
		public MiLayoutMap getImplicits() {
			return implicits;
		}
	}
}
