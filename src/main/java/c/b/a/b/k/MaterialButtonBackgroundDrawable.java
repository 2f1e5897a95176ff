package c.b.a.b.k;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

/** A material button's background from Lollipop on: the ripple over c_2's inset layers. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MaterialButtonBackgroundDrawable extends RippleDrawable {

  MaterialButtonBackgroundDrawable(ColorStateList color, InsetDrawable content, Drawable mask) {
    super(color, content, mask);
  }
}
