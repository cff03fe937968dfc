/*
 * Gives CreationExtras that start with another extras object's entries and read values back by
 * key.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class MutableCreationExtras extends CreationExtras {
    /**
     * The int argument is ignored; extras start from the entries of CreationExtras.Empty.INSTANCE.
     */
    public MutableCreationExtras(int i) {
        this(CreationExtras.Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        this.getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(CreationExtras.Key<T> key) {
        // Unchecked cast: the key's type parameter decides T, so a mismatched stored value fails
        // only where the caller uses it.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
