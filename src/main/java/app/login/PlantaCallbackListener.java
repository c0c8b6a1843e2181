/*
 * Keeps the PlantaActivity it was built with in a final field and declares no methods beyond its
 * constructor.
 */
package app.login;

import br.com.ralratro.mobitsplaza.PlantaActivity;

public final class PlantaCallbackListener implements d9.a_2.c_2 {
    public final PlantaActivity activity;

    public PlantaCallbackListener(PlantaActivity plantaActivity) {
        this.activity = plantaActivity;
    }
}
