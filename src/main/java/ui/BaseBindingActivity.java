/*
 * Activity base that builds its view binding in onCreate from the subclass's createBinding and
 * uses the binding's root as the content view. getBinding throws if called before onCreate has
 * assigned the field, so subclasses must not touch the binding in field initialisers or before
 * super.onCreate.
 */
package ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseBindingActivity extends AppCompatActivity {
    public ViewBinding binding;

    public abstract ViewBinding createBinding();

    public final ViewBinding getBinding() {
        ViewBinding current = this.binding;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = this.createBinding();
        this.setContentView(this.getBinding().getRoot());
    }
}
