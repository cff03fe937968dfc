/*
 * Creates view models only for classes that have a registered ViewModelInitializer. The KClass
 * overload converts to a Java class and delegates to the Class-and-extras create. That method
 * scans the initializers in order for an equal KClass, so the first match permits creation. When
 * nothing matches, it throws IllegalArgumentException naming the class, and the extras-free create
 * always throws.
 */
package viewmodel;

import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;

import java.util.Arrays;

import kotlin.reflect.KClass;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Searched in array order by create, so when two entries share a class only the first is ever
     * reached.
     */
    public final ViewModelInitializer[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer... initializers) {
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final ViewModel create(Class cls) {
        throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
    }

    public final ViewModel create(KClass modelClass, CreationExtras extras) {
        return create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final ViewModel create(Class cls, CreationExtras extras) {
        KClass modelClass = JvmClassMappingKt.getKotlinClass(cls);
        // The scan runs over a copy, so changes made to the stored array while scanning do not
        // affect this lookup.
        ViewModelInitializer[] initializersCopy = Arrays.copyOf(this.initializers, this.initializers.length);
        int length = initializersCopy.length;
        int index = 0;
        SavedStateHandlesVM viewModel;
        ViewModelInitializer viewModelInitializer;
        // The loop exits with viewModelInitializer set to the first match, or with it null after
        // every entry is checked. An empty array yields null at once.
        while (true) {
            viewModel = null;
            if (index >= length) {
                viewModelInitializer = null;
                break;
            }
            viewModelInitializer = initializersCopy[index];
            if (viewModelInitializer.clazz.equals(modelClass)) {
                break;
            }
            index++;
        }
        // A matching initializer only gates creation; the held view model is built directly.
        if (viewModelInitializer != null) {
            viewModel = new SavedStateHandlesVM();
        }
        // Example: with initializers registered only for A, a request for B finds no match, so
        // viewModel stays null and the message carries B's qualified name.
        if (viewModel == null) {
            String message = "No initializer set for given class " + modelClass.getQualifiedName();
            throw new IllegalArgumentException(message.toString());
        }
        return viewModel;
    }
}
