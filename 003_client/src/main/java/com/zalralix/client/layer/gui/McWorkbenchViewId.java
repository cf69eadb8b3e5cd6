/*
 * Identifies a workbench view by its primary id and an optional secondary id, and looks the view
 * up on a page. With a secondary id, the lookup goes through the page's view reference; without
 * one, it uses findView on the primary id. Two ids are equal when both parts match, and the hash
 * combines the same two parts, so equal ids hash alike.
 */
package com.zalralix.client.layer.gui;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;

public class McWorkbenchViewId {
	private final String id;
	private final MiOpt<String> secId;

	public McWorkbenchViewId(final String id, final String secId) {
		this.id = id;
		this.secId = McOpt.opt(secId);
	}

	public McWorkbenchViewId(final String id) {
		this.id = id;
		this.secId = McOpt.none();
	}

	public MiOpt<IViewPart> getView(final IWorkbenchPage page) {
		if(secId.isDefined()) {
			final IViewReference viewReference = page.findViewReference(id, secId.get());
			if(viewReference == null) {
				return McOpt.none();
			} else {
				// Passing false keeps Eclipse from creating the view; a reference whose view is
				// not yet restored yields null here.
				return McOpt.opt(viewReference.getView(false));
			}
		} else {
			return McOpt.opt(page.findView(id));
		}

	}

	public static McWorkbenchViewId of(final IViewPart part) {
		final IViewSite site = part.getViewSite();
		return new McWorkbenchViewId(site.getId(), site.getSecondaryId());
	}

	public static McWorkbenchViewId of(final IViewReference viewRef) {
		return new McWorkbenchViewId(viewRef.getId(), viewRef.getSecondaryId());
	}

	/**
	 * Deprecated in favour of the typesafe {@link #equalsTS(McWorkbenchViewId)}.
	 */
	@Override
	@Deprecated
	public boolean equals(final Object object) {
		if(object instanceof McWorkbenchViewId) {
			final McWorkbenchViewId second = (McWorkbenchViewId) object;
			return this.equalsTS(second);
		}
		return false;
	}

	/**
	 * Use this instead of the overridden equals for typesafety.
	 */
	public boolean equalsTS(final McWorkbenchViewId second) {
		if(this.id.equals(second.id) && this.secId.equals(second.secId)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return 2237 * this.id.hashCode() + 13 * this.secId.hashCode();
	}

}
