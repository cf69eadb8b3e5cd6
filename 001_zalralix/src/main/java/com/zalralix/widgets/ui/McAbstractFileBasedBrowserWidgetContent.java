package com.zalralix.widgets.ui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

/**
 * A provided widget that is a web page of its own: the page is written to a file and loaded once,
 * then its script is told the arguments, at load and at every update. Without the arguments it
 * needs, the widget shows its default address.
 */
public abstract class McAbstractFileBasedBrowserWidgetContent extends McBrowserWidgetContent {

	private File page;
	private boolean loaded;
	/** The arguments for the load script of the page on its way; null when none is loading. */
	private MiBrowserWidgetArguments pending;

	protected abstract boolean isWidgetAvailable(MiBrowserWidgetArguments arguments);

	/** A part of the page's file name, telling the widgets apart. */
	protected abstract MiKey getWebpageNamePart();

	protected abstract String getWidgetWebpageContent(MiBrowserWidgetArguments arguments);

	/** The script run once the page has loaded. */
	protected abstract String createWidgetLoadScript(MiBrowserWidgetArguments arguments);

	/** The script run when the arguments change on the loaded page. */
	protected abstract String createWidgetUpdateScript(MiBrowserWidgetArguments arguments);

	protected abstract String getDefaultURL();

	protected boolean isArgumentDefined(final MiKey name, final int index, final MiBrowserWidgetArguments arguments) {
		return !getArgument(name, index, arguments).isEmpty();
	}

	/** The argument by name, else by position; empty when neither is given. */
	protected String getArgument(final MiKey name, final int index, final MiBrowserWidgetArguments arguments) {
		final String byName = arguments.get(name).getAsString();
		return byName.isEmpty() ? arguments.get(index).getAsString() : byName;
	}

	@Override
	public void updateWidget(final MiBrowserWidgetConfiguration configuration, final MiKey paneName) {
		final MiBrowserWidgetArguments arguments = configuration.getArguments();
		if (!isWidgetAvailable(arguments)) {
			this.loaded = false;
			this.pending = null;
			this.browser.setUrl(getDefaultURL());
			return;
		}
		if (this.loaded && this.page != null && this.page.toPath().toUri().toString().equals(this.browser.getUrl())) {
			this.browser.execute(createWidgetUpdateScript(arguments));
			return;
		}
		if (this.pending != null) {
			// loading the page again would end the load on its way, and its script with it
			this.pending = arguments;
			return;
		}
		this.pending = arguments;
		this.page = writePage(paneName, arguments);
		this.browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(final ProgressEvent event) {
				McAbstractFileBasedBrowserWidgetContent.this.browser.removeProgressListener(this);
				final MiBrowserWidgetArguments latest = McAbstractFileBasedBrowserWidgetContent.this.pending;
				McAbstractFileBasedBrowserWidgetContent.this.pending = null;
				if (latest != null) {
					McAbstractFileBasedBrowserWidgetContent.this.loaded = true;
					McAbstractFileBasedBrowserWidgetContent.this.browser.execute(createWidgetLoadScript(latest));
				}
			}
		});
		this.browser.setUrl(this.page.toPath().toUri().toString());
	}

	private File writePage(final MiKey paneName, final MiBrowserWidgetArguments arguments) {
		try {
			final File file = File.createTempFile(paneName.asFilename() + "-" + getWebpageNamePart().asFilename() + "-", ".html");
			file.deleteOnExit();
			Files.write(file.toPath(), getWidgetWebpageContent(arguments).getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (final IOException e) {
			throw McError.create("Cannot write the page of " + this, e);
		}
	}
}
