package ui;

import android.os.Bundle;

import t0.a_2;

import o2.m_2;

public abstract class BaseBindingActivity extends f.i_2 {
    public a_2 binding;

    public abstract a_2 createBinding();

    public final a_2 getBinding() {
        a_2 current = this.binding;
        if (current != null) {
            return current;
        } else {
            m_2.h("binding");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = this.createBinding();
        this.setContentView(this.getBinding().a());
    }
}
