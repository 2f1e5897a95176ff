package c.b.a.b.k;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.view.ViewCompat;

import com.google.android.material.R.styleable;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.ripple.RippleUtils;

/** Helper class to process the button's attributes and build its background. */
class c_2 {

  /**
   * True on API 21 and above. It selects the layered ripple background; otherwise the pre-Lollipop
   * layers and the canvas-drawn stroke are used.
   */
  private static final boolean w = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  private final a_2 a;
  private final Paint l = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect m = new Rect();
  private final RectF n = new RectF();
  // Insets: left, right, top, bottom.
  private int b_4;
  private int c_4;
  private int d;
  private int e;
  // Corner radius and stroke width.
  private int f_2;
  private int g;
  // Background tint mode, background tint, stroke color and ripple color.
  private PorterDuff.Mode h;
  private ColorStateList i_3;
  private ColorStateList j;
  private ColorStateList k;

  // Prior to Lollipop, we compose drawable layers to style the button.
  private Drawable p;
  private Drawable r;
  private GradientDrawable o;
  private GradientDrawable q;

  // Used on Lollipop and above: ripple mask, stroke layer and fill layer.
  private GradientDrawable u;
  private GradientDrawable t;
  private GradientDrawable s_2;

  private boolean v = false;

  public c_2(a_2 button) {
    this.a = button;
  }

  /**
   * InsetDrawable takes left, top, right, bottom, hence the order b_4, d, c_4, e.
   */
  private InsetDrawable a(Drawable drawable) {
    return new InsetDrawable(drawable, b_4, d, c_4, e);
  }

