/*
 * Keeps the authorize button's enabled state equal to the checkbox's checked state, read after
 * each click has already toggled the box.
 */
package app.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public final class TermCheckListener implements View.OnClickListener {
    
    public final Button button;
    public final CheckBox checkBox;

    public TermCheckListener(final Button button, final CheckBox checkBox) {
        this.button = button;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        button.setEnabled(checkBox.isChecked());
    }
    
}
