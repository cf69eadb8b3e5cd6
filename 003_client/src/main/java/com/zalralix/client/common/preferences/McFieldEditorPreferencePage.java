/*
 * Base for field-editor preference pages whose McCallback hands out the page's editor parent and
 * forwards addField to it. This lets code outside the subclass create and register editors on the
 * page.
 */
package com.zalralix.client.common.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class McFieldEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public interface MiCallback {
		Composite getParent();
		void addField(FieldEditor editor);
	}


	/**
	 * Package-private, so only subclasses in this package can extend it.
	 */
	McFieldEditorPreferencePage(int style) {
	    super(style);
    }

	class McCallback implements MiCallback {
		@Override
		public Composite getParent() {
			return getFieldEditorParent();
		}

		@Override
		public void addField(FieldEditor editor) {
			McFieldEditorPreferencePage.this.addField(editor);
		}
	}
}
