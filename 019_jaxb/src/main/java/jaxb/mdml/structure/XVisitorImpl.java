/*
 * Dispatches by name. For a node of class XFoo it looks up the public method visitXFoo or
 * endVisitXFoo declared here with the parameter type XFoo exactly, and invokes it on this, so a
 * subclass override runs. When no such method exists, nothing happens. Lookups are cached per node
 * class, absence included, in two static maps shared by all visitors. visit and endVisit are final
 * and package-private, and are called from XVisitable's walk before and after a node's children.
 */
package jaxb.mdml.structure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Visitor of the MDML structure that does nothing: subclasses override the visit and endVisit
 * methods of the node types they care about. A node type without a method here is walked through.
 */
public class XVisitorImpl {

    /**
     * Absence is cached as Optional.empty because a ConcurrentHashMap cannot hold null values, and
     * computeIfAbsent does not store a null result.
     */
    private static final Map<Class<?>, Optional<Method>> VISITS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Method>> END_VISITS = new ConcurrentHashMap<>();

    final void visit(final XiVisitable node) {
        dispatch(VISITS, "visit", node);
    }

    final void endVisit(final XiVisitable node) {
        dispatch(END_VISITS, "endVisit", node);
    }

    private void dispatch(final Map<Class<?>, Optional<Method>> cache, final String prefix, final XiVisitable node) {
        final Optional<Method> method = cache.computeIfAbsent(node.getClass(), type -> {
            try {
                // The lookup is on XVisitorImpl.class, not the subclass, so a subclass method
                // whose name is not declared here is never called. The parameter must equal the
                // runtime class. For example, an XTable node finds visitXTable(XTable), while a
                // class with no method here finds nothing.
                return Optional.of(XVisitorImpl.class.getMethod(prefix + type.getSimpleName(), type));
            } catch (final NoSuchMethodException e) {
                return Optional.empty();
            }
        });
        if (method.isPresent()) {
            try {
                // A Method taken from the base class still dispatches virtually, so the subclass
                // override receives the node.
                method.get().invoke(this, node);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (final InvocationTargetException e) {
                final Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    /**
     * Types with only a visit method here, such as the panes and the styles, get no endVisit call.
     * Types with both, such as XFilter, XForm, XTable, XBrowser and XReportView, get both.
     */
    public void visitXFilterPane(final XFilterPane xFilterPane) {
    }

    public void visitXUpperPane(final XUpperPane xUpperPane) {
    }

    public void visitXLowerPane(final XLowerPane xLowerPane) {
    }

    public void visitXFilter(final XFilter xFilter) {
    }

    public void endVisitXFilter(final XFilter xFilter) {
    }

    public void visitXForm(final XForm xForm) {
    }

    public void endVisitXForm(final XForm xForm) {
    }

    public void visitXTable(final XTable xTable) {
    }

    public void endVisitXTable(final XTable xTable) {
    }

    public void visitXBrowser(final XBrowser xBrowser) {
    }

    public void endVisitXBrowser(final XBrowser xBrowser) {
    }

    public void visitXReportView(final XReportView xReportView) {
    }

    public void endVisitXReportView(final XReportView xReportView) {
    }

    public void visitXAction(final XAction xAction) {
    }

    public void visitXReportAction(final XReportAction xReportAction) {
    }

    public void visitXTableStyle(final XTableStyle xTableStyle) {
    }

    public void visitXLabelStyle(final XLabelStyle xLabelStyle) {
    }

    public void visitXGridLabelStyle(final XGridLabelStyle xGridLabelStyle) {
    }

    public void visitXLinkStyle(final XLinkStyle xLinkStyle) {
    }

    public void visitXSeparatorStyle(final XSeparatorStyle xSeparatorStyle) {
    }

    public void visitXGroupStyle(final XGroupStyle xGroupStyle) {
    }

    public void visitXBooleanStyle(final XBooleanStyle xBooleanStyle) {
    }

    public void visitXAmountStyle(final XAmountStyle xAmountStyle) {
    }

    public void visitXDateStyle(final XDateStyle xDateStyle) {
    }

    public void visitXCalendarStyle(final XCalendarStyle xCalendarStyle) {
    }

    public void visitXIntegerStyle(final XIntegerStyle xIntegerStyle) {
    }

    public void visitXPopupStyle(final XPopupStyle xPopupStyle) {
    }

    public void visitXRealStyle(final XRealStyle xRealStyle) {
    }

    public void visitXStringStyle(final XStringStyle xStringStyle) {
    }

    public void visitXMultilineStyle(final XMultilineStyle xMultilineStyle) {
    }

    public void visitXTimeStyle(final XTimeStyle xTimeStyle) {
    }

    public void visitXChartStyle(final XChartStyle xChartStyle) {
    }

    public void visitXTotalStyle(final XTotalStyle xTotalStyle) {
    }

    public void visitXSwitchStyle(final XSwitchStyle xSwitchStyle) {
    }
}
