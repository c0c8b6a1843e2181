package prompts;

import androidx.fragment.app.DialogFragment;

/**
 * A prompt dialog whose cancel button only closes it.
 */
public class PromptDialogFragment extends DialogFragment {
    public void cancelClick() {
        dismiss();
    }
}
