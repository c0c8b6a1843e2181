package ui.drawer;

import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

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
        // inflated only while drawerToggle.e is false.
        if (!drawerToggle.e) {
            activity.getMenuInflater().inflate(R.menu.menu_bt_menu_lateral, menu);
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_bt_menu_lateral) {

            if (DrawerLayout.m(navigationView)) {
                drawerLayout.b(navigationView);
            } else {
                drawerLayout.p(navigationView);
            }

            return true;
        }

        // Other items reach ToolbarHelper, where home finishes the activity.
        return super.onMenuItemSelected(item);
    }
}
