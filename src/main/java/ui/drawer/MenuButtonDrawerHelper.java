package ui.drawer;

import android.view.Menu;
import android.view.MenuItem;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Toggle for left drawer.
 *
 */
public final class MenuButtonDrawerHelper extends NavigationDrawerHelper {

    public MenuButtonDrawerHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void onCreateMenu(Menu menu) {
        // Needs updateTitle() first, since drawerToggle is null before that. The button is
        // inflated only while the drawer indicator is disabled.
        if (!drawerToggle.isDrawerIndicatorEnabled()) {
            activity.getMenuInflater().inflate(R.menu.menu_bt_menu_lateral, menu);
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_bt_menu_lateral) {

            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }

            return true;
        }

        // Other items reach ToolbarHelper, where home finishes the activity.
        return super.onMenuItemSelected(item);
    }
}
