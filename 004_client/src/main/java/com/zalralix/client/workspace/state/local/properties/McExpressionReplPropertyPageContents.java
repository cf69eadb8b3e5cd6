/*
 * Builds and runs an interactive expression console inside a property page. A banner sits above a
 * three-column grid holding a context selector, a single-line input with an Evaluate button, and a
 * read-only output area. Evaluating records the raw input in history, flattens line breaks, parses
 * it, and evaluates it in the context chosen in the combo. It then appends an "> input" line plus
 * the result or an error message to the output. An administrator check, made by evaluating
 * "isAdministrator()" in the outermost context, decides whether the inputs are enabled.
 */
package com.zalralix.client.workspace.state.local.properties;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.MiOpt;

import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

final class McExpressionReplPropertyPageContents {
	/**
	 * Platform line separator, used to end each line and to leave a blank line between output
	 * blocks.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	/** Used for resetting the default button after the page is not visible */
	private final Button originalDefaultButton;
	private Composite parent;
	private ViewForm outerForm;
	private CLabel formBanner;
	private Composite innerForm;
	private CLabel contextLabel;
	private Combo contextCombo;
	private CLabel expressionLabel;
	private StyledText expressionText;
	private Button evaluateButton;
	private StyledText outputText;

	/**
	 * Supplies both the combo's item names and the context for a selected index, so the two must
	 * list contexts in the same order.
	 */
	private final McExpressionReplWorkspaceStateAdapter contexts;
	private final McExpressionReplHistoryManager history;
	private final boolean isAdministrator;

	McExpressionReplPropertyPageContents(Composite parent, IAdaptable workspaceState) {
		this.parent = parent;
		// Captured before this page changes the default button, so visibilityChanged can restore
		// it when the page is hidden.
		originalDefaultButton = parent.getShell().getDefaultButton();
		contexts = new McExpressionReplWorkspaceStateAdapter(workspaceState);
		history = new McExpressionReplHistoryManager();

		// Must be computed before initializeGui, because the setup methods read it to disable the
		// controls.
		isAdministrator = isAdministrator();

		initializeGui();
		// Runs after the GUI is built, because it appends to outputText.
		displayInitializationException();
	}

	public Composite getContents() {
		return outerForm;
	}

	public void visibilityChanged(boolean newVisible) {
		Shell shell = parent.getShell();
		if(newVisible)
			shell.setDefaultButton(evaluateButton); //when the page is visible, the evaluate button should be the default button.
		else
			shell.setDefaultButton(originalDefaultButton);
	}

	private void initializeGui() {
		setUpOuterForm();
	}

	private void displayInitializationException() {
		MiOpt<Exception> initializationExceptionPtr = contexts.getInitializationException();
		if(initializationExceptionPtr.isDefined()) {
			Exception initializationException = initializationExceptionPtr.get();
			String initializationMessage = createInitializationErrorMessage(initializationException);
			outputText.append(initializationMessage);
		}
	}

	private String createInitializationErrorMessage(Exception initializationException) {
		StringBuilder sb = new StringBuilder();
		sb.append("WARNING. An error occurred initializing the evaluation contexts. Not all contexts may be available.");
		sb.append(NEWLINE);
		sb.append("Detailed error message: ");
		sb.append(initializationException.getMessage());
		sb.append(NEWLINE);
		sb.append(NEWLINE);
		return sb.toString();
	}

	/**
	 * Disposes the inner widgets before their outer containers and nulls each field; the page
	 * wrapper drops its reference afterwards, so this runs once per instance.
	 */
	public void dispose() {
		disposeInnerForm();
		disposeOuterForm();
		//mark the parent as null. Shouldn't be referred anyway.
		parent = null;
	}

	/**
	 * The heart of the REPL. Takes the input expression and processes it
	 */
	private void evaluate() {
		// The raw text is added to history even when it is blank, because recording happens inside
		// getExpression before the blank check.
		String expression = getExpression();

		// Blank input produces no output and leaves the input field as it is.
		if(!expression.trim().isEmpty()) {
			MiEvaluationContext evaluationContext = getEvaluationContext();
			String result = parseEval(expression, evaluationContext);
			String output = createOutputString(expression, result);
			appendOutput(output);
			resetInput();
		}
	}

	private MiEvaluationContext getEvaluationContext() {
		int selectionIndex = this.contextCombo.getSelectionIndex();
		return contexts.getContext(selectionIndex);
	}

