/*
 * Stand-in for the Be Sistemas promotion integration, a partner program the promotion screen
 * hands the current promotion to. It only records each launch with the promotion it was given.
 */
package integration;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import model.Promo;

public class BePromosIntegrator {
    /** Promotions launched, in order. */
    public static final List<Promo> launched = new ArrayList<>();

    public final Activity activity;
    public Promo promo;

    public BePromosIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        launched.add(promo);
    }
}
