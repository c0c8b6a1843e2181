package br.com.ralratro.mobitsplaza;

import android.content.Context;

import androidx.fragment.app.ListFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsTracker;

/** Base of the app's list fragments: analytics and going home. */
public class RalratroPlazaListFragment extends ListFragment {

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return RalratroPlazaFragment.analyticsFor(requireContext());
    }

    /** Analytics parameter values are cut to 100 characters. */
    public String truncarFirebase(String value) {
        return AnalyticsTracker.sanitize(value);
    }

    public void irParaInicio(Context context) {
        RalratroPlazaFragment.goHome(context);
    }
}
