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
  private static final boolean IS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  private final MaterialButton materialButton;
  private final Paint buttonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect bounds = new Rect();
  private final RectF rectF = new RectF();
  // Insets: left, right, top, bottom.
  private int insetLeft;
  private int insetRight;
  private int insetTop;
  private int insetBottom;
  // Corner radius and stroke width.
  private int cornerRadius;
  private int strokeWidth;
  // Background tint mode, background tint, stroke color and ripple color.
  private PorterDuff.Mode backgroundTintMode;
  private ColorStateList backgroundTint;
  private ColorStateList strokeColor;
  private ColorStateList rippleColor;

  // Prior to Lollipop, we compose drawable layers to style the button.
  private Drawable tintableFillDrawable;
  private Drawable tintableRippleOverlayDrawable;
  private GradientDrawable fillDrawable;
  private GradientDrawable rippleOverlayDrawable;

  // Used on Lollipop and above: ripple mask, stroke layer and fill layer.
  private GradientDrawable maskDrawableLollipop;
  private GradientDrawable strokeDrawableLollipop;
  private GradientDrawable fillDrawableLollipop;

  private boolean backgroundOverwritten = false;

  public c_2(MaterialButton button) {
    this.materialButton = button;
  }

  /**
   * InsetDrawable takes left, top, right, bottom, hence the order insetLeft, insetTop, insetRight,
   * insetBottom.
   */
  private InsetDrawable wrapDrawableWithInset(Drawable drawable) {
    return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  /** Builds the fill and ripple layers used before Lollipop. */
  private Drawable createBackgroundCompat() {
    // First the filled in background
    fillDrawable = new GradientDrawable();
    // Every layer gets the same radius plus 1e-5, so the layers stay matched and a radius of 0
    // never reaches GradientDrawable as exactly zero.
    fillDrawable.setCornerRadius(cornerRadius + 1e-5F);
    fillDrawable.setColor(Color.WHITE);
    // The base is white, so the tint list alone decides the visible fill color.
    tintableFillDrawable = DrawableCompat.wrap(fillDrawable);
    DrawableCompat.setTintList(tintableFillDrawable, backgroundTint);
    if (backgroundTintMode != null) {
      DrawableCompat.setTintMode(tintableFillDrawable, backgroundTintMode);
    }

    // Now the ripple overlay
    rippleOverlayDrawable = new GradientDrawable();
    rippleOverlayDrawable.setCornerRadius(cornerRadius + 1e-5F);
    rippleOverlayDrawable.setColor(Color.WHITE);
    tintableRippleOverlayDrawable = DrawableCompat.wrap(rippleOverlayDrawable);
    DrawableCompat.setTintList(tintableRippleOverlayDrawable, rippleColor);

    // The ripple overlay sits above the fill.
    LayerDrawable layerDrawable =
        new LayerDrawable(new Drawable[] {tintableFillDrawable, tintableRippleOverlayDrawable});
    return wrapDrawableWithInset(layerDrawable); // This draws it all, respecting inset
  }

  /** Builds the Drawables for Lollipop and above. */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable createBackgroundLollipop() {
    fillDrawableLollipop = new GradientDrawable();
    fillDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
    fillDrawableLollipop.setColor(Color.WHITE);
    // This must follow creating fillDrawableLollipop, since updateTintAndTintModeLollipop() skips
    // the tint while it is null.
    updateTintAndTintModeLollipop();

    strokeDrawableLollipop = new GradientDrawable();
    strokeDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
    strokeDrawableLollipop.setColor(Color.TRANSPARENT);
    // The transparent body lets only the stroke of width strokeWidth show over the fill.
    strokeDrawableLollipop.setStroke(strokeWidth, strokeColor);

    // Order matters: unwrapFillDrawable() reads index 0 as the fill and unwrapStrokeDrawable()
    // reads index 1 as the stroke.
    LayerDrawable layerDrawable =
        new LayerDrawable(new Drawable[] {fillDrawableLollipop, strokeDrawableLollipop});
    InsetDrawable insetDrawable = wrapDrawableWithInset(layerDrawable);

    maskDrawableLollipop = new GradientDrawable();
    maskDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
    maskDrawableLollipop.setColor(Color.WHITE);
    return new MaterialButtonBackgroundDrawable(
        RippleUtils.convertToRippleDrawableColor(rippleColor), insetDrawable, maskDrawableLollipop);
  }

  /**
   * The fill drawable contained within the InsetDrawable, LayerDrawable, and ripple composed button background on Lollipop.
   *
   * Note: While this method does null-checks the button background, it expects the underlying drawables to be what we expect it to be.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private GradientDrawable unwrapFillDrawable() {
    // The background must be a RippleDrawable whose layer 0 is the inset layer list from
    // createBackgroundLollipop(); any other layering throws ClassCastException.
    if (IS_LOLLIPOP && materialButton.getBackground() != null) {
      RippleDrawable rippleDrawable = (RippleDrawable) materialButton.getBackground();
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
  private GradientDrawable unwrapStrokeDrawable() {
    if (IS_LOLLIPOP && materialButton.getBackground() != null) {
      RippleDrawable rippleDrawable = (RippleDrawable) materialButton.getBackground();
      InsetDrawable insetDrawable = (InsetDrawable) rippleDrawable.getDrawable(0);
      return (GradientDrawable) ((LayerDrawable) insetDrawable.getDrawable()).getDrawable(1);
    } else {
      return null;
    }
  }

  /**
   * Rebuilds the background on Lollipop and above; below Lollipop only invalidates, as the
   * stroke is drawn through {@link #drawStroke(Canvas)}.
   */
  private void updateStroke() {
    // On Lollipop, strokeDrawableLollipop is non-null only once createBackgroundLollipop() has run,
    // so nothing is rebuilt before the first background exists.
    if (IS_LOLLIPOP && strokeDrawableLollipop != null) {
      materialButton.setInternalBackground(createBackgroundLollipop());
    } else if (!IS_LOLLIPOP) {
      // Below Lollipop the stroke is drawn by drawStroke(Canvas), so a redraw picks up the new color
      // or width.
      materialButton.invalidate();
    }
  }

  private void updateTintAndTintModeLollipop() {
    if (fillDrawableLollipop != null) {
      DrawableCompat.setTintList(fillDrawableLollipop, backgroundTint);
      if (backgroundTintMode != null) {
        DrawableCompat.setTintMode(fillDrawableLollipop, backgroundTintMode);
      }
    }
  }

  int getCornerRadius() {
    return cornerRadius;
  }

  // Changing background colors dynamically
  void setBackgroundColor(int color) {
    if ((IS_LOLLIPOP && fillDrawableLollipop != null) || !IS_LOLLIPOP && fillDrawable != null) {
      if (IS_LOLLIPOP) {
        fillDrawableLollipop.setColor(color);
      } else {
        fillDrawable.setColor(color);
      }
    }
  }

  /**
   * Parameters are height, then width. Example: width 200, height 48 and insets 4/4/6/6 give mask
   * bounds (4, 6, 196, 42).
   */
  void updateMaskBounds(int height, int width) {
    // maskDrawableLollipop exists only on Lollipop and above, so this does nothing earlier.
    if (maskDrawableLollipop != null) {
      maskDrawableLollipop.setBounds(
          insetLeft, insetTop, width - insetRight, height - insetBottom);
    }
  }

  // Allows setting the ripple color dynamically.
  void setRippleColor(ColorStateList rippleColor) {
    // The comparison is by reference, so an equal but distinct list still counts as a change.
    if (this.rippleColor != rippleColor) {
      this.rippleColor = rippleColor;
      if (IS_LOLLIPOP && (materialButton.getBackground() instanceof RippleDrawable)) {
        ((RippleDrawable) materialButton.getBackground()).setColor(rippleColor);
      } else if (!IS_LOLLIPOP && (tintableRippleOverlayDrawable != null)) {
        DrawableCompat.setTintList(tintableRippleOverlayDrawable, rippleColor);
      }
    }
  }

  public void loadFromAttributes(TypedArray attributes) {
    insetLeft = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetLeft, 0);
    insetRight = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetRight, 0);
    insetTop = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetTop, 0);
    insetBottom = attributes.getDimensionPixelOffset(styleable.MaterialButton_android_insetBottom, 0);

    // Pixel sizes round and keep a non-zero value non-zero, while the insets above truncate.
    cornerRadius = attributes.getDimensionPixelSize(styleable.MaterialButton_cornerRadius, 0);
    strokeWidth = attributes.getDimensionPixelSize(styleable.MaterialButton_strokeWidth, 0);

    // getInt yields -1 when the attribute is absent, and SRC_IN is passed as the fallback.
    backgroundTintMode = ViewUtils.parseTintMode(attributes.getInt(styleable.MaterialButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
    backgroundTint = MaterialResources.getColorStateList(materialButton.getContext(), attributes, styleable.MaterialButton_backgroundTint);
    strokeColor = MaterialResources.getColorStateList(materialButton.getContext(), attributes, styleable.MaterialButton_strokeColor);
    rippleColor = MaterialResources.getColorStateList(materialButton.getContext(), attributes, styleable.MaterialButton_rippleColor);

    buttonStrokePaint.setStyle(Paint.Style.STROKE);
    buttonStrokePaint.setStrokeWidth(strokeWidth);
    // With no stroke color the paint is transparent; a color missing for the current state gives
    // 0.
    buttonStrokePaint.setColor(
        strokeColor != null ? strokeColor.getColorForState(materialButton.getDrawableState(), 0) : Color.TRANSPARENT);

    // Padding is captured before the background is set and is passed on with each inset added. For
    // example, top padding 12 and top inset 6 give 18.
    int paddingStart = ViewCompat.getPaddingStart(materialButton);
    int paddingTop = materialButton.getPaddingTop();
    int paddingEnd = ViewCompat.getPaddingEnd(materialButton);
    int paddingBottom = materialButton.getPaddingBottom();

    materialButton.setInternalBackground(
        IS_LOLLIPOP ? createBackgroundLollipop() : createBackgroundCompat());
    ViewCompat.setPaddingRelative(
        materialButton,
        paddingStart + insetLeft,
        paddingTop + insetTop,
        paddingEnd + insetRight,
        paddingBottom + insetBottom);
  }

  void drawStroke(Canvas canvas) {
    // Draws only with a canvas, a stroke color and a positive width. The button must already have
    // a background, since its bounds are read.
    if (canvas != null && strokeColor != null && strokeWidth > 0) {
      // We need to get the stroke bounds set by the background drawable and compute it on an
      // inset basis.
      bounds.set(materialButton.getBackground().getBounds());
      // The stroke is centred on its path, so the rectangle is pulled in by half the width.
      // Example: bounds (0, 0, 200, 48), width 2 and insets 4/4/6/6 give (5, 7, 195, 41).
      rectF.set(
          bounds.left + strokeWidth / 2f + insetLeft,
          bounds.top + strokeWidth / 2f + insetTop,
          bounds.right - strokeWidth / 2f - insetRight,
          bounds.bottom - strokeWidth / 2f - insetBottom);
      // A radius of 8 with width 2 gives 7, keeping the stroke's outer edge on the corner.
      float correctedRadius = cornerRadius - strokeWidth / 2f;
      canvas.drawRoundRect(rectF, correctedRadius, correctedRadius, buttonStrokePaint);
    }
  }

  void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
    if (backgroundTintMode != tintMode) {
      backgroundTintMode = tintMode;
      if (IS_LOLLIPOP) {
        updateTintAndTintModeLollipop();
      } else {
        // A null mode is stored but not applied to tintableFillDrawable.
        if (tintableFillDrawable != null && backgroundTintMode != null) {
          DrawableCompat.setTintMode(tintableFillDrawable, backgroundTintMode);
        }
      }
    }
  }

  ColorStateList getRippleColor() {
    return rippleColor;
  }

  /**
   * Updates the corner radius of the underlying layers and, on Lollipop and above, the ripple.
   */
  void setCornerRadius(int cornerRadius) {
    if (this.cornerRadius != cornerRadius) {
      this.cornerRadius = cornerRadius;
      if (IS_LOLLIPOP && fillDrawableLollipop != null && strokeDrawableLollipop != null
          && maskDrawableLollipop != null) {
        // On API 21 the layers inside the current background are updated as well.
        if (Build.VERSION.SDK_INT == 21) {
          GradientDrawable fillLayer = unwrapFillDrawable();
          float updatedRadius = cornerRadius + 1e-5F;
          fillLayer.setCornerRadius(updatedRadius);
          unwrapStrokeDrawable().setCornerRadius(updatedRadius);
        }
        fillDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
        strokeDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
        maskDrawableLollipop.setCornerRadius(cornerRadius + 1e-5F);
      } else if (!IS_LOLLIPOP) {
        // Below Lollipop, fillDrawable and rippleOverlayDrawable from createBackgroundCompat() must
        // exist; otherwise only cornerRadius changes.
        if (fillDrawable != null && rippleOverlayDrawable != null) {
          fillDrawable.setCornerRadius(cornerRadius + 1e-5F);
          rippleOverlayDrawable.setCornerRadius(cornerRadius + 1e-5F);
          materialButton.invalidate();
        }
      }
    }
  }

  void setStrokeColor(ColorStateList strokeColor) {
    if (this.strokeColor != strokeColor) {
      this.strokeColor = strokeColor;
      // The paint is updated before updateStroke(), so the next drawStroke(Canvas) draws the new color.
      buttonStrokePaint.setColor(
          strokeColor != null ? strokeColor.getColorForState(materialButton.getDrawableState(), 0) : Color.TRANSPARENT);
      updateStroke();
    }
  }

  ColorStateList getStrokeColor() {
    return strokeColor;
  }

  void setStrokeWidth(int strokeWidth) {
    if (this.strokeWidth != strokeWidth) {
      this.strokeWidth = strokeWidth;
      buttonStrokePaint.setStrokeWidth(strokeWidth);
      updateStroke();
    }
  }

  void setSupportBackgroundTintList(ColorStateList backgroundTint) {
    if (this.backgroundTint != backgroundTint) {
      this.backgroundTint = backgroundTint;
      if (IS_LOLLIPOP) {
        updateTintAndTintModeLollipop();
      } else {
        if (tintableFillDrawable != null) {
          DrawableCompat.setTintList(tintableFillDrawable, backgroundTint);
        }
      }
    }
  }

  int getStrokeWidth() {
    return strokeWidth;
  }

  ColorStateList getSupportBackgroundTintList() {
    return backgroundTint;
  }

  PorterDuff.Mode getSupportBackgroundTintMode() {
    return backgroundTintMode;
  }

  boolean isBackgroundOverwritten() {
    return backgroundOverwritten;
  }

  /**
   * This records that the tint was handed to the button; isBackgroundOverwritten() reports it
   * afterwards.
   */
  void setBackgroundOverwritten() {
    backgroundOverwritten = true;
    materialButton.setSupportBackgroundTintList(backgroundTint);
    materialButton.setSupportBackgroundTintMode(backgroundTintMode);
  }
}
