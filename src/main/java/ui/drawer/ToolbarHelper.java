/*
 * Base for toolbar helpers bound to one BaseActivity. It sets the action bar title from the
 * activity's manifest label, optionally upper-cased and drawn with a custom font, and offers
 * overridable hooks for back handling, menu creation, item selection and setup, which do little or
 * nothing here.
 */
package ui.drawer;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Configura a view "Toolbar".
 *
 */
public abstract class ToolbarHelper {

	public BaseActivity activity;

	public ToolbarHelper(BaseActivity activity) {
		this.activity = activity;
	}

	public final void setTitleText(String title) {
		// An empty font path leaves the title without a span; when capitalize_title_actionbar is
		// true the title is upper-cased first, so Lojas is shown as LOJAS.
		String caminho = activity.getString(R.string.fonte_titulo_actionbar);

        if (activity.getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
            title = title.toUpperCase();
        }

		SpannableString wordtoSpan = new SpannableString(title);
		if(!TextUtils.isEmpty(caminho)) {
			wordtoSpan.setSpan(new CustomFontSpan(activity, caminho), 0, wordtoSpan.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The support action bar must already be set, or this call fails.
		activity.getSupportActionBar().setTitle(wordtoSpan);
	}

	/**
	 * Uses the activity's manifest label as the title. When labelRes is 0, the title is hidden
	 * instead. Any failure is only printed.
	 */
	public void updateTitle() {
		ActivityInfo info;
		try {
			PackageManager pm = activity.getPackageManager();
			info = pm.getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			// Hides the home and up buttons; NavigationDrawerHelper calls this after enabling
			// them, so this result wins there.
			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			if (info.labelRes != 0) {
				setTitleText(activity.getString(info.labelRes));
			} else {
				activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 	/**
 	 * Screens without a drawer consume nothing here, so false is returned.
 	 */
 	public boolean isDrawerEnabled() {
		return false;
	}
	
	public boolean onMenuItemSelected(MenuItem item) {
		int id = item.getItemId();
	    // android.R.id.home is the toolbar's up button, and here it just finishes the activity.
	    if (id == android.R.id.home) {
	        activity.finish();
	        return true;
	    }
	    return false;
	}

	public void setup() {
	}

	public void onCreateMenu(Menu menu) {
	}

}
