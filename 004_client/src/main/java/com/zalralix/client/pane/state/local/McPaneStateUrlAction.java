/*
 * A link action that resolves a URL expression against an evaluation context and opens the result.
 * URIs with the "zalralix" scheme that the workbench's client link invoker accepts are handled
 * in-process; anything else is passed to the system's associated program. The action runs in one
 * of two ways. As part of a pane link request, opening is queued as a post-GUI step merged with
 * the parent request. Through invoke, executability is checked on a new thread, then the link is
 * opened or an error dialog is shown on the display thread. Without a pane state, invoke evaluates
 * in the outermost context.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiUrlAction;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateUrlAction extends McAbstractPaneStateLinkAction implements MiUrlAction {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateLinkAction.class);

	private final MiUrlExpression urlExpression;
	private final MiActionProperties actionProperties;

	McPaneStateUrlAction(final MiKey actionName, final MiActionSpec actionSpec, final McPaneStateZalralix paneState, final MiUrlExpression urlExpression, final MiActionProperties actionProperties) {
		super(actionName, actionSpec, paneState, actionProperties);
		this.urlExpression = urlExpression;
		this.actionProperties = actionProperties;
	}

	@Override
	protected void invokeLink(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane parentBuilderPane) {
		// A fresh request-runner pane holds the opening step as a post-GUI runnable and then
		// merges in the parent builder. The pane model runs this combined request, so opening
		// happens in its post-GUI phase.
		final MiRequestRunner.MiBuilderPane invokeLink = new McRequestRunnerPane();
		invokeLink.createPostGui(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				invokeLinkLocally(paneState.getEvaluationContext());
			}
		});
		invokeLink.merge(parentBuilderPane);
		// Whether the action properties count as static under the dynamic context is passed to the
		// pane model as its require-no-data option.
		final MiOpt<Boolean> requireNoData = actionProperties.isStatic(paneState.getDynamicEvaluationContext());
		executingPaneModel.performLinkAction(invokeLink, requireNoData);
	}

	private boolean attemptInternalProcess(final String url) {
		try {
			final URI uri = new URI(url);
			// Only "zalralix" URIs (any case) go to the client link invoker. Any other scheme
			// returns false, and invokeLinkLocally launches it with the system program.
			if(!"zalralix".equalsIgnoreCase(uri.getScheme())) {
				return false;
			}
			final MiClientLinkInvoker service = PlatformUI.getWorkbench().getService(MiClientLinkInvoker.class);
			// A zalralix link the invoker cannot accept also returns false, so it is launched
			// externally as well.
			if(service.canAcceptLink(uri)) {
				service.invokeLink(uri);
				return true;
			}
		} catch(final RemoteException e) {
			logger.error("Unable to invoke link {}", url, e);
			return true;
		} catch(final URISyntaxException e) {
			return false;
		}
		return false;
	}

	public MiOpt<MiUrlAction> asUrlAction() {
		return McOpt.opt((MiUrlAction)this);
	}

	public void invoke(final MiOpt<Integer> sortedRowIndexPtr) {
		final MiOpt<McPaneStateZalralix> paneState = getPaneState();
		MiEvaluationContext ctxt;
		if(paneState.isDefined()) {
			// When a sorted row index is given, that row becomes the current row locally before
			// the context is read, so the URL is evaluated against that row.
			if(sortedRowIndexPtr.isDefined()) {
				final int rowIndex = sortedRowIndexPtr.get();
				paneState.get().setCurrentRowLocally(rowIndex, McOpt.none());
			}
			ctxt = paneState.get().getEvaluationContext();
		} else {
			ctxt = McEvaluationContext.outermostContext();
		}
		runInvoke(ctxt);
	}

	private void runInvoke(final MiEvaluationContext ctxt) {
		// Checks executability on a worker thread, then acts on the display thread.
		final Runnable invokeRunnable = new Runnable() {
			@Override
			public void run() {
				final boolean canExecute = canExecute(ctxt);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(canExecute) {
							invokeLinkLocally(ctxt);
						} else {
							showCannotExecuteDialog();
						}
					}
				});
			}
		};
		// Each invocation starts its own thread, so canExecute runs off the display thread and
		// only its boolean result is handed back through asyncExec.
		new Thread(invokeRunnable).start();
	}

	private void invokeLinkLocally(final MiEvaluationContext ctxt) {
		final MiKey url = urlExpression.resolveURL(ctxt);
		// An undefined URL opens nothing and only writes two error log lines.
		if(url.isDefined()) {
			if(attemptInternalProcess(url.asString())) {
				return;
			}
			// SWT's Program.launch hands the string to the operating system's associated program,
			// for example a browser for an http URL.
			Program.launch(url.asString());
		} else {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to launch undefined link for {} action", getActionName());
				logger.error("Make sure that the URL is a valid expression, i.e., quote strings etc.");
			}
		}
	}

}
