/*
 * The mall's floor plan on a Google map. The floors come from GET /pisos/google_maps.json: a
 * spinner picks the floor, whose stores and points of interest become markers (marcadores); the
 * points of interest are shown by type as chosen in ListarFiltrosDaPlantaActivity. Opened for a
 * store ("loja"), it starts on that store's floor. Tapping a store's info window opens the store.
 * The my-location button moves the camera to the user unless the position lies outside the
 * mall's bounds (mapBounds).
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.CatalogRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.PlantaCallbackListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import model.FilterOption;
import model.Floor;
import model.PointOfInterest;
import model.Store;

import util.CookieHelper;

import java.util.ArrayList;

public class PlantaActivity extends BaseActivity implements ConnectionListener {
    /** Request code of the location permission and of the filter screen. */
    public static final int REQUEST_CODE = 3001;

    /**
     * Holds the floors request while it runs; both callbacks set it to null, so onDestroy cancels
     * only a request that is still pending.
     */
    public CatalogRequest conexao;
    public ArrayList<Floor> pisos = new ArrayList<Floor>();
    /**
     * The floor on screen; null until the first answer, which desenharMarcadores and
     * onActivityResult both check.
     */
    public Floor pisoAtual;
    /**
     * One entry per point-of-interest type, all selected at start; the filter screen's result
     * replaces the whole list.
     */
    public ArrayList<FilterOption> filtros = new ArrayList<FilterOption>();
    /** Markers of the current floor: its stores (tag = Store) and the filtered points of interest. */
    public ArrayList<MarkerOptions> marcadores = new ArrayList<MarkerOptions>();
    /**
     * Null when no floor has any point; the camera is then not fitted and my-location is not
     * restricted.
     */
    public LatLngBounds mapBounds;
    /**
     * Null until configurarMapa runs.
     */
    public GoogleMap googleMap;
    /** The store the screen was opened for, or null. */
    public Store loja;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planta);
        loja = getIntent().getParcelableExtra("loja");
        for (int tipo : PointOfInterest.tipos()) {
            filtros.add(new FilterOption(tipo, true));
        }
        SupportMapFragment mapa = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.planta_mapa, mapa).commit();
        // The map and the floors request finish in either order; desenharMarcadores is called from
        // both mostrarPiso and configurarMapa, and it draws only once both are present.
        mapa.getMapAsync(new PlantaCallbackListener(this));
        conexao = new CatalogRequest(this, CookieHelper.getCookie(this), 3);
        conexao.start();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        conexao = null;
        pisos = (ArrayList<Floor>) request.getResult();
        LatLngBounds.Builder limites = LatLngBounds.builder();
        boolean temPonto = false;
        int inicial = 0;
        for (int i = 0; i < pisos.size(); i++) {
            for (Store s : pisos.get(i).stores) {
                // A store at (0,0) counts as unplaced and stays out of the bounds, while every
                // point of interest is included.
                if (s.latitude != 0 || s.longitude != 0) {
                    limites.include(new LatLng(s.latitude, s.longitude));
                    temPonto = true;
                }
                // Keeps the last floor holding a store with loja's id; it stays 0 when no floor
                // does.
                if (loja != null && s.id == loja.id) {
                    inicial = i;
                }
            }
            for (PointOfInterest poi : pisos.get(i).pointsOfInterest) {
                limites.include(new LatLng(poi.latitude, poi.longitude));
                temPonto = true;
            }
        }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
        // hence the temPonto guard.
        mapBounds = temPonto ? limites.build() : null;

        ArrayList<String> nomes = new ArrayList<String>();
        for (Floor piso : pisos) {
            nomes.add(piso.nome);
        }
        Spinner spinner = (Spinner) findViewById(R.id.planta_pisos);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, nomes));
        // Set before the listener is attached; if the spinner still reports the selection after
        // layout, mostrarPiso only rebuilds the same floor a second time.
        spinner.setSelection(inicial);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mostrarPiso(pisos.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no floors the spinner is empty and pisoAtual stays null, so nothing is drawn.
        if (!pisos.isEmpty()) {
            mostrarPiso(pisos.get(inicial));
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        conexao = null;
        Snackbar.make(findViewById(R.id.planta_layout), request.error.getMessageOrEmpty(), Snackbar.LENGTH_LONG).show();
    }

    /** Rebuilds the markers of a floor and shows them when the map is ready. */
    public void mostrarPiso(Floor piso) {
        pisoAtual = piso;
        // The order is load-bearing: stores come first, in the floor's own order, then the points
        // of interest, because desenharMarcadores tells a store from a point only by its index.
        marcadores = new ArrayList<MarkerOptions>();
        for (Store s : piso.stores) {
            marcadores.add(new MarkerOptions().position(new LatLng(s.latitude, s.longitude)).title(s.name).snippet(s.luc));
        }
        for (PointOfInterest poi : piso.pointsOfInterest) {
            // A point gets one marker for each selected filter of its type, so a list holding the
            // same type twice would draw it twice.
            for (FilterOption filtro : filtros) {
                if (filtro.type == poi.type && filtro.selected) {
                    marcadores.add(new MarkerOptions().position(new LatLng(poi.latitude, poi.longitude))
                            .title(getString(PointOfInterest.rotuloTipo(poi.type))));
                }
            }
        }
        desenharMarcadores();
    }

    public void desenharMarcadores() {
        // The map arrives through getMapAsync and the floors through the request, and either may
        // still be missing.
        if (googleMap == null || pisoAtual == null) {
            return;
        }
        // Removes the previous floor's markers before drawing this one's.
        googleMap.clear();
        for (int i = 0; i < marcadores.size(); i++) {
            MarkerOptions opcoes = marcadores.get(i);
            // Example: a floor with 3 stores and 2 shown points gives 5 options; indices 0 to 2
            // are stores and get their Store as tag, while 3 and 4 get the azure icon.
            if (i >= pisoAtual.stores.size()) {
                opcoes.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            }
            Marker marker = googleMap.addMarker(opcoes);
            // Only store markers carry a tag, so the info-window listener ignores taps on points
            // of interest.
            if (marker != null && i < pisoAtual.stores.size()) {
                marker.setTag(pisoAtual.stores.get(i));
                // For the store the screen was opened with, this opens its info window and zooms
                // to 19, which overrides the bounds fit from configurarMapa.
                if (loja != null && pisoAtual.stores.get(i).id == loja.id) {
                    marker.showInfoWindow();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(opcoes.getPosition(), 19));
                }
            }
        }
    }

    /** Called by PlantaCallbackListener once the map exists. */
    @SuppressLint("MissingPermission")
    public void configurarMapa(GoogleMap map) {
        googleMap = map;
        if (mapBounds != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 0));
        }
        googleMap.setOnInfoWindowClickListener(marker -> {
            if (marker.getTag() instanceof Store) {
                Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass());
                i.putExtra("loja", (Store) marker.getTag());
                i.putExtra("veioDaPlanta", true);
                startActivity(i);
            }
        });
        // Without the permission the request is made, and a grant comes back through
        // onRequestPermissionsResult, which runs this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(() -> {
                buscarMinhaPosicao();
                return true;
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        }
        desenharMarcadores();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            // Rerunning it enables my-location, fits the camera again and redraws the markers.
            configurarMapa(googleMap);
        }
    }

    @SuppressLint("MissingPermission")
    public void buscarMinhaPosicao() {
        // getLastLocation can succeed with null when no fix is cached; moverParaPosicao handles
        // that case.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, this::moverParaPosicao);
    }

    /**
     * The my-location handling of app.bridge.CallbackRouter: no fix shows "searching", a position
     * outside mapBounds (edges included) shows the out-of-plan message, any other moves the camera.
     */
    public void moverParaPosicao(Location location) {
        if (location == null) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.buscando_posicao, Snackbar.LENGTH_SHORT).show();
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Example: with bounds from latitude -2.6 to -2.5, a fix at -2.4 lies above
        // northeast.latitude and shows the message; a position exactly on an edge still moves the
        // camera.
        if (mapBounds != null && (latitude < mapBounds.southwest.latitude
                || latitude > mapBounds.northeast.latitude
                || longitude < mapBounds.southwest.longitude
                || longitude > mapBounds.northeast.longitude)) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.erro_fora_da_planta, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // newLatLng keeps the current zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_filtrar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_filtrar) {
            Intent i = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.router.resolve(ListarFiltrosDaPlantaActivity.class).getClass());
            // The filter screen gets the current choices, and its answer is read back under
            // "filtros_selecionados" in onActivityResult.
            i.putParcelableArrayListExtra("filtrar", filtros);
            startActivityForResult(i, REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            filtros = data.getParcelableArrayListExtra("filtros_selecionados");
            // Before the floors arrive pisoAtual is null; the new filters then apply when
            // mostrarPiso first runs.
            if (pisoAtual != null) {
                mostrarPiso(pisoAtual);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_planta));
    }

    @Override
    public void onDestroy() {
        // Only a request still running is cancelled, since both callbacks already set conexao to
        // null.
        if (conexao != null) {
            conexao.cancel();
            conexao = null;
        }
        super.onDestroy();
    }
}
