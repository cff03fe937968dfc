/*
 * One class serving several unrelated roles, chosen by the kind each constructor sets, with six
 * untyped slots whose meaning depends on that kind. Kinds 0 to 3 hold the views of four layouts,
 * and getRoot picks which slot is the root. Kind 4 holds the parts of an HTTP request that
 * newBuilder and toString read back, and kind 5 holds a TaskRunner and a default HTTP/2 listener.
 * The int constructor fills the slots with drawable id arrays for getTintList, except kind 7,
 * which leaves them null. build and addMetadata read the slots as event fields, which no
 * constructor here fills, so those must be assigned through the public slots first.
 */
package app.ui.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.zalbenor.android.widget.DrawableEditText;
import com.zalbenor.android.widget.ErrorEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import kotlin.collections.CollectionsKt;
import androidx.core.graphics.ColorUtils;
import okhttp3.internal.concurrent.TaskRunner;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.Request;
import androidx.appcompat.content.res.AppCompatResources;
import com.zalbenor.android.R;
import androidx.appcompat.widget.ResourceManagerInternal;
import tint.ThemeColors;
import tint.TintFilters;
import kotlin.Pair;
import androidx.viewbinding.ViewBinding;

public final class LayoutHolder implements ViewBinding {

    /**
     * Fixed at construction; the slots themselves stay public and mutable.
     */
    public final int kind;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;

    public LayoutHolder(HttpUrl url, String method, Headers headers, RequestBody body, Map tags) {
        kind = 4;
        this.first = url;
        this.second = method;
        third = headers;
        this.fourth = body;
        fifth = tags;
    }

    /**
     * Linear scan: returns false for an empty array and throws NullPointerException for a null
     * one.
     */
    public static boolean arrayContains(int[] values, int value) {
        for (int item : values) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a button tint with states listed as disabled, pressed, focused, then empty. A
     * ColorStateList uses the first spec that matches, so the empty set must stay last as the
     * fallback. Pressed and focused both get the theme highlight composited over baseColor.
     */
    public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlight = ThemeColors.getThemeAttrColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        colors[1] = ColorUtils.compositeColors(highlight, baseColor);
        colors[2] = ColorUtils.compositeColors(highlight, baseColor);
        colors[3] = baseColor;
        int[][] states = {ThemeColors.DISABLED_STATE_SET, ThemeColors.PRESSED_STATE_SET, ThemeColors.FOCUSED_STATE_SET, ThemeColors.EMPTY_STATE_SET};
        return new ColorStateList(states, colors);
    }

