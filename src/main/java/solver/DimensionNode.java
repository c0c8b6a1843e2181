package solver;

/**
 * A ResolutionNode that holds a dimension (width or height) rather than a position.
 */
public class DimensionNode extends ResolutionNode {
    public DimensionNode(WidgetRun run) {
        super(run);
    }
}
