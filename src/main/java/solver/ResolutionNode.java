/*
 * A node in a layout resolution graph that waits on the nodes in dependencies and, once it holds a
 * value, pushes updates to everything in dependents. When all inputs are resolved, update either
 * hands off to the owning WidgetRun (if fixed) or derives the value from a single anchor node plus
 * an offset. It then calls resolve, which stores the value once and notifies dependents. reset
 * clears the links and flags.
 */
package solver;

import androidx.constraintlayout.solver.widgets.analyzer.Dependency;

import java.util.ArrayList;
import java.util.Iterator;

public class ResolutionNode implements Dependency {
    public WidgetRun owner;
    public WidgetRun parent = null;
    public boolean fixed = false;
    public boolean finished = false;

    public int type = 1;
    public int value;
    public int multiplier = 1;
    public int offset;
    public DimensionNode dependency = null;
    public boolean resolved = false;
    public ArrayList<Dependency> dependents = new ArrayList<>();
    public ArrayList<ResolutionNode> dependencies = new ArrayList<>();

    public ResolutionNode(WidgetRun widget) {
        this.owner = widget;
    }

    @Override
    public final void update(Dependency dependency) {
        Iterator it = this.dependencies.iterator();
        while (it.hasNext()) {
            // A single unresolved input stops the whole update, so finished stays false and the
            // parent is not told.
            if (!((ResolutionNode) it.next()).resolved) {
                return;
            }
        }
        this.finished = true;
        Dependency listener = this.parent;
        if (listener != null) {
            listener.update(this);
        }
        if (this.fixed) {
            this.owner.update(this);
            return;
        }
        ResolutionNode oneDimensionDependency = null;
        int x = 0;
        Iterator it2 = this.dependencies.iterator();
        while (it2.hasNext()) {
            ResolutionNode next = (ResolutionNode) it2.next();
            if (!(next instanceof DimensionNode)) {
                x++;
                oneDimensionDependency = next;
            }
        }
        // Resolves only when exactly one input is not a DimensionNode. Example: anchor value 10,
        // multiplier 1 and a resolved dimension of 50 give offset 50 and value 60; with multiplier
        // -1 the value is -40.
        if (oneDimensionDependency != null && x == 1 && oneDimensionDependency.resolved) {
            DimensionNode dimensionDependency = this.dependency;
            if (dimensionDependency != null) {
                if (!dimensionDependency.resolved) {
                    return;
                } else {
                    this.offset = this.multiplier * dimensionDependency.value;
                }
            }
            resolve(oneDimensionDependency.value + this.offset);
        }
        // On this path the parent is told a second time, after any resolve.
        Dependency parentListener = this.parent;
        if (parentListener != null) {
            parentListener.update(this);
        }
    }

    public final void addDependent(Dependency dependency) {
        this.dependents.add(dependency);
        // A dependent added after resolution is updated at once, because resolve will not run
        // again to notify it.
        if (this.resolved) {
            dependency.update(dependency);
        }
    }

    public final void reset() {
        this.dependencies.clear();
        this.dependents.clear();
        this.resolved = false;
        this.value = 0;
        this.finished = false;
        this.fixed = false;
    }

    public void resolve(int value) {
        // Only the first call takes effect until reset clears resolved.
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        Iterator it = this.dependents.iterator();
        while (it.hasNext()) {
            Dependency dependent = (Dependency) it.next();
            dependent.update(dependent);
        }
    }

    @Override
    public final String toString() {
        StringBuilder m = new StringBuilder();
        m.append(this.owner.widget.getDebugName());
        m.append(":");
        // type selects the name at index type - 1, so type 1 prints UNKNOWN and type 4 prints
        // LEFT.
        m.append(new String[]{"UNKNOWN", "HORIZONTAL_DIMENSION", "VERTICAL_DIMENSION", "LEFT", "RIGHT",
                "TOP", "BOTTOM", "BASELINE"}[this.type - 1]);
        m.append("(");
        m.append(this.resolved ? Integer.valueOf(this.value) : "unresolved");
        m.append("");
        m.append(this.dependencies.size());
        m.append("");
        m.append(this.dependents.size());
        m.append(">");
        return m.toString();
    }
}