    /**
     * Builds a three-layer rating bar drawable sizeRes pixels square, with background and progress
     * from the first drawable and secondary progress from the second. Each source is reused when
     * it is already a BitmapDrawable of exactly that size. Otherwise it is drawn into a new
     * ARGB_8888 bitmap of that size.
     */
    public static LayerDrawable getRatingBarDrawable(ResourceManagerInternal cache, Context context, int sizeRes) {
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        Drawable star = cache.getDrawable(context, 2131165287);
        Drawable halfStar = cache.getDrawable(context, 2131165288);
        BitmapDrawable background;
        BitmapDrawable progress;
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == size
                && star.getIntrinsicHeight() == size) {
            background = (BitmapDrawable) star;
            // A new drawable over the same bitmap, so the tile mode set on progress leaves the
            // cached drawable untouched.
            progress = new BitmapDrawable(background.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, size, size);
            star.draw(canvas);
            background = new BitmapDrawable(bitmap);
            // Two drawables share one bitmap; the tile mode set next applies to progress only.
            progress = new BitmapDrawable(bitmap);
        }
        // Repeats the bitmap horizontally across the progress layer's width.
        progress.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondary;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == size
                && halfStar.getIntrinsicHeight() == size) {
            secondary = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, size, size);
            halfStar.draw(canvas);
            secondary = new BitmapDrawable(bitmap);
        }
        // Layer order is background, secondary, progress, matching indexes 0 to 2 below. Those
        // standard android ids let a progress bar find each layer.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondary, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate first, so the filter lands on this drawable's own state and not on every drawable
        // sharing its constant state. A null mode falls back to TintFilters.DEFAULT_MODE.
        drawable.mutate().setColorFilter(TintFilters.getPorterDuffColorFilter(color, mode == null ? TintFilters.DEFAULT_MODE : mode));
    }

    @Override
    public View getRoot() {
        // Root slot per kind. Kinds 0 and 3 keep the root LinearLayout in first. Kind 1 keeps its
        // root in second, because first holds the inner content layout. Kind 2 keeps a ScrollView
        // in first.
        switch (kind) {
            case 0:
                return (LinearLayout) first;
            case 1:
                return (NestedScrollView) second;
            case 2:
                return (ScrollView) first;
            default:
                return (LinearLayout) first;
        }
    }

    /**
     * Requires sixth to already hold a HashMap. build copies from that same map, so entries added
     * here appear in the built event.
     */
    public void addMetadata(String key, String value) {
        HashMap metadata = (HashMap) sixth;
        if (metadata == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        metadata.put(key, value);
    }

    /**
     * Collects every missing required slot before failing, so one exception names them all. For
     * example, with first and fifth null the message is "Missing required properties:
     * transportName uptimeMillis". second is not checked and is cast to Integer. fourth and fifth
     * must be Long, and sixth a HashMap of String to String.
     */
    public EventInternal build() {
        String missing;
        if (first == null) {
            // Each name carries a leading space, so the pieces join into a space-separated list
            // after the colon.
            missing = " transportName";
        } else {
            missing = "";
        }
        if (third == null) {
            missing = missing.concat(" encodedPayload");
        }
        if (fourth == null) {
            missing = missing.concat(" eventMillis");
        }
        if (fifth == null) {
            missing = missing.concat(" uptimeMillis");
        }
        if (sixth == null) {
            missing = missing.concat(" autoMetadata");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        EventInternal.Builder event = EventInternal.builder().setTransportName((String) first).setCode((Integer) second)
                .setEncodedPayload((EncodedPayload) third).setEventMillis((Long) fourth).setUptimeMillis((Long) fifth);
        for (Object entry : ((HashMap) sixth).entrySet()) {
            event.addMetadata((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        }
        return event.build();
    }

    /**
     * Maps a drawable id to a tint. Fixed ids are checked first, then membership in the arrays in
     * second, fifth and sixth. Only the int constructor with a kind other than 7 fills those
     * arrays. An id that matches nothing returns null.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131165244) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (resId == 2131165290) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (resId == 2131165289) {
            // Three states, disabled, checked, then empty as the catch-all, in the order a
            // ColorStateList matches them.
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = ThemeColors.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
            // A stateful theme list supplies its own disabled and default colours. Otherwise the
            // disabled colour is derived from the plain theme attribute, and the default is that
            // attribute itself. Checked uses colorControlActivated in both branches.
            if (thumbColors != null && thumbColors.isStateful()) {
                states[0] = ThemeColors.DISABLED_STATE_SET;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED_STATE_SET;
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATE_SET;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = ThemeColors.DISABLED_STATE_SET;
                colors[0] = ThemeColors.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColors.CHECKED_STATE_SET;
                colors[1] = ThemeColors.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATE_SET;
                colors[2] = ThemeColors.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131165232) {
            return createButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorButtonNormal));
        }
        if (resId == 2131165226) {
            // Base 0 gives a transparent default, with only the highlight showing when pressed or
            // focused.
            return createButtonColorStateList(context, 0);
        }
        if (resId == 2131165231) {
            return createButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, R.attr.colorAccent));
        }
        // These two ids skip the array lookups and fall through to the spinner tint at the end.
        if (resId != 2131165285 && resId != 2131165286) {
            if (arrayContains((int[]) second, resId)) {
                return ThemeColors.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
            }
            if (arrayContains((int[]) fifth, resId)) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
            }
            if (arrayContains((int[]) sixth, resId)) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
            }
            if (resId == 2131165282) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
            }
            return null;
        }
        return AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
    }

    /**
     * Rebuilds a request builder from a kind 4 holder: url first, then method with body, then
     * tags, then headers.
     */
    public Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.url((HttpUrl) first);
        builder.method((String) second, (RequestBody) fourth);
        Map tags = (Map) fifth;
        // Copies the tags one by one so later edits on the builder leave this request's tags
        // unchanged.
        for (Object tag : tags.entrySet()) {
            builder.tag((Class) ((Map.Entry) tag).getKey(), ((Map.Entry) tag).getValue());
        }
        builder.headers((Headers) third);
        return builder;
    }

    @Override
    public String toString() {
        // Only kind 4 has a custom form, such as Request{method=GET, url=..., headers=[A:1, B:2]}.
        // Headers and tags appear only when non-empty. Other kinds use Object.toString.
        switch (this.kind) {
            case 4:
                {
                    StringBuilder builder = new StringBuilder("Request{method=");
                    builder.append((String) second);
                    builder.append(", url=");
                    builder.append((HttpUrl) this.first);
                    Headers headers = (Headers) third;
                    if (headers.size() != 0) {
                        builder.append(", headers=[");
                        Iterator iterator = headers.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            Object item = iterator.next();
                            int nextIndex = index + 1;
                            // Guards against the index wrapping past Integer.MAX_VALUE.
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            Pair header = (Pair) item;
                            String name = (String) header.getFirst();
                            String value = (String) header.getSecond();
                            // The separator goes before every header but the first.
                            if (index > 0) {
                                builder.append(", ");
                            }
                            builder.append(name);
                            builder.append(':');
                            builder.append(value);
                            index = nextIndex;
                        }
                        builder.append(']');
                    }
                    Map tags = (Map) fifth;
                    if (!tags.isEmpty()) {
                        builder.append(", tags=");
                        builder.append(tags);
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 3: first holds the root status layout, which getRoot returns through its default
     * branch.
     */
    public LayoutHolder(LinearLayout statusLayout, MaterialTextView businessNameText, MaterialTextView businessTimeText,
            MaterialTextView nameText, MaterialTextView roleText, MaterialTextView userText) {
        kind = 3;
        this.first = statusLayout;
        this.second = businessNameText;
        third = businessTimeText;
        this.fourth = nameText;
        fifth = roleText;
        this.sixth = userText;
    }

    /**
     * Kind 0: the progress bar goes in sixth, out of argument order, while title and description
     * take fourth and fifth.
     */
    public LayoutHolder(LinearLayout rootView, TextView symbolText, TextView rightSymbolText, ProgressBar rightSymbolProgress,
            TextView titleText, TextView descriptionText) {
        kind = 0;
        this.first = rootView;
        this.second = symbolText;
        third = rightSymbolText;
        this.sixth = rightSymbolProgress;
        this.fourth = titleText;
        fifth = descriptionText;
    }

    /**
     * Kind 1: the scroll view is the root but is stored in second; first holds the content layout.
     */
    public LayoutHolder(NestedScrollView scrollView, LinearLayout contentLayout, LinearLayout emptyLayout,
            RecyclerView listView, ImageButton addButton, LinearLayout ruleLayout) {
        kind = 1;
        this.second = scrollView;
        this.first = contentLayout;
        third = emptyLayout;
        this.fourth = listView;
        fifth = addButton;
        this.sixth = ruleLayout;
    }

    /**
     * Kind 7 leaves every slot null. Any other kind fills all six slots with the id arrays that
     * getTintList reads.
     */
    public LayoutHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 7:
                return;
            default:
                // Drawable resource id groups consulted when picking a tint.
                first = new int[]{2131165300, 2131165298, 2131165224};
                second = new int[]{2131165248, 2131165283, 2131165255, 2131165250, 2131165251, 2131165254, 2131165253};
                third = new int[]{2131165297, 2131165299, 2131165241, 2131165293, 2131165294, 2131165295, 2131165296};
                fourth = new int[]{2131165273, 2131165239, 2131165272};
                fifth = new int[]{2131165291, 2131165301};
                sixth = new int[]{2131165227, 2131165233, 2131165228, 2131165234};
                return;
        }
    }

    /**
     * Kind 2: the address text goes in second and the button in third, unlike the argument order.
     */
    public LayoutHolder(ScrollView scrollView, Button confirmButton, ErrorEditText errorInput, DrawableEditText inputField,
            SimpleBinding contentBinding, TextView addressText) {
        kind = 2;
        this.first = scrollView;
        third = confirmButton;
        this.fourth = errorInput;
        fifth = inputField;
        this.sixth = contentBinding;
        this.second = addressText;
    }

    /**
     * Kind 5: only first and sixth are set; the other slots stay null.
     */
    public LayoutHolder(TaskRunner taskRunner) {
        kind = 5;
        this.first = taskRunner;
        sixth = Http2Connection.Listener.REFUSE_INCOMING_STREAMS;
    }
}
