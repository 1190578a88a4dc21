/*
 * Keeps a list of child widgets and sets each child's parent to this container. Adding a widget
 * moves it out of its previous container. Layout, reset and solver-variable resets all walk the
 * children, and layout recurses only into nested containers.
 */
package constraintlayout.container;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ConstraintContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    /**
     * The widget is appended before it leaves its old parent, whose remove also calls reset on it.
     * An old parent that is not a ConstraintContainer makes the cast throw.
     */
    public void add(ConstraintWidget widget) {
        this.children.add(widget);
        if (widget.getParent() != null) {
            ((ConstraintContainer) widget.getParent()).remove(widget);
        }
        widget.setParent(this);
    }

    public ArrayList<ConstraintWidget> getChildren() {
        return this.children;
    }

    /**
     * Only nested containers are visited; other children are left untouched.
     */
    public void layout() {
        if (this.children != null) {
            int widgetcount = this.children.size();
            for (int i = 0; i < widgetcount; i++) {
                ConstraintWidget child = this.children.get(i);
                if (child instanceof ConstraintContainer) {
                    ((ConstraintContainer) child).layout();
                }
            }
        }
    }

    public void remove(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.reset();
    }

    public void removeAllChildren() {
        this.children.clear();
    }

    @Override
    public void reset() {
        // Children are dropped before this widget's own state is reset. The children themselves
        // are not reset here.
        this.children.clear();
        super.reset();
    }

    @Override
    public void resetSolverVariables(Cache cache) {
        super.resetSolverVariables(cache);
        int count = this.children.size();
        // Each child resets with the same cache, after this widget's own variables.
        for (int i = 0; i < count; i++) {
            this.children.get(i).resetSolverVariables(cache);
        }
    }
}
