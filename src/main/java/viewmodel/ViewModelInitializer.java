package viewmodel;

import reflection.KotlinClassRef;

public final class ViewModelInitializer {
    public final KotlinClassRef clazz;

    /**
     * Only the class is kept; the factory compares it with equals against the requested class.
     */
    public ViewModelInitializer(KotlinClassRef clazz) {
        this.clazz = clazz;
    }
}
