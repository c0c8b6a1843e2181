package loading;

import android.widget.ProgressBar;

/** A list cell holder with a loading indicator that HiddenViewCallback hides. */
public class LoadingHolder {
    public ProgressBar progress;
}
