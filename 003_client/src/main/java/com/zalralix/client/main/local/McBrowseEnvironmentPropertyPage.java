/*
 * Builds a read-only property page that shows the current environment as a tree in a single pane.
 * createContents fetches the environment once and fills two branches under a root: contributions
 * grouped by contributing plugin and then by path, and the environment found at each contribution
 * path. Both branches share addValueContributions, which turns each value type into a child node,
 * and sortValues, which orders values whose type is comparable. One fixed point serves as both the
 * sash size and the page's computed size, and the banner label is kept on a list that dispose
 * releases.
 */
package com.zalralix.client.main.local;

import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.environment.MiEnvironment.Path;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.property.McPropertyTree;
import com.zalralix.client.common.property.McPropertyTreeNode;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyTree;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.layer.gui.McTreeContentProvider;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collections;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class McBrowseEnvironmentPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Widgets this page releases itself in dispose; createContents adds only the banner label.
	 */
	private final MiList<Widget> disposeList;
	private final MiClientTheme theme;
	private final Point contentSize;

	public McBrowseEnvironmentPropertyPage() {
		this.disposeList = McTypeSafe.<Widget> createArrayList();
		// Fixed 800 by 500 size, reused by doComputeSize so the page asks for exactly the size
		// given to the sash.
		this.contentSize = new Point(800, 500);
		this.theme = McMainFactory.getInstance().getClientTheme();
	}

	@Override
	public void dispose() {
		// Dispose the widgets stored on the disposeList in createContents().
		for (final Widget widget : this.disposeList) {
			// Skips null entries and widgets already disposed, for instance when SWT has already
			// torn the label down with its parent; super.dispose runs last so the page's own
			// cleanup follows.
			if (widget != null && !widget.isDisposed()) {
				widget.dispose();
			}
		}
		super.dispose();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Hides the Restore Defaults and Apply buttons, since the page only displays data.
		noDefaultAndApplyButton();
		// The whole model is built before any widget exists; the contributions node is added
		// before the paths node, so that is the order shown under the root.
		final MiPropertyTreeNode root = new McPropertyTreeNode(MePropertyConstants.ENVIRONMENT.getProperty());
		final MiEnvironment environment = McEnvironmentManager.getEnvironment();
		final MiPropertyTreeNode contributionsNode = new McPropertyTreeNode(MePropertyConstants.CONTRIBUTIONS.getProperty());
		addEnvironmentContributions(contributionsNode, environment);
		root.addChildNode(contributionsNode);
		final MiPropertyTreeNode pathsNode = new McPropertyTreeNode(MePropertyConstants.PATHS.getProperty());
		addEnvironmentPaths(pathsNode, environment);
		root.addChildNode(pathsNode);
		// Create tree
		final MiPropertyTree propertyTree = new McPropertyTree(root);

		final SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);

		// Add property tree
		final ViewForm treeViewForm = new ViewForm(sashForm, SWT.FLAT);
		final CLabel treeViewLabel = new CLabel(treeViewForm, SWT.LEFT);
		treeViewLabel.setText(McClientText.propertyTreeHeader().asString());

		this.disposeList.add(treeViewLabel);

		this.theme.applyBannerSettings(treeViewLabel);
		treeViewForm.setTopLeft(treeViewLabel);

		final TreeViewer treeViewer = new TreeViewer(treeViewForm, SWT.SINGLE);
		treeViewer.setContentProvider(new McTreeContentProvider(propertyTree));
		treeViewer.setLabelProvider(new McPropertyLabelProvider());
		// Input is set only after both providers, because the viewer asks them for children and
		// labels when the input arrives.
		treeViewer.setInput(propertyTree);

		treeViewForm.setContent(treeViewer.getControl());

		// Apply weighting
		final int[] weights = new int[] { 100 };
		// SashForm needs one weight per child, and treeViewForm is its only child, so the array
		// holds a single entry.
		sashForm.setWeights(weights);
		sashForm.setSize(this.contentSize);

		return sashForm;
	}

	@Override
	protected Point doComputeSize() {
		// Returns the fixed size instead of measuring the controls.
		return this.contentSize;
	}

	/**
	 * Inverts the path-to-environments map into plugin-to-(path, environment) pairs, then adds one
	 * node per plugin holding one node per path. Example: plugin p contributing environments at
	 * paths b and a yields "id: p" with children a then b, each holding the value nodes of that
	 * contribution.
	 */
	private void addEnvironmentContributions(final MiPropertyTreeNode rootNode, final MiEnvironment environment) {
		final MiSet<Entry<Path, MiSet<MiEnvironment>>> pathContributions = environment.getPathContributions();
		final MiMap<MiPluginId, MiList<MiPair<Path, MiEnvironment>>> pluginContributionMap = McTypeSafe.createHashMap();
		// Group contributions by MiPluginId
		for (final Entry<Path, MiSet<MiEnvironment>> entry : pathContributions) {
			final MiSet<MiEnvironment> environmentContributions = entry.getValue();
			for (final MiEnvironment environmentContribution : environmentContributions) {
				final MiPluginId contributionId = environmentContribution.getContributionId();
				// The list is created on the first contribution of a plugin; an environment
				// contributing at two paths adds two pairs to the same list.
				final MiList<MiPair<Path, MiEnvironment>> pluginPathContributions = pluginContributionMap.computeIfAbsent(contributionId,
						__ -> McTypeSafe.<MiPair<Path, MiEnvironment>> createArrayList());
				pluginPathContributions.add(new McPair<Path, MiEnvironment>(entry.getKey(), environmentContribution));
			}
		}
		// Sort contributions by MiPluginId and Path
		final MiList<Entry<MiPluginId, MiList<MiPair<Path, MiEnvironment>>>> pluginContributions = McTypeSafe.createArrayList();
		pluginContributions.addAll(pluginContributionMap.entrySetTS());
		// Each plugin's pairs are sorted by path before its nodes are added, and
		// plugins are ordered by id string ignoring case.
		Collections.sort(pluginContributions, (o1, o2) -> {
			return o1.getKey().asString().compareToIgnoreCase(o2.getKey().asString());
		});
		// Add environment contributions to rootNode
		// plugin nodes
		for (final Entry<MiPluginId, MiList<MiPair<Path, MiEnvironment>>> pluginContribution : pluginContributions) {
			// Plugin nodes are labelled with "id: " followed by the plugin id's key.
			final MiKey pluginNodeName = McKey.key("id: ").concat(pluginContribution.getKey().asKey());
			final MiPropertyTreeNode pluginNode = new McPropertyTreeNode(pluginNodeName);
			// Sorts this plugin's list in place by the natural order of Path, so its path nodes
			// come out ascending.
			Collections.sort(pluginContribution.getValue(), (v1, v2) -> v1.getFirst().compareTo(v2.getFirst()));
			// path nodes
			for (final MiPair<Path, MiEnvironment> pluginPathContribution : pluginContribution.getValue()) {
				final MiKey pathNodeName = McKey.key(pluginPathContribution.getFirst().toString());
				final MiPropertyTreeNode pathNode = new McPropertyTreeNode(pathNodeName);
				// value nodes
				addValueContributions(pathNode, pluginPathContribution.getData());
				pluginNode.addChildNode(pathNode);
			}
			rootNode.addChildNode(pluginNode);
		}

	}

	/**
	 * Copies and sorts the contribution paths, then shows the environment at each one; a path
	 * whose environment has no value types yields an empty node, which is left out.
	 */
	private void addEnvironmentPaths(final MiPropertyTreeNode rootNode, final MiEnvironment environment) {
		final MiList<Path> contributionPaths = McTypeSafe.createArrayList(environment.getContributionPaths());
		Collections.sort(contributionPaths);
		for (final Path contributionPath : contributionPaths) {
			final MiPropertyTreeNode valuesNode = new McPropertyTreeNode(McKey.key(contributionPath.toString()));
			final MiEnvironment pathEnv = environment.getEnvironment(contributionPath);
			addValueContributions(valuesNode, pathEnv);
			if (valuesNode.getChildNodeCount() > 0) {
				rootNode.addChildNode(valuesNode);
			}
		}
	}

	/**
	 * Adds one child per value type, labelled with the class's simple name. Example: a String type
	 * with values x and y gives a node "String (2)" with properties x and y; a single value 5 of
	 * type Integer gives a node "Integer" carrying the string "5".
	 */
	private void addValueContributions(final MiPropertyTreeNode valuesNode, final MiEnvironment environment) {
		final MiSet<Class<?>> types = environment.getTypes();
		for (Class<?> type : types) {
			final String property = type.getSimpleName();
			final MiSet<?> values = environment.getValues(type);
			MiPropertyTreeNode childNode;
			// Any count other than one, including zero, takes this branch: zero values gives a
			// label like "Name (0)" with no properties.
			if (values.size() != 1) {
				final MiKey propertyWithSize = McKey.key(property + " (" + values.size() + ")");
				childNode = new McPropertyTreeNode(propertyWithSize);
				for (final Object value : sortValues(values, type)) {
					childNode.addProperty(McKey.key(value.toString()));
				}
			} else {
				final Object value = values.iterator().next();
				childNode = new McPropertyTreeNode(McKey.key(property), value.toString());
			}
			valuesNode.addChildNode(childNode);
		}
	}

	@SuppressWarnings("unchecked")
	<T> MiSet<T> sortValues(final MiSet<T> values, final Class<?> type) {
		if (values.size() > 1 && Comparable.class.isAssignableFrom(type)) {
			final SortedSet<T> sortedSet = new TreeSet<>();
			sortedSet.addAll(values);
			return McTypeSafe.convertSet(sortedSet);
		}
		return values;
	}

	/**
	 * Text-only label provider: no images, and listener calls are ignored because labels never
	 * change after the tree is built.
	 */
	private static class McPropertyLabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			// Tree nodes show their label string; any other element shows as empty text.
			if (element instanceof MiPropertyTreeNode) {
				final MiPropertyTreeNode property = (MiPropertyTreeNode) element;
				return property.getLabelString().asString();
			}
			return "";
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}
	}
}