	private String getExpression() {
		String expression = this.expressionText.getText();
		// History keeps the unflattened text, so recalling an entry shows the input as it was
		// typed.
		history.add(expression);
		return replaceLineEndingsWithSpaces(expression);
	}

	/**
	 * Replaces any line ending with spaces
	 */
	private static String replaceLineEndingsWithSpaces(String expression) {
		// Each \r and each \n is replaced separately, so a "\r\n" pair becomes two spaces.
		return expression.replaceAll("\\r|\\n", " ");
	}

	/**
	 * @param expression
	 *        Expression to be evaluated
	 * @param evaluationContext
	 *        context to evaluate the expression.
	 * @return result string
	 */
	private static String parseEval(String expression, MiEvaluationContext evaluationContext) {
		// Every failure is turned into a result string instead of propagating out of the key or
		// button handler: parse errors are formatted, and anything else becomes "Unexpected error:
		// " followed by the throwable's text.
		try {
			MiExpression<McDataValue> expr = McExpressionParser.<McDataValue> parser(expression, McDataValue.class).parse();
			return eval(evaluationContext, expr);

		} catch (McParserException e) {
			return reportParseError(e);
		} catch (Throwable t) {
			return "Unexpected error: " + t; //ensures any kind of errors to be shown in the console.
		}
	}

	private static String reportParseError(McParserException e) {
		StringBuilder sb = new StringBuilder();
		// The two recognized parser causes report their positions differently: a mismatched token
		// prints its line as stored, while a no-viable-alternative error prints line plus one and
		// its token index.
		if (e != null && e.getCause() instanceof MismatchedTokenException) {
			MismatchedTokenException re = (MismatchedTokenException) e.getCause();
			sb.append("Lexical error: ").append(" at line ").append(re.line).append(" position ").append(re.charPositionInLine);
		} else if (e != null && e.getCause() instanceof NoViableAltException) {
			NoViableAltException re = (NoViableAltException) e.getCause();
			sb.append("Syntax error: ").append(" at line ").append(re.line + 1).append(" position ").append(re.index);
		} else {
			// Fallback for other causes, adding the cause's message when there is one.
			sb.append("Syntax error");
			if(e != null && e.getCause() != null && e.getCause().getMessage() != null)
				sb.append(": ").append(e.getCause().getMessage());
		}
		return sb.toString();
	}

	private static String eval(MiEvaluationContext evaluationContext, MiExpression<McDataValue> expr) {
		try {
			McDataValue result = expr.eval(evaluationContext);
			// The value is converted back into an expression and its tree's string form is
			// printed, so results appear in expression syntax.
			return McExpressionUtil.valueAsExpression(result).getTree().toString();

		} catch (McEvaluatorException e) {
			return reportEvaluationError(e);
		}
	}

	private static String reportEvaluationError(McEvaluatorException e) {
		StringBuilder sb = new StringBuilder();
		sb.append("Evaluation error");
		if(e != null && e.getCause() != null && e.getCause().getMessage() != null)
			sb.append(": ").append(e.getCause().getMessage());
		return sb.toString();
	}

	/**
	 * Example: expression "1+1" with result "2" gives "> 1+1", then "2", then a blank line.
	 */
	private static String createOutputString(String expression, String result) {
		StringBuilder sb = new StringBuilder();
		sb.append("> ");
		sb.append(expression);
		sb.append(NEWLINE);
		sb.append(result);
		sb.append(NEWLINE);
		sb.append(NEWLINE);
		return sb.toString();
	}

	private void appendOutput(String consoleOutput) {
		outputText.append(consoleOutput);
		// Setting the top index to the line count scrolls the view so the newest output stays
		// visible.
		outputText.setTopIndex(outputText.getLineCount());
	}

	private void resetInput() {
		// Clears the field and returns focus to it, ready for the next expression.
		this.expressionText.setText("");
		this.expressionText.setFocus();
	}

	/**
	 * When the history has no earlier entry, the input text is left unchanged; next() behaves the
	 * same at the other end.
	 */
	private void prev() {
		MiOpt<String> previousExpressionPtr = history.getPrev();
		if (previousExpressionPtr.isDefined()) {
			String previousExpression = previousExpressionPtr.get();
			this.expressionText.setText(previousExpression);
		}
	}

	private void next() {
		MiOpt<String> nextExpressionPtr = history.getNext();
		if (nextExpressionPtr.isDefined()) {
			String nextExpression = nextExpressionPtr.get();
			this.expressionText.setText(nextExpression);
		}
	}

