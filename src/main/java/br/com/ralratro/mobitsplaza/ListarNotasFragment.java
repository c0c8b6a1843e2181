/*
 * Shows a grid of notas passed in the "notas" argument and opens NotaActivity for a tapped item.
 * The fragment lifecycle fixes the order: onCreate reads the list, onCreateView finds the grid,
 * and onActivityCreated, which runs after both, binds the adapter and the click handler.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.ExpandableHeightGridView;

import model.Nota;

import java.util.ArrayList;

import app.shopping.ui.NotaAdapter;

public class ListarNotasFragment extends RalratroPlazaFragment {

	private ArrayList<Nota> notas;
    private ExpandableHeightGridView gridview;
    
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		
        //infla o layout do fragment e o guarda numa variável
        View mainView = inflater.inflate(R.layout.lista_notas_frag, container, false);
        
        gridview = (ExpandableHeightGridView) mainView.findViewById(R.id.gridview);

        return mainView;
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments notas stays null, and the adapter below is then built with null.
			notas = args.getParcelableArrayList("notas");
		}
	}
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        NotaAdapter adapter = new NotaAdapter(getActivity(), notas);

        gridview.setAdapter(adapter);
        gridview.setExpanded(true);
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				Intent intent = new Intent(getActivity(), RalratroPlazaApplication.router.resolve(NotaActivity.class).getClass());
            	Bundle bundle = new Bundle();
            	// The whole list and the tapped position go to the detail screen, not just the one
            	// nota; position indexes notas because the adapter was built from that same list.
            	bundle.putParcelableArrayList("notas", notas);
            	bundle.putInt("posicao", position);
				intent.putExtras(bundle);
				startActivity(intent);
            }
        });
    }
}
