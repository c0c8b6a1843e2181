/*
 * Hands the map of PlantaActivity to it once the map is ready.
 */
package app.login;

import br.com.ralratro.mobitsplaza.PlantaActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class PlantaCallbackListener implements OnMapReadyCallback {
    public final PlantaActivity activity;

    public PlantaCallbackListener(PlantaActivity plantaActivity) {
        this.activity = plantaActivity;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        activity.configurarMapa(googleMap);
    }
}
