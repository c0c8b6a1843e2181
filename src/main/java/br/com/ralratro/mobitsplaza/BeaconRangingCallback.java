/*
 * Reports known beacons to the server, at most once per interval for each beacon. For every ranged
 * beacon it looks for its major and minor in the "listaBeacons" string set in shared preferences,
 * and only beacons found there go further. A timestamp stored under "major#minor" in the same
 * preferences decides whether enough time has passed. If it has, the timestamp is overwritten with
 * the current time and a CampaignRequest goes out with the UUID, major, minor and an estimated
 * distance.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.SharedPreferences;

import api.request.CampaignRequest;

import beacon.Beacon;
import beacon.BeaconService;
import beacon.DistanceCalculator;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import proximity.ApiConfig;

public final class BeaconRangingCallback implements BeaconService.BeaconRangingListener
{
    /**
     * A null or empty list does nothing; the raw list is cast element by element, so it must hold
     * only Beacon objects.
     */
    @Override
    public void onBeaconsRanged(List beacons) {
        // A new ApiConfig is built for each batch, and its context serves every preference read
        // and write below.
        ApiConfig config = new ApiConfig(RalratroPlazaApplication.context);

        if (beacons != null && !beacons.isEmpty()) {
            for (final Beacon beacon : (List<Beacon>) beacons) {
                boolean catchedBefore = false;
                final Context context = config.context;

                Set<String> listaBeacons;
                // The set is reread for each beacon; a missing key yields an empty set, which
                // leaves catchedBefore false so the beacon is skipped.
                listaBeacons = context
                        .getSharedPreferences(context.getString(R.string.shared_pref_prefix), 0)
                        .getStringSet("listaBeacons", new HashSet<String>());

                // Stored entries have the form "major#minor"
                if (listaBeacons != null && !listaBeacons.isEmpty()) {
                    for (final String stringListaBeacon : listaBeacons) {
                        // For an entry "12#345" this yields [12, 345]; every part must parse as an
                        // integer and only the first two are compared, so each entry needs at
                        // least two parts.
                        final String[] splitStringListaBeacon = stringListaBeacon.split("#");
                        final int[] intListaBeacon = new int[splitStringListaBeacon.length];
                        for (int i = 0; i < splitStringListaBeacon.length; i++) {
                            intListaBeacon[i] = Integer.valueOf(splitStringListaBeacon[i]);
                        }
                        if (intListaBeacon[0] == beacon.major
                                && intListaBeacon[1] == beacon.minor) {
                            catchedBefore = true;
                            break;
                        }
                    }
                }

                if (catchedBefore) {
                    long ultimaVezPego;

                    // Reads 0 when no report has been recorded for this beacon, and 0 always
                    // triggers a send.
                    ultimaVezPego = config.context
                            .getSharedPreferences(config.context.getString(R.string.shared_pref_prefix), 0)
                            .getLong(String.valueOf(beacon.major + "#" + beacon.minor), 0);

                    // Only report a beacon again once the contingency interval has passed
                    boolean mandarParaServidor = ultimaVezPego == 0 ||
                            (System.currentTimeMillis() - ultimaVezPego) >= config.context.getResources().getInteger(R.integer.tempo_contingencia_beacon);

                    if (mandarParaServidor) {
                        final Context contextSet = config.context;

                        SharedPreferences.Editor editor = contextSet
                                .getSharedPreferences(contextSet.getString(R.string.shared_pref_prefix), 0)
                                .edit();

                        // The new timestamp is written before the request runs, so the interval
                        // restarts whatever the request's outcome.
                        long tempoAtual = System.currentTimeMillis();
                        editor.putLong(String.valueOf(beacon.major + "#" + beacon.minor), tempoAtual);
                        editor.apply();

                        // The distance is estimated from the beacon itself and sent as text along
                        // with the identifiers.
                        final Double distance = DistanceCalculator.calculateDistance(beacon);
                        new CampaignRequest(
                                config, config.context, beacon.uuid.toString(),
                                String.valueOf(beacon.major), String.valueOf(beacon.minor),
                                String.valueOf(distance)
                        ).execute();
                    }
                }
            }
        }
    }
}