  /** Builds the fill and ripple layers used before Lollipop. */
  private Drawable i() {
    // First the filled in background
    o = new GradientDrawable();
    // Every layer gets the same radius plus 1e-5, so the layers stay matched and a radius of 0
    // never reaches GradientDrawable as exactly zero.
    o.setCornerRadius(f_2 + 1e-5F);
    o.setColor(Color.WHITE);
    // The base is white, so the tint list alone decides the visible fill color.
    p = DrawableCompat.wrap(o);
    DrawableCompat.setTintList(p, i_3);
    if (h != null) {
      DrawableCompat.setTintMode(p, h);
    }

    // Now the ripple overlay
    q = new GradientDrawable();
    q.setCornerRadius(f_2 + 1e-5F);
    q.setColor(Color.WHITE);
    r = DrawableCompat.wrap(q);
    DrawableCompat.setTintList(r, k);

    // The ripple overlay sits above the fill.
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {p, r});
    return a(layerDrawable); // This draws it all, respecting inset
  }

  /** Builds the Drawables for Lollipop and above. */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable j() {
    s_2 = new GradientDrawable();
    s_2.setCornerRadius(f_2 + 1e-5F);
    s_2.setColor(Color.WHITE);
    // This must follow creating s_2, since n() skips the tint while s_2 is null.
    n();

    t = new GradientDrawable();
    t.setCornerRadius(f_2 + 1e-5F);
    t.setColor(Color.TRANSPARENT);
    // The transparent body lets only the stroke of width g show over the fill.
    t.setStroke(g, j);

    // Order matters: k() reads index 0 as the fill and l() reads index 1 as the stroke.
    LayerDrawable layerDrawable =
        new LayerDrawable(new Drawable[] {s_2, t});
    InsetDrawable insetDrawable = a(layerDrawable);

    u = new GradientDrawable();
    u.setCornerRadius(f_2 + 1e-5F);
    u.setColor(Color.WHITE);
    return new b_2(
        RippleUtils.convertToRippleDrawableColor(k), insetDrawable, u);
  }

  /**
   * The fill drawable contained within the InsetDrawable, LayerDrawable, and ripple composed button background on Lollipop.
   *
   * Note: While this method does null-checks the button background, it expects the underlying drawables to be what we expect it to be.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private GradientDrawable k() {
    // The background must be a RippleDrawable whose layer 0 is the inset layer list from j(); any
    // other layering throws ClassCastException.
    if (w && a.getBackground() != null) {
      RippleDrawable rippleDrawable = (RippleDrawable) a.getBackground();
      InsetDrawable insetDrawable = (InsetDrawable) rippleDrawable.getDrawable(0);
      return (GradientDrawable) ((LayerDrawable) insetDrawable.getDrawable()).getDrawable(0);
    } else {
      return null;
    }
  }

  /**
   * The stroke drawable contained within the InsetDrawable, LayerDrawable, and ripple composed button background on Lollipop.
   *
   * Note: While this method does null-checks the button background, it expects the underlying drawables to be what we expect it to be.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private GradientDrawable l() {
    if (w && a.getBackground() != null) {
      RippleDrawable rippleDrawable = (RippleDrawable) a.getBackground();
      InsetDrawable insetDrawable = (InsetDrawable) rippleDrawable.getDrawable(0);
      return (GradientDrawable) ((LayerDrawable) insetDrawable.getDrawable()).getDrawable(1);
    } else {
      return null;
    }
  }

  /**
   * Rebuilds the background on Lollipop and above; below Lollipop only invalidates, as the
   * stroke is drawn through {@link #a(Canvas)}.
   */
  private void m() {
    // On Lollipop, t is non-null only once j() has run, so nothing is rebuilt before the first
    // background exists.
    if (w && t != null) {
      a.setInternalBackground(j());
    } else if (!w) {
      // Below Lollipop the stroke is drawn by a(Canvas), so a redraw picks up the new color or
      // width.
      a.invalidate();
    }
  }

  private void n() {
    if (s_2 != null) {
      DrawableCompat.setTintList(s_2, i_3);
      if (h != null) {
        DrawableCompat.setTintMode(s_2, h);
      }
    }
  }

  int a() {
    return f_2;
  }

  // Changing background colors dynamically
  void a(int color) {
    if ((w && s_2 != null) || !w && o != null) {
      if (w) {
        s_2.setColor(color);
      } else {
        o.setColor(color);
      }
    }
  }

  /**
   * Parameters are height, then width. Example: width 200, height 48 and insets 4/4/6/6 give mask
   * bounds (4, 6, 196, 42).
   */
  void a(int height, int width) {
    // u exists only on Lollipop and above, so this does nothing earlier.
    if (u != null) {
      u.setBounds(
          b_4, d, width - c_4, height - e);
    }
  }

  // Allows setting the ripple color dynamically.
  void a(ColorStateList rippleColor) {
    // The comparison is by reference, so an equal but distinct list still counts as a change.
    if (k != rippleColor) {
      k = rippleColor;
      if (w && (a.getBackground() instanceof RippleDrawable)) {
        ((RippleDrawable) a.getBackground()).setColor(rippleColor);
      } else if (!w && (r != null)) {
        DrawableCompat.setTintList(r, rippleColor);
      }
    }
  }

  public void a(TypedArray attributes) {
    b_4 = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetLeft, 0);
    c_4 = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetRight, 0);
    d = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetTop, 0);
    e = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetBottom, 0);

    // Pixel sizes round and keep a non-zero value non-zero, while the insets above truncate.
    f_2 = attributes.getDimensionPixelSize(styleable.MaterialButton_cornerRadius, 0);
    g = attributes.getDimensionPixelSize(styleable.MaterialButton_strokeWidth, 0);

    // getInt yields -1 when the attribute is absent, and SRC_IN is passed as the fallback.
    h = ViewUtils.parseTintMode(attributes.getInt(styleable.MaterialButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
    i_3 = MaterialResources.getColorStateList(a.getContext(), attributes, styleable.MaterialButton_backgroundTint);
    j = MaterialResources.getColorStateList(a.getContext(), attributes, styleable.MaterialButton_strokeColor);
    k = MaterialResources.getColorStateList(a.getContext(), attributes, styleable.MaterialButton_rippleColor);

    l.setStyle(Paint.Style.STROKE);
    l.setStrokeWidth(g);
    // With no stroke color the paint is transparent; a color missing for the current state gives
    // 0.
    l.setColor(
        j != null ? j.getColorForState(a.getDrawableState(), 0) : Color.TRANSPARENT);

    // Padding is captured before the background is set and is passed on with each inset added. For
    // example, top padding 12 and top inset 6 give 18.
    int paddingStart = ViewCompat.getPaddingStart(a);
    int paddingTop = a.getPaddingTop();
    int paddingEnd = ViewCompat.getPaddingEnd(a);
    int paddingBottom = a.getPaddingBottom();

    a.setInternalBackground(
        w ? j() : i());
    ViewCompat.setPaddingRelative(
        a,
        paddingStart + b_4,
        paddingTop + d,
        paddingEnd + c_4,
        paddingBottom + e);
  }

  void a(Canvas canvas) {
    // Draws only with a canvas, a stroke color and a positive width. The button must already have
    // a background, since its bounds are read.
    if (canvas != null && j != null && g > 0) {
      // We need to get the stroke bounds set by the background drawable and compute it on an
      // inset basis.
      m.set(a.getBackground().getBounds());
      // The stroke is centred on its path, so the rectangle is pulled in by half the width.
      // Example: bounds (0, 0, 200, 48), width 2 and insets 4/4/6/6 give (5, 7, 195, 41).
      n.set(
          m.left + g / 2f + b_4,
          m.top + g / 2f + d,
          m.right - g / 2f - c_4,
          m.bottom - g / 2f - e);
      // A radius of 8 with width 2 gives 7, keeping the stroke's outer edge on the corner.
      float correctedRadius = f_2 - g / 2f;
      canvas.drawRoundRect(n, correctedRadius, correctedRadius, l);
    }
  }

  void a(PorterDuff.Mode tintMode) {
    if (h != tintMode) {
      h = tintMode;
      if (w) {
        n();
      } else {
        // A null mode is stored but not applied to p.
        if (p != null && h != null) {
          DrawableCompat.setTintMode(p, h);
        }
      }
    }
  }

  ColorStateList b() {
    return k;
  }

  /**
   * Updates the corner radius of the underlying layers and, on Lollipop and above, the ripple.
   */
  void b(int cornerRadius) {
    if (f_2 != cornerRadius) {
      f_2 = cornerRadius;
      if (w && s_2 != null && t != null && u != null) {
        // On API 21 the layers inside the current background are updated as well.
        if (Build.VERSION.SDK_INT == 21) {
          GradientDrawable fillLayer = k();
          float updatedRadius = cornerRadius + 1e-5F;
          fillLayer.setCornerRadius(updatedRadius);
          l().setCornerRadius(updatedRadius);
        }
        s_2.setCornerRadius(cornerRadius + 1e-5F);
        t.setCornerRadius(cornerRadius + 1e-5F);
        u.setCornerRadius(cornerRadius + 1e-5F);
      } else if (!w) {
        // Below Lollipop, o and q from i() must exist; otherwise only f_2 changes.
        if (o != null && q != null) {
          o.setCornerRadius(cornerRadius + 1e-5F);
          q.setCornerRadius(cornerRadius + 1e-5F);
          a.invalidate();
        }
      }
    }
  }

  void b(ColorStateList strokeColor) {
    if (j != strokeColor) {
      j = strokeColor;
      // The paint is updated before m(), so the next a(Canvas) draws the new color.
      l.setColor(
          strokeColor != null ? strokeColor.getColorForState(a.getDrawableState(), 0) : Color.TRANSPARENT);
      m();
    }
  }

  ColorStateList c() {
    return j;
  }

  void c(int strokeWidth) {
    if (g != strokeWidth) {
      g = strokeWidth;
      l.setStrokeWidth(strokeWidth);
      m();
    }
  }

  void c(ColorStateList backgroundTint) {
    if (i_3 != backgroundTint) {
      i_3 = backgroundTint;
      if (w) {
        n();
      } else {
        if (p != null) {
          DrawableCompat.setTintList(p, i_3);
        }
      }
    }
  }

  int d() {
    return g;
  }

  ColorStateList e() {
    return i_3;
  }

  PorterDuff.Mode f() {
    return h;
  }

  boolean g() {
    return v;
  }

  /**
   * This records that the tint was handed to the button; g() reports it afterwards.
   */
  void h() {
    v = true;
    a.setSupportBackgroundTintList(i_3);
    a.setSupportBackgroundTintMode(h);
  }
}
