/*
 * Loads stores from the local SQLite "lojas" table by food flag and area, optionally narrows them
 * by name, and groups them into titled sections for a LojasAdapter. All loading happens once in
 * onCreate from the fragment arguments. The same sections are used to work out the list row of an
 * initial store, which onResume applies only on the first resume. Taps are passed to the host
 * context, which must implement LojaSelectedListener or attaching fails.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.LojasAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import dao.LojaDao;
import database.DatabaseHelper;

import model.Floor;
import model.Store;

import schema.LojasSchema;

import util.ComparadorLojaPorPiso;
import util.ComparadorSecaoLoja;
import util.ComparadorPiso;
import util.ShopSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ListarLojasFragment extends RalratroPlazaListFragment
{
	private        LojasAdapter         adapter;
	private        LojaSelectedListener mListener;
	private        ArrayList<ShopSection> secoes;
	/**
	 * Row index of the initial store, counting one row per section title plus the stores before
	 * it; applied once by onResume.
	 */
	private        int                  posicaoInicial;
	private        Store lojaInicial;
	/**
	 * Set in onCreate so the initial selection is applied on the first onResume only, not every
	 * time the screen comes back.
	 */
	private        boolean              primeiraVezResume;

	public interface LojaSelectedListener
	{
		void selecionarLoja(Store loja);
	}

	/**
	 * Adds one for each section title and one for each store until the store equal to lojaInicial
	 * is found. Example: sections [A: a1, a2] and [B: b1], looking for b1: -1 → 0 (A) → 1 → 2 → 3
	 * (B) → 4, so it returns 4. Returns 0 when no store matches.
	 */
	private int buscarPosicaoInicial()
	{
		int     posicao    = -1;
		boolean encontrado = false;

		outerloop:
		for (ShopSection secao : secoes)
		{
			posicao++;

			for (Store loja : secao.lojas)
			{
				posicao++;

				if (loja.equals(lojaInicial))
				{
					// Keeps the instance from the loaded sections rather than the argument copy,
					// which only matched through equals.
					lojaInicial = loja;
					encontrado = true;
					break outerloop;
				}
			}
		}

		return encontrado ? posicao : 0;
	}

	/**
	 * Both the name and busca are lower-cased in the default locale, so "bar" keeps a store named
	 * "Sorveteria Barra". A null busca skips filtering.
	 */
	private    ArrayList<Store> filtrar(boolean alimentacao, String area, String busca)
	{
		ArrayList<Store> lojas = buscarLojas(alimentacao, area);

		if (busca != null)
		{
			ArrayList<Store> lojasFiltradas = new ArrayList<>();

			for (Store loja : lojas)
			{
				if (loja.name.toLowerCase(Locale.getDefault()).contains(busca.toLowerCase(Locale.getDefault())))
				{
					lojasFiltradas.add(loja);
				}
			}

			// The matches are copied back into the list from buscarLojas, so that same list
			// instance is returned.
			lojas.clear();
			lojas.addAll(lojasFiltradas);
		}

		return lojas;
	}

	/**
	 * Compares ordenacao with two integer resources. The alphabetical value groups by initial and
	 * the floor value groups by floor. Any other value falls through to grouping by category.
	 */
	private ArrayList<ShopSection> ordenarLojas(ArrayList<Store> lojas, int ordenacao)
	{
		ArrayList<ShopSection> secoes;

		if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica))
		{
			secoes = ShopSection.agruparPorInicial(lojas);
		}
		else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso))
		{
			HashMap<Floor, ArrayList<Store>> secoesPorPiso = new HashMap<>();
			ArrayList<Store> lojasOrdenadas = new ArrayList<>(lojas);
			// Stores are sorted before bucketing and appended in that order, so each floor's list
			// keeps the ComparadorLojaPorPiso order.
			Collections.sort(lojasOrdenadas, new ComparadorLojaPorPiso());

			for (Store loja : lojasOrdenadas)
			{
				// A store with several floors is added to each of their sections, so it can appear
				// in the list more than once.
				for (Floor piso : loja.floors)
				{
					if (!secoesPorPiso.containsKey(piso))
					{
						secoesPorPiso.put(piso, new ArrayList<Store>());
					}

					secoesPorPiso.get(piso).add(loja);
				}
			}

			Iterator<Map.Entry<Floor, ArrayList<Store>>> iterator = secoesPorPiso.entrySet().iterator();
			ArrayList<Floor> pisos = new ArrayList<>();

			while (iterator.hasNext())
			{
				pisos.add(iterator.next().getKey());
			}

			// HashMap iteration order is unspecified, so the floor keys are sorted with
			// ComparadorPiso to fix the order of the sections.
			Collections.sort(pisos, new ComparadorPiso());
			secoes = new ArrayList<>();

			for (Floor piso : pisos)
			{
				String secao = piso.nome;
				ArrayList<Store> lojasDaSecao = secoesPorPiso.get(piso);
				ShopSection shopSection = new ShopSection();
				shopSection.titulo = secao;
				shopSection.lojas = lojasDaSecao;
				secoes.add(shopSection);
			}
		}
		else
		{
			secoes = new ArrayList<>();
			ArrayList<Store> lojasOrdenadas = new ArrayList<>(lojas);
			// A new section starts whenever a store's category differs from the previous one. This
			// sort must therefore place equal categories next to each other, or one category would
			// yield several sections.
			Collections.sort(lojasOrdenadas, new ComparadorSecaoLoja());
			ShopSection secaoAtual = null;

			for (Store loja : lojasOrdenadas)
			{
				if (secaoAtual == null || !secaoAtual.titulo.equals(loja.categoria))
				{
					String secao = loja.categoria;
					secaoAtual = new ShopSection(secao);
					secoes.add(secaoAtual);
				}

				secaoAtual.lojas.add(loja);
			}
		}

		return secoes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		Log.e("devlog", "onCreate" );
		// Without arguments nothing is loaded and no adapter is set.
		if (args != null)
		{
			boolean alimentacao = args.getBoolean("alimentacao");
			String  area        = args.getString("area");
			int     ordenacao   = args.getInt("ordenacao");
			String  busca       = args.getString("busca");
			secoes = ordenarLojas(filtrar(alimentacao, area, busca), ordenacao);
			adapter = getLojasAdapter(getActivity(), secoes);
			lojaInicial = args.getParcelable("loja");

			// With no store in the arguments, the first store of the first section becomes the
			// initial one and the list starts at row 0.
			if (lojaInicial != null)
			{
				posicaoInicial = buscarPosicaoInicial();
			}
			else
			{
				if (!secoes.isEmpty())
				{
					lojaInicial = secoes.get(0).lojas.get(0);
				}

				posicaoInicial = 0;
			}

			primeiraVezResume = true;

			listar();
		}
	}

	public LojasAdapter getLojasAdapter(Context context, ArrayList<ShopSection> listaLojas){
		return new LojasAdapter(context, listaLojas);
	}

	/**
	 * Runs a distinct query where is_alimentacao is "1" or "0" and area equals the given value.
	 * Each row is turned into a Store by LojasDao.criarLoja, and the cursor is closed once all
	 * rows are read.
	 */
	public ArrayList<Store> buscarLojas(boolean alimentacao, String area)
	{
		ArrayList<Store> lojas = null;

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
		SQLiteDatabase database       = databaseHelper.getWritableDatabase();
		Cursor cursor = null;

		try
		{
			cursor = database.query(true, "lojas", LojasSchema.COLUNAS, "is_alimentacao=? AND area=?", new String[] {Integer.valueOf(alimentacao ? 1 : 0).toString(), area}, null, null, null, null);
		}
		catch (SQLException exception) {}

		lojas = new ArrayList<Store>();

		if (cursor.moveToFirst())
		{
			do
			{
				lojas.add(LojaDao.fromCursor(cursor));
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		return lojas;
	}

	public void listar()
	{
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			// The host must implement LojaSelectedListener; otherwise the cast fails and a
			// ClassCastException is thrown with a clearer message.
			mListener = (LojaSelectedListener) context;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(context.toString() + " deve implementar OnLojaSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lista_lojas_frag, container, false);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// The clicked row's item from the adapter is cast to Store before it is passed to the
		// listener.
		Store loja = (Store) adapter.getItem(position);
		mListener.selecionarLoja(loja);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Single-choice mode is set on every resume, but the initial selection is applied only on
		// the first one.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (primeiraVezResume)
		{
			primeiraVezResume = false;
			setSelection(posicaoInicial);
		}
	}
}
