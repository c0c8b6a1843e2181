/*
 * Click handler that only closes the IntervencaoOnyoActivity it was built with. It holds that
 * activity reference for as long as the listener lives.
 */
package app.login;

import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;

public final class FinishClickListener implements View.OnClickListener {
    
    public final IntervencaoOnyoActivity activity;

    public FinishClickListener(IntervencaoOnyoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
    
}
