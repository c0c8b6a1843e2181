/*
 * Displays a service list, passed as the "servicosShopping" argument, through a
 * ServicesListAdapter built in onCreate; a tap only reaches the base class and starts nothing.
 */
package br.com.ralratro.mobitsplaza;

import app.shopping.ui.ServicesListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import model.Service;

public class ListarServicosDoShoppingFragment
  extends RalratroPlazaListFragment
{
  private ServicesListAdapter adapter;
  
  public ServicesListAdapter getServicosShoppingAdapter(Context context, ArrayList<Service> list)
  {
    return new ServicesListAdapter(context, list);
  }

  public void listar()
  {
    setListAdapter(this.adapter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // getArguments is used without a null check, so the fragment must be created with its bundle,
    // as ListarServicosDoShoppingActivity does.
    ArrayList lista = getArguments().getParcelableArrayList("servicosShopping");
    adapter = getServicosShoppingAdapter(getActivity(), lista);
    listar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.servicos_shopping_frag, container, false);
    ((ListView)view.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
    return view;
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Clicks are only passed to the superclass; nothing is reported to the activity.
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Set on each resume because the list view exists only once onCreateView has run.
    getListView().setChoiceMode(1);
  }
}
