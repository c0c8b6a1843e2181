package parking.ui;

import android.content.DialogInterface;

/**
 * "Yes" of the delete-card question: the parking screen deletes its saved card.
 */
public final class DeleteCardConfirmListener implements DialogInterface.OnClickListener {
    public final ParkingFragment fragment;

    public DeleteCardConfirmListener(ParkingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.refreshContent();
    }
}
