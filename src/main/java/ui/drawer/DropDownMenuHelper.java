package ui.drawer;

import app.login.BaseActivity;

/**
 * Toolbar helper of the drop-down navigation mode; it keeps ToolbarHelper's title and home
 * handling.
 */
public final class DropDownMenuHelper extends ToolbarHelper {

    public DropDownMenuHelper(BaseActivity activity) {
        super(activity);
    }
}