	private void setUpOuterForm() {
		outerForm = new ViewForm(parent, 65792);
		setUpFormBanner();
		setUpInnerForm();
		// The content is set only after setUpInnerForm has created innerForm.
		outerForm.setContent(innerForm);
	}

	private void setUpFormBanner() {
		MiClientTheme theme = McMainFactory.getInstance().getClientTheme();
		formBanner = new CLabel(outerForm, SWT.LEFT);
		formBanner.setText(McClientText.propertyELDebuggerHeader().asString());
		theme.applyBannerSettings(formBanner);
		outerForm.setTopLeft(formBanner);
	}

	private void setUpInnerForm() {
		innerForm = new Composite(outerForm, SWT.NONE);
		// Three columns: label and combo (spanning two), then label, input and button, then the
		// output spanning all three.
		GridLayout contentsLayout = new GridLayout(3, false);
		innerForm.setLayout(contentsLayout);

		setUpContextLine();
		setUpExpressionLine();
		setUpOutputText();
	}

	private void setUpContextLine() {
		setUpContextLabel();
		setUpContextCombo();
	}

	private void setUpExpressionLine() {
		setUpExpressionLabel();
		setUpExpressionText();
		setUpEvaluateButton();
	}

	private void setUpContextLabel() {
		contextLabel = new CLabel(innerForm, SWT.LEFT);
		contextLabel.setText(McClientText.propertyELDebuggerContext().asString());
	}

	private void setUpContextCombo() {
		contextCombo = new Combo(innerForm, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData0 = new GridData();
		gridData0.horizontalAlignment = SWT.FILL;
		gridData0.grabExcessHorizontalSpace = true;
		gridData0.horizontalSpan = 2;
		contextCombo.setLayoutData(gridData0);
		contextCombo.setItems(contexts.getContextNames());
		// Preselects the first context, so getEvaluationContext starts with index 0.
		contextCombo.select(0);

		if (!isAdministrator)
			contextCombo.setEnabled(false);
	}

	private void setUpExpressionLabel() {
		expressionLabel = new CLabel(innerForm, SWT.LEFT);
		expressionLabel.setText("Expression");
	}

	private void setUpExpressionText() {
		expressionText = new StyledText(innerForm, SWT.SINGLE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		expressionText.setLayoutData(gridData);
		expressionText.setMargins(3, 3, 3, 3);
		// Enter evaluates, and the up and down arrows step through history; the handler fires when
		// the key is released.
		expressionText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					evaluate();
					break;
				case SWT.ARROW_UP:
					prev();
					break;
				case SWT.ARROW_DOWN:
					next();
					break;
				default:
					break;
				}
			};
		});

		if (!isAdministrator)
			expressionText.setEnabled(false);
	}

	private void setUpEvaluateButton() {
		evaluateButton = new Button(innerForm, SWT.FLAT | SWT.PUSH);
		evaluateButton.setText("Evaluate");
		// Both a click and a default selection evaluate, the latter covering Enter while this
		// button is the shell default.
		evaluateButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				evaluate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				evaluate();
			}
		});

		if (!isAdministrator)
			evaluateButton.setEnabled(false);
	}

	private void setUpOutputText() {
		outputText = new StyledText(innerForm, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		outputText.setEditable(false);
		GridData outputTextGridData = new GridData();
		outputTextGridData.horizontalAlignment = GridData.FILL;
		outputTextGridData.verticalAlignment = GridData.FILL;
		outputTextGridData.grabExcessVerticalSpace = true;
		outputTextGridData.grabExcessHorizontalSpace = true;
		outputTextGridData.horizontalSpan = 3;
		outputText.setLayoutData(outputTextGridData);
	}

	/**
	 * Child widgets are disposed before the composite that contains them.
	 */
	private void disposeInnerForm() {
		outputText.dispose();
		outputText = null;

		expressionLabel.dispose();
		expressionLabel = null;
		expressionText.dispose();
		expressionText = null;
		evaluateButton.dispose();
		evaluateButton = null;

		contextLabel.dispose();
		contextLabel = null;
		contextCombo.dispose();
		contextCombo = null;

		innerForm.dispose();
		innerForm = null;
	}

	private void disposeOuterForm() {
		formBanner.dispose();
		formBanner = null;
		outerForm.dispose();
		outerForm = null;
	}

	private boolean isAdministrator() {
		// Uses the same parse-and-evaluate path as user input, so an error message or any result
		// other than "true" (in any letter case) means not an administrator.
		return parseEval("isAdministrator()", McEvaluationContext.outermostContext()).equalsIgnoreCase("true");
	}
}
