/*
 * Builds a fixed list of four social networks from string and drawable resources and passes it to
 * a ListarMidiasSociaisFragment as a Parcelable list under "midias_sociais". When the fragment
 * reports a choice, the network is identified by its title and opened through the inherited
 * messageHelper.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

import util.ContactIntents;

import java.util.ArrayList;

public class ListarMidiasSociaisActivity extends BaseActivity implements ListarMidiasSociaisFragment.MidiaSelecionadaListener
{
	public ArrayList<MidiaSocial> midias;

	/**
	 * Title and icon resource id that can be carried in a Bundle. writeToParcel and the Parcel
	 * constructor must keep the same field order: string first, then int.
	 */
	public static final class MidiaSocial implements Parcelable
	{
		public String titulo;
		public int    icone;

		public MidiaSocial(String titulo, int icone)
		{
			this.titulo = titulo;
			this.icone = icone;
		}

		public static final Creator<MidiaSocial> CREATOR = new Creator<MidiaSocial>()
		{
			public MidiaSocial createFromParcel(Parcel parcel)
			{
				return new MidiaSocial(parcel);
			}

			public MidiaSocial[] newArray(int size)
			{
				return new MidiaSocial[size];
			}
		};

		@Override
		public int describeContents()
		{
			// Returns 0 because there are no file descriptors to flag.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeString(titulo);
			parcel.writeInt(icone);
		}

		public MidiaSocial(Parcel parcel)
		{
			titulo = parcel.readString();
			icone = parcel.readInt();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_midias_sociais);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The list is rebuilt on every onCreate, and the order of adds sets the display order.
		midias = new ArrayList<>();
		int pinterest = R.drawable.ico_pinterest;
		midias.add(new MidiaSocial(getString(R.string.social_facebook), R.drawable.ico_facebook));
		midias.add(new MidiaSocial(getString(R.string.social_twitter), R.drawable.ico_twitter));
		midias.add(new MidiaSocial(getString(R.string.social_instagram), R.drawable.ico_instagram));
		midias.add(new MidiaSocial(getString(R.string.social_pinterest), pinterest));

		ArrayList<MidiaSocial> midiasSociais = midias;
		Fragment   frag             = new ListarMidiasSociaisFragment();
		Bundle     args             = new Bundle();
		args.putParcelableArrayList("midias_sociais", midiasSociais);
		frag.setArguments(args);

		FragmentManager         fragManager      = getSupportFragmentManager();
		FragmentTransaction fragTransaction  = fragManager.beginTransaction();
		fragTransaction.replace(R.id.midias_sociais_lista_frag, frag);
		fragTransaction.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsTracker.registrarTela(this, getApplication().getString(R.string.ga_social));
	}

	@Override
	public void selecionarMidia(MidiaSocial midia)
	{
		// Compares the title with the same string resources used to build the list, ignoring case.
		// A title matching none of them does nothing, and if two resources had equal text the
		// first branch would win.
		if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_facebook)))
		{
			this.messageHelper.abrirFacebook();
		}
		else if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_twitter)))
		{
			this.messageHelper.abrirTwitter();
		}
		else if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_instagram)))
		{
			this.messageHelper.abrirInstagram();
		}
		else if (midia.titulo.equalsIgnoreCase(getResources().getString(R.string.social_pinterest)))
		{
			ContactIntents contactIntents = this.messageHelper;
			// Pinterest opens the URL in R.string.pinterest_url through abrirUrl, read from the
			// helper's own contexto resources.
			contactIntents.abrirUrl(contactIntents.contexto.getResources().getString(R.string.pinterest_url));
		}
	}
}
