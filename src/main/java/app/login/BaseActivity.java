/*
 * Base activity that other screens extend. It picks a toolbar helper from the activity's
 * TIPO_NAVEGACAO manifest meta-data and forwards menu creation, item selection and back presses to
 * it. It also switches the shared layouts between content, empty-list and no-internet states.
 * setContentView always calls setupMenu after inflating, so the helper is built once the layout
 * exists. onResume calls setupMenu again, which then only re-runs setup on the existing helper.
 * Subclasses supply the empty-state texts and image by overriding the three getEmpty...Resource
 * methods, which default to 0.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import ui.drawer.DropDownMenuHelper;
import ui.drawer.MenuButtonDrawerHelper;
import ui.drawer.NavigationDrawerHelper;
import ui.drawer.NoMenuToolbarHelper;
import ui.drawer.ToolbarHelper;
import ui.drawer.UpButtonToolbarHelper;
import util.ContactIntents;

public class BaseActivity extends AppCompatActivity {
	/**
	 * True from onPause until the next onResume; also cleared in onCreate.
	 */
	public boolean paused;
    public ContactIntents messageHelper;
	/**
	 * Read in onCreate before super.onCreate, so a subclass must set it before that point, for
	 * example in a field initializer.
	 */
	public boolean indeterminateProgress = false;
    /**
     * Null until the first setContentView or onResume. onCreateOptionsMenu, onOptionsItemSelected
     * and onBackPressed assume it is already set.
     */
    public ToolbarHelper menuDelegate;

    public FirebaseAnalytics analytics;

    /**
     * After an expired session: opens the account entry screen and closes the given screen.
     */
    public final void returnToLogin(Activity screen) {
        screen.startActivity(new Intent(screen, RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass()));
        screen.finish();
    }

    public final void resetMessageHelper(Context context) {
        ContactIntents.reset(context);
    }

    public final void updateMenuTitle(String title) {
        if (menuDelegate != null)
            menuDelegate.setTitleText(title);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
		
        setupMenu();
	}
    /**
     * Each view is looked up and skipped when absent, so layouts without some empty-state views
     * still work.
     */
    public final void updateEmptyState() {
        TextView texto = (TextView) this.findViewById(R.id.lista_vazia_texto);
        TextView sub_texto = (TextView) this.findViewById(R.id.lista_vazia_sub_texto);

        if (texto != null)
            texto.setText(getEmptyTextResource());

        if (sub_texto != null) {
            int subTextResource = getEmptySubtitleResource();
            // A subtitle resource of 0 hides the subtitle view instead of setting text.
            if (subTextResource != 0)
                sub_texto.setText(subTextResource);
            else
                sub_texto.setVisibility(View.GONE);
        }

        View textoTipoLayout = this.findViewById(R.id.lista_vazia_img);
        // With the default of 0 this removes the background.
        if (textoTipoLayout != null)
            textoTipoLayout.setBackgroundResource(getEmptyImageResource());
    }

    public final void showContentView(Integer contentView) {
        // A null or 0 id skips the content view; the no-internet layout is hidden either way.
        if (contentView != null && contentView != 0)
            this.findViewById(contentView).setVisibility(View.VISIBLE);

        View noInternetLayout = this.findViewById(R.id.sem_internet_layout);
        if (noInternetLayout != null)
            noInternetLayout.setVisibility(View.GONE);
    }

    public final void showEmptyList(Integer contentView) {
        // Called with null only to hide the no-internet layout.
        showContentView(null);

        if (contentView != null && contentView != 0)
            findViewById(contentView).setVisibility(View.GONE);

        // Unlike in updateEmptyState this view is not null-checked, so the layout must contain
        // lista_vazia_layout. The same holds for hideEmptyList and showNoInternet.
        findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
    }

    public final void hideEmptyList() {
        findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    public final void setupMenu() {
        // An unrecognised navigation type falls back to NoMenuToolbarHelper.
        if (menuDelegate == null) {
            int tipoNavegacao = getNavigationType();

            if (tipoNavegacao == getResources().getInteger(R.integer.config_sem_menu_com_up)) {
                menuDelegate = new UpButtonToolbarHelper(this);
            } else if (tipoNavegacao == getResources().getInteger(R.integer.config_menu_drop_down)) {
                menuDelegate = new DropDownMenuHelper(this);
            } else if (tipoNavegacao == getResources().getInteger(R.integer.config_menu_lateral)) {
                menuDelegate = new NavigationDrawerHelper(this);
            } else if (tipoNavegacao == getResources().getInteger(R.integer.config_menu_lateral_direita)) {
                menuDelegate = new MenuButtonDrawerHelper(this);
            } else {
                menuDelegate = new NoMenuToolbarHelper(this);
            }
			
            menuDelegate.updateTitle();
        } else {
            menuDelegate.setup();
        }
    }

    public final void showNoInternet(Integer splittedContentView) {
        if (splittedContentView != null && splittedContentView != 0)
            findViewById(splittedContentView).setVisibility(View.GONE);

        findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
    }
	
	public final void showMessage(String texto) {
		messageHelper.show(texto);
	}
    // Limits the text to its first 100 characters
    public final String truncateText(String text) {
        // Null comes back as null, a 40-character string comes back whole, and a 150-character one
        // comes back as its first 100.
        return text == null ? null : text.substring(0, text.length() < 100 ? text.length() : 100);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupMenu();

		paused = false;
	}

	@Override
	public void onBackPressed() {
		// While the helper reports the drawer as enabled, back is consumed and the activity stays
		// open.
		if (!menuDelegate.isDrawerEnabled())
			super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();

		paused = true;
	}
    public int getNavigationType() {
        int tipoNavegacao = 0;

        try {
            // Any failure, including a missing meta-data bundle where info.metaData is null, is
            // caught and leaves the type at 0.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            tipoNavegacao = info.metaData.getInt("TIPO_NAVEGACAO");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0, which is also what getInt gives for a missing key, maps to config_sem_menu.
        if (tipoNavegacao == 0)
            tipoNavegacao = getResources().getInteger(R.integer.config_sem_menu);

        return tipoNavegacao;
    }

	public int getEmptyTextResource() {
		return 0;
	}
	public int getEmptySubtitleResource() {
		return 0;
	}
	public int getEmptyImageResource() {
		return 0;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menuDelegate.onCreateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The helper sees the item first; only items it does not handle reach the superclass.
        if (menuDelegate.onMenuItemSelected(item)) {
            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, which is why this runs
		// before super.onCreate.
		if (indeterminateProgress)
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().getAttributes().windowAnimations = R.style.Transition;
		
		analytics = FirebaseAnalytics.getInstance(this);

        super.onCreate(savedInstanceState);
        paused = false;
        // showMessage depends on this; calling it before onCreate would hit a null messageHelper.
        messageHelper = new ContactIntents(this);
	}

	@Override
	public final void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		// Only for this dialog theme: full height, a width of dialog_largura dp converted to
		// pixels, and the window behind dimmed by half. If dialog_largura were 300 at density 2.0,
		// the width would be 600 px.
		if (resid == R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    	WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    	params.height = WindowManager.LayoutParams.FILL_PARENT;
	    	params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.dialog_largura), this.getResources().getDisplayMetrics()); 
	    	params.alpha = 1.0f;
	    	params.dimAmount = 0.5f; 
	    	this.getWindow().setAttributes(params);
		}
		super.onApplyThemeResource(theme, resid, first);
	}
}
