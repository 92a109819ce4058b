package unnamed;

import android.os.Bundle;

/** A screen that opens a destination once the connection is known to be there. */
public interface ViewHost {
    void onNavigate(NavigationListener.Destination destination, Bundle options);
}
