package ui.drawer;

import app.login.BaseActivity;

/**
 * Toolbar without menu whose up button finishes the screen (ToolbarHelper handles home).
 */
public final class UpButtonToolbarHelper extends ToolbarHelper {

    public UpButtonToolbarHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void updateTitle() {
        super.updateTitle();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
