// Stand-in for androidx.viewbinding:viewbinding, which no registry serves: the members this app calls.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
    View getRoot();
}
