package solver;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.analyzer.Dependency;

/**
 * The run of one widget in one direction; it owns ResolutionNodes and is told when they resolve.
 */
public abstract class WidgetRun implements Dependency {
    public ConstraintWidget widget;

    public WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }
}
