// Stand-in for Nebula PShelf (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.widgets.pshelf;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

/**
 * A shelf: a header painted by the shelf's renderer and a body, holding a tree, shown while the
 * item is selected.
 */
public class PShelfItem extends Item {
	private final PShelf parent;
	private final Composite body;
	private final TreeViewer treeViewer;
	private String idName = "";

	public PShelfItem(PShelf parent, int style) {
		super(parent, style);
		this.parent = parent;
		body = new Composite(parent, SWT.NONE);
		body.setLayout(new FillLayout());
		body.setVisible(false);
		// No scroll bars of its own: the tree is as high as its rows and the shelf's container scrolls.
		treeViewer = new TreeViewer(body, SWT.NO_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		treeViewer.addSelectionChangedListener(event -> parent.treeSelectionChanged(this, event.getSelection()));
		treeViewer.getTree().addListener(SWT.KeyDown, event -> parent.treeKeyDown(this, event));
		parent.createItem(this);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing Item is allowed here.
	}

	public PShelf getParent() {
		return parent;
	}

	public Composite getBody() {
		return body;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * The name that identifies the item apart from its shown text.
	 */
	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.itemChanged();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.itemChanged();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		parent.removeItem(this);
		if (!body.isDisposed()) {
			body.dispose();
		}
		super.dispose();
	}
}
