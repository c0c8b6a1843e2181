/*
 * Hosts one NoticiaFragment, which the app router supplies, and passes it the intent's "noticia"
 * extra as its arguments. The toolbar's share item is handed on to that fragment's
 * compartilharNoticia. The home item goes back to the news list by clearing the screens above it
 * rather than stacking a new one. The fragment's start, stop and destroy callbacks need nothing
 * here, and atualizarNoticia only rebuilds the menu.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

/**
 * One news article (the "noticia" extra from ListarNoticiasActivity), shown by NoticiaFragment;
 * the share button shares its title and shortened link.
 */
public class NoticiaActivity extends BaseActivity implements NoticiaFragment.NoticiaListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticia);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already added, so adding it again would put a second copy in noticia_detalhes_frag.
        if (savedInstanceState == null) {
            // The cast throws ClassCastException if the router resolves this class to anything
            // that is not a NoticiaFragment.
            NoticiaFragment fragment = (NoticiaFragment) RalratroPlazaApplication.router.resolve(NoticiaFragment.class);
            Bundle args = new Bundle();
            args.putParcelable("noticia", getIntent().getParcelableExtra("noticia"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.noticia_detalhes_frag, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            // Looked up by container id, so it finds either the fragment added in onCreate or the
            // one restored after recreation; it is null while the commit has not yet run.
            NoticiaFragment fragment = (NoticiaFragment) getSupportFragmentManager().findFragmentById(R.id.noticia_detalhes_frag);
            if (fragment != null) {
                fragment.compartilharNoticia();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The resolved object is used only for its class, so whichever list class the router
            // substitutes is started; CLEAR_TOP with SINGLE_TOP reuses a list already in the back
            // stack instead of creating another.
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarNoticiasActivity.class).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNoticiaDestroyed() {
    }

    @Override
    public void onNoticiaStarted() {
    }

    @Override
    public void onNoticiaStopped() {
    }

    /** The share link may have changed; the share button reads it when tapped. */
    @Override
    public void atualizarNoticia() {
        invalidateOptionsMenu();
    }
}
