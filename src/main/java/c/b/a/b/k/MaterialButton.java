/*
 * A button that hands attribute loading, stroke drawing and mask sizing to a c_2 helper. The
 * helper is made and fed the MaterialButton attributes in the constructor, then called from the
 * draw and layout callbacks.
 */
package c.b.a.b.k;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.R;

/** A button whose background c_2 builds from its MaterialButton attributes. */
public class MaterialButton extends AppCompatButton {

  private final c_2 materialButtonHelper;

  public MaterialButton(Context context) {
    this(context, null);
  }

  public MaterialButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The attributes are recycled only after the helper has read them.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton);
    materialButtonHelper = new c_2(this);
    materialButtonHelper.loadFromAttributes(attributes);
    attributes.recycle();
  }

  /** Sets the background that c_2 built. */
  void setInternalBackground(Drawable background) {
    // Calls the superclass setter directly.
    super.setBackgroundDrawable(background);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // From Lollipop on the stroke is a layer of the background.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      materialButtonHelper.drawStroke(canvas);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Height is passed before width.
    materialButtonHelper.updateMaskBounds(bottom - top, right - left);
  }
}
