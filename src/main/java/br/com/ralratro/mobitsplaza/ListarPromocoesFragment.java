/*
 * Shows a promotion list passed in its arguments and reports taps to the hosting activity.
 * onAttach requires that activity to implement PromocaoSelecionadaListener. onCreate builds a
 * PromotionListAdapter from the "promocoes" argument and an optional initial position. onResume
 * scrolls to that position once, and onListItemClick looks up the tapped Promo in the adapter and
 * hands it to the listener.
 */
package br.com.ralratro.mobitsplaza;

import app.shopping.ui.PromotionListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import model.Promo;

public class ListarPromocoesFragment
  extends RalratroPlazaListFragment
{
  private PromotionListAdapter adapter;
  /**
   * Set in onAttach and used on every click.
   */
  private PromocaoSelecionadaListener mListener;
  /**
   * Is -1 when the "posicaoInicial" argument is absent, meaning no row is preselected or scrolled
   * to.
   */
  private int posicaoInicial;
  /**
   * True from onCreate until the first onResume, so the initial scroll happens once and later
   * resumes keep the user's scroll position.
   */
  private boolean primeiraVezResume;
  
  public PromotionListAdapter getPromocoesAdapter(ArrayList<Promo> list)
  {
    return new PromotionListAdapter(getActivity(), list);
  }
  
  public void listar()
  {
    setListAdapter(adapter);
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      this.mListener = ((PromocaoSelecionadaListener)activity);
      return;
    }
    catch (ClassCastException e)
    {
      StringBuilder mensagem = new StringBuilder();
      mensagem.append(activity);
      mensagem.append(" must implement OnPromocaoSelecionadaListener");
      // Fails at attach time with the activity named in the message, so an unsuitable host is
      // found before any click.
      throw new ClassCastException(mensagem.toString());
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // getArguments is used without a null check, so the fragment must be created with its bundle,
    // as ListarPromocoesActivity does.
    ArrayList lista = arguments.getParcelableArrayList("promocoes");
    this.posicaoInicial = arguments.getInt("posicaoInicial", -1);
    adapter = getPromocoesAdapter(lista);
    int i = this.posicaoInicial;
    if (i != -1)
    {
      adapter.selectedPosition = i;
      adapter.notifyDataSetChanged();
    }
    this.primeiraVezResume = true;
    listar();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.lista_promocoes_frag, container, false);
    ((ListView)view.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
    return view;
  }
  
  @Override
  public void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    Promo promocao = (Promo)adapter.getItem(position);
    mListener.onPromocaoSelecionada(promocao);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // The choice mode is set here rather than in onCreate because the list view exists only after
    // onCreateView.
    getListView().setChoiceMode(1);
    if (primeiraVezResume)
    {
      int i = posicaoInicial;
      if (i != -1) {
        setSelection(i);
      }
      primeiraVezResume = false;
    }
  }
  
  public interface PromocaoSelecionadaListener
  {
     void onPromocaoSelecionada(Promo promocao);
  }
}
