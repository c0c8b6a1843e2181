package ui.drawer;

import app.login.BaseActivity;

/**
 * Toolbar without menu or up button: only the title.
 */
public final class NoMenuToolbarHelper extends ToolbarHelper {

    public NoMenuToolbarHelper(BaseActivity activity) {
        super(activity);
    }
}
