/*
 * Builds a read-only property page that shows the workspace's properties as a tree beside a text
 * pane with the selected property's source. The adaptable element's property provider fills a root
 * node, and that node becomes the tree viewer's input. A selection listener updates the banner
 * label and source text whenever the tree selection changes. After the input is set, the page
 * looks up the workspace property that names the focused pane and, when a node with a matching ID
 * property exists, selects that node's parent. Banner labels are collected so dispose can release
 * them before the page itself.
 */
package com.zalralix.client.workspace.gui.local.properties;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.property.McPropertyTree;
import com.zalralix.client.common.property.McPropertyTreeNode;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.property.MiPropertyTree;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.layer.gui.McTreeContentProvider;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class McWorkspaceBrowsePropertiesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
	/**
	 * Widgets that dispose releases explicitly; only the two banner labels are added to it.
	 */
	private final MiList<Widget> disposeList = McTypeSafe.<Widget>createArrayList();
	private final MiClientTheme theme;
	/**
	 * Fixed 800 by 500 size, used both as the sash form's size and as the page's computed size.
	 */
	private final Point contentSize = new Point(800, 500);

	public McWorkspaceBrowsePropertiesPropertyPage()
	{
		super();
		// The theme is fetched once for the banner labels; the selection listener fetches it again
		// for the source text style.
		this.theme = McMainFactory.getInstance().getClientTheme();
	}

	@Override
	public void dispose()
	{
		// Null and already-disposed entries are skipped, so only live widgets are disposed.
		for (Widget widget : disposeList) {
			if (widget != null && !widget.isDisposed()) {
				widget.dispose();
			}
		}
		super.dispose();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// Hides the Restore Defaults and Apply buttons because the page only displays data; it
		// must run before the page creates its buttons.
		noDefaultAndApplyButton();
		IAdaptable element = getElement();

		// This is really ugly. An belongs-to adapter would be nice.
		final MiPropertyProvider workspaceState = element.getAdapter(MiPropertyProvider.class);
		// The root node carries the WORKSPACE property, the provider inserts its properties below
		// it, and the filled node is then wrapped as the tree the content provider reads.
		final MiPropertyTreeNode rootNode = new McPropertyTreeNode(MePropertyConstants.WORKSPACE.getProperty());
		workspaceState.insertProperties(rootNode);
		final MiPropertyTree propertyTree = new McPropertyTree(rootNode);

		// Setup sashform ---------
		SashForm sashForm = new SashForm(parent, SWT.SMOOTH | SWT.HORIZONTAL);

		// ==========  Setup Property Tree  ===================
		ViewForm treeViewForm = new ViewForm(sashForm, SWT.FLAT);
		CLabel treeViewLabel = new CLabel(treeViewForm, SWT.LEFT);
		treeViewLabel.setText(McClientText.propertyTreeHeader().asString());
		disposeList.add(treeViewLabel);
		theme.applyBannerSettings(treeViewLabel);
		treeViewForm.setTopLeft(treeViewLabel);

		// Setup treeViewer
		final TreeViewer treeViewer = new TreeViewer(treeViewForm, SWT.SINGLE);
		// The content provider is also asked later for the top-level elements, which the focused
		// pane search walks.
		final McTreeContentProvider contentProvider = new McTreeContentProvider(propertyTree);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new McPropertyLabelProvider());
		treeViewForm.setContent(treeViewer.getControl());

		// ===========  Setup Additional Properties ================
		ViewForm sourceViewForm = new ViewForm(sashForm, SWT.FLAT);
		// Final because the selection listener below rewrites this label.
		final CLabel sourceLabel = new CLabel(sourceViewForm, SWT.LEFT);
		sourceViewForm.setTopLeft(sourceLabel);
		disposeList.add(sourceLabel);
		theme.applyBannerSettings(sourceLabel);
		sourceLabel.setText(McClientText.propertySourceForNone().asString());
		int sourceTextStyle = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY | SWT.MULTI;
		final StyledText sourceText = new StyledText(sourceViewForm, sourceTextStyle);
		sourceViewForm.setContent(sourceText);
		// Starts empty to match the none label until a node is selected.
		sourceText.setText(""); //$NON-NLS-1$
		sourceText.setTabs(2);

		//  ===========  Setup sash weights  ==================
		int weights[] = new int[] { 30, 70 };
		// Splits the sash 30 to 70, so at the 800-pixel width the tree gets about 240 pixels and
		// the source pane about 560, ignoring the sash itself.
		sashForm.setWeights(weights);
		sashForm.setSize(contentSize);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The viewer is SWT.SINGLE, so the first element is the whole selection; an empty
				// selection yields null.
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				final MiPropertyTreeNode property = (MiPropertyTreeNode) selection.getFirstElement();
				// A cleared selection resets both the label and the text to the none state.
				if (property == null) {
					sourceLabel.setText(McClientText.propertySourceForNone().asString());
					sourceText.setText(""); //$NON-NLS-1$
					return;
				}
				sourceLabel.setText(McClientText.propertySourceFor(property.getLabelString()).asString());
				// The source is optional: when it is defined it is shown with a trailing newline,
				// otherwise a not-available message is shown instead.
				if (property.getContent().getSource().isDefined()) {
					sourceText.setText(property.getContent().getSource().get() + "\n");
				} else {
					sourceText.setText(McClientText.propertySourceNotAvailable().asString() + "\n");
				}
				// Styling runs after each text replacement; the none branch returns before
				// reaching it.
				McMainFactory.getInstance().getClientTheme().applySourceTextStyle(sourceText);
			}
		});

		// The input must be set before the focused pane search, because that search selects a node
		// in the populated viewer.
		treeViewer.setInput(propertyTree);
		Object[] elements = contentProvider.getElements(propertyTree);

		// Setting the selection fires the listener above, so the source pane shows the focused
		// pane's node when the page opens.
		selectFocusedPane(treeViewer, elements);

		return sashForm;
	}

	private void selectFocusedPane(final TreeViewer treeViewer, Object[] elements)
	{
		// Both lookups must succeed; if either one finds nothing, no node is selected and the
		// source pane stays in its none state.
		MiOpt<String> focusedPaneId = getFocusedPaneId(elements);
		if (focusedPaneId.isDefined()) {
			MiOpt<MiPropertyTreeNode> focusedPaneNode = findFocusedPaneNode(focusedPaneId.get(), elements);
			if (focusedPaneNode.isDefined()) {
				treeViewer.setSelection(new StructuredSelection(focusedPaneNode.get()), true);
			}
		}
	}

	/**
	 * Scans only the direct children of each top-level element and returns the value of the first
	 * FOCUSED_PANE_ID property that has one; deeper nodes are not examined.
	 */
	private MiOpt<String> getFocusedPaneId(Object[] elements)
	{
		for (Object e : elements) {
			MiPropertyTreeNode workspace = (MiPropertyTreeNode) e;
			MiList<MiPropertyTreeNode> workspaceProperties = workspace.getChildNodes();
			for (MiPropertyTreeNode workspaceProperty : workspaceProperties) {
				if (isFocusedPaneProperty(workspaceProperty) && hasContentValueDefined(workspaceProperty)) {
					return workspaceProperty.getContent().getValue();
				}
			}
		}
		return McOpt.none();
	}

	private boolean isFocusedPaneProperty(MiPropertyTreeNode workspaceProperty)
	{
		return workspaceProperty.getProperty().equalsTS(MePropertyConstants.FOCUSED_PANE_ID.getProperty());
	}

	private boolean hasContentValueDefined(MiPropertyTreeNode workspaceProperty)
	{
		return workspaceProperty.getContent().getValue().isDefined();
	}

	/**
	 * Unlike getFocusedPaneId, only the first top-level element is searched; with no elements the
	 * result is none.
	 */
	private MiOpt<MiPropertyTreeNode> findFocusedPaneNode(String focusedPaneId, Object[] elements)
	{
		if (elements.length != 0) {
			Object e = elements[0];
			MiPropertyTreeNode workspace = (MiPropertyTreeNode) e;
			return findFocusedPaneWithId(focusedPaneId, workspace.getChildNodes());
		}
		return McOpt.none();
	}

	/**
	 * Depth-first search in list order: a node's own ID check comes before descending into its
	 * children, and the first match wins.
	 */
	private MiOpt<MiPropertyTreeNode> findFocusedPaneWithId(String focusedPaneId, MiList<MiPropertyTreeNode> propertyTreeNodes)
	{
		for (MiPropertyTreeNode propertyTreeNode : propertyTreeNodes) {
			if (isIdProperty(propertyTreeNode) && hasIdEqualToFocusedPaneId(focusedPaneId, propertyTreeNode)) {
				// The ID property is a child of the node it identifies, so its parent is returned.
				// For example, a pane node whose ID child equals the focused value yields that
				// pane node.
				return propertyTreeNode.getParentNode();
			}
			if (!propertyTreeNode.isLeaf()) {
				MiOpt<MiPropertyTreeNode> childResult = findFocusedPaneWithId(focusedPaneId, propertyTreeNode.getChildNodes());
				if (childResult.isDefined()) {
					return childResult;
				}
			}
		}
		return McOpt.none();
	}

	private boolean isIdProperty(MiPropertyTreeNode propertyTreeNode)
	{
		return propertyTreeNode.getProperty().equalsTS(MePropertyConstants.ID.getProperty());
	}

	private boolean hasIdEqualToFocusedPaneId(String focusedPaneId, MiPropertyTreeNode propertyTreeNode)
	{
		// Only a defined value can match; an undefined value never equals the focused ID.
		if (hasContentValueDefined(propertyTreeNode) && propertyTreeNode.getContent().getValue().get().equals(focusedPaneId)) {
			return true;
		}
		return false;
	}

	@Override
	protected Point doComputeSize()
	{
		// The page reports the fixed content size regardless of its controls' preferred sizes.
		return contentSize;
	}

	/**
	 * Labels tree nodes by their label string and shows no images; any other element type gets an
	 * empty label.
	 */
	private static class McPropertyLabelProvider implements ILabelProvider
	{

		@Override
		public Image getImage(Object element)
		{
			return null;
		}

		@Override
		public String getText(Object element)
		{
			if (element instanceof MiPropertyTreeNode) {
				MiPropertyTreeNode property = (MiPropertyTreeNode) element;
				return property.getLabelString().asString();
			}
			return ""; //$NON-NLS-1$
		}

		@Override
		public void addListener(ILabelProviderListener listener)
		{
			// fine not supported
		}

		@Override
		public void dispose()
		{
			// fine not supported
		}

		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			// No property change triggers a relabel, so a label stays fixed once it is shown.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener)
		{
			// fine not supported
		}
	}

}
