/*
 * Opens the birth-date picker (DatePickerFragment) over the form whose activity hosts it; the
 * activity supplies the limits and receives the date picked.
 */
package app.login;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.DatePickerFragment;

public final class BirthDateClickListener implements View.OnClickListener {

    public final FragmentActivity activity;

    public BirthDateClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new DatePickerFragment().show(activity.getSupportFragmentManager(), "DatePickerFragment");
    }
}
