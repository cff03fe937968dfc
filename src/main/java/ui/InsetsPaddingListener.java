package ui;

import P.l0_2;
import P.o_2;

import android.view.View;

import com.zalbenor.android.activity.MainActivity;

import o2.m_2;

public final class InsetsPaddingListener implements o_2
{
	public final int paddingLeft;
    public final int paddingTop;

	public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingListener(int startPadding, int topPadding, int endPadding, int bottomPadding)
	{
		paddingLeft = startPadding;
		paddingTop = topPadding;
		paddingRight = endPadding;
		paddingBottom = bottomPadding;
	}
    @Override public l0_2 d(View view, l0_2 windowInsets) {
        int defaultValue = MainActivity.DEFAULT_VALUE;
        m_2.e(view, "view");

        l0_2 current = windowInsets;

        G.c_2 systemInsets = current.a.f(135);
        m_2.d(systemInsets, "getInsets(...)");

        int startPadding = this.paddingLeft + systemInsets.a;
        int topPadding = this.paddingTop + systemInsets.b;
        int endPadding = this.paddingRight + systemInsets.c;
        int bottomPadding = this.paddingBottom + systemInsets.d;

        view.setPadding(startPadding, topPadding, endPadding, bottomPadding);
		return windowInsets;
	}
}
