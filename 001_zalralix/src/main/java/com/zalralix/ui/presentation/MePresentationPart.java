/*
 * Recognizes which of three workbench parts an object is. It adapts the object to a part reference
 * or to a part, then compares the id, and for views also the secondary id, with each constant's.
 * identify tries the reference first, then the part's site. Anything that adapts to neither gives
 * none.
 */
package com.zalralix.ui.presentation;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Objects;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IViewSite;

/**
 * Workbench parts that the presentation treats specially.
 */
public enum MePresentationPart {
	WORKSPACE_EDITOR("com.zalralix.client.workspace.editor", null),
	NOTIFICATIONS_VIEW("com.zalralix.client.view", "TEST"),
	HELP_VIEW("org.eclipse.help.ui.HelpView", null);

	private final String id;
	private final String secondaryId;

	MePresentationPart(final String id, final String secondaryId) {
		this.id = id;
		this.secondaryId = secondaryId;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Which of the parts the given part (a part, a part reference, or adaptable to one) is.
	 */
	public static MiOpt<MePresentationPart> identify(final Object part) {
		final IWorkbenchPartReference reference = Adapters.adapt(part, IWorkbenchPartReference.class);
		if (reference != null) {
			// Only view references have a secondary id; any other reference is matched with null.
			return find(reference.getId(), reference instanceof IViewReference ? ((IViewReference) reference).getSecondaryId() : null);
		}
		final IWorkbenchPart workbenchPart = Adapters.adapt(part, IWorkbenchPart.class);
		// A part without a site has no id to compare, so it falls through to none.
		if (workbenchPart != null && workbenchPart.getSite() != null) {
			final String secondaryId = workbenchPart.getSite() instanceof IViewSite ? ((IViewSite) workbenchPart.getSite()).getSecondaryId() : null;
			return find(workbenchPart.getSite().getId(), secondaryId);
		}
		return McOpt.none();
	}

	private static MiOpt<MePresentationPart> find(final String id, final String secondaryId) {
		for (final MePresentationPart presentationPart : values()) {
			// A constant with a null secondary id matches any secondary id. NOTIFICATIONS_VIEW
			// matches only when the secondary id equals "TEST", so its id with a null secondary id
			// matches nothing. The first match in declaration order is returned.
			if (presentationPart.id.equals(id) && (presentationPart.secondaryId == null || Objects.equals(presentationPart.secondaryId, secondaryId))) {
				return McOpt.opt(presentationPart);
			}
		}
		return McOpt.none();
	}
}
