/*
 * Holds the KClass that InitializerViewModelFactory compares against requested classes.
 */
package viewmodel;

import kotlin.reflect.KClass;

public final class ViewModelInitializer {
    public final KClass clazz;

    public ViewModelInitializer(KClass clazz) {
        this.clazz = clazz;
    }
}
