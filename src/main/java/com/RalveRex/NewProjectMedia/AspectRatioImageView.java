/*
 * Sizes an image view so its content keeps the drawable's aspect ratio. The constructor reads
 * styled attributes once into final fields: match flags, an optional ancestor id and width/height
 * ratios. onMeasure first works out the space left after padding, optionally caps it to a ratio of
 * that ancestor's size, then derives the missing dimension from the drawable's intrinsic size. It
 * falls back to normal ImageView measuring when there is no drawable or no usable intrinsic size.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
  private final boolean matchWidth;
  private final boolean matchHeight;
  private final int parentId;
  private final double widthRatio;
  private final double heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

    // Attributes are read by index. Bit 1 of the value at index 0 enables width matching and bit 2
    // enables height matching, so a value of 3 enables both.
    final int match = a.getInt(0, 0);
    matchWidth = (match & 1) == 1;
    matchHeight = (match & 2) == 2;
    // -1 means no ancestor id was given, and it disables the parent scaling in onMeasure.
    parentId = a.getResourceId(2, -1);
    widthRatio = a.getFloat(3, 1f);
    heightRatio = a.getFloat(1, 1f);

    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // calculate the padded (inner) width and height
    int innerWidth = getPaddingLeft() + getPaddingRight();
    int innerHeight = getPaddingTop() + getPaddingBottom();

    // calculate (outer) values available to contents
    double outerWidth = MeasureSpec.getSize(widthMeasureSpec) - innerWidth;
    double outerHeight = MeasureSpec.getSize(heightMeasureSpec) - innerHeight;

    // scale available to contents based on parent
    if (parentId != -1 && (widthRatio != 1 || heightRatio != 1)) {
      ViewParent firstParent = getParent();
      View currentParent = firstParent instanceof View ? (View)firstParent : null;
      while (currentParent != null) {
        if (currentParent.getId() == parentId) {
          ViewGroup.LayoutParams lp = currentParent.getLayoutParams();
          if (lp != null) {
            // A positive layout width is a fixed size and is used directly; otherwise the
            // ancestor's measured width is used. For example, a measured width of 400 with ratio
            // 0.5 and padding of 20 gives 180, so outerWidth is capped at 180.
            double parentScaledWidth = lp.width > 0 ? lp.width : currentParent.getMeasuredWidth();
            parentScaledWidth *= widthRatio;
            parentScaledWidth -= innerWidth;
            double parentScaledHeight = lp.height > 0 ? lp.height : currentParent.getMeasuredHeight();
            parentScaledHeight *= heightRatio;
            parentScaledHeight -= innerHeight;
            // The cap applies only when the scaled size is positive and smaller, so a zero
            // measured size never shrinks the space. If no ancestor matches, the loop stops at the
            // root and nothing is capped.
            if (parentScaledWidth > 0 && outerWidth > parentScaledWidth) outerWidth = parentScaledWidth;
            if (parentScaledHeight > 0 && outerHeight > parentScaledHeight) outerHeight = parentScaledHeight;
          }
          break;
        }
        // the root's parent is not a View, so stop there
        ViewParent nextParent = currentParent.getParent();
        currentParent = nextParent instanceof View ? (View)nextParent : null;
      }
    }

    Drawable drawable = getDrawable();
    if (drawable == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    if (matchWidth && matchHeight) {
      double drawableWidth = drawable.getIntrinsicWidth();
      double drawableHeight = drawable.getIntrinsicHeight();
      // Drawables without an intrinsic size report values of 0 or less. Those fall through to the
      // default measure at the end of the method.
      if (drawableWidth > 0 && drawableHeight > 0) {
        // Math.abs keeps the scale positive when padding exceeds the available size.
        double scaleHorizontal = Math.abs(outerWidth / drawableWidth);
        double scaleVertical = Math.abs(outerHeight / drawableHeight);
        // The smaller scale fits the drawable in both directions. For example, 300x100 of space
        // and a 100x50 drawable give scales of 3 and 2, so the content is 200x100.
        double scale = Math.min(scaleHorizontal, scaleVertical);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int newContentWidth = (int)(drawableWidth * scale + 0.5);
        int newContentHeight = (int)(drawableHeight * scale + 0.5);
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(newContentWidth + innerWidth, MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(newContentHeight + innerHeight, MeasureSpec.EXACTLY));
        return;
      }
    } else if (matchWidth) {
      double drawableWidth = drawable.getIntrinsicWidth();
      if (drawableWidth > 0) {
        double drawableHeight = drawable.getIntrinsicHeight();
        // The width spec is passed on unchanged and only the height is forced. For example, 300 of
        // width and a 100x50 drawable give (int)(150 + 0.5) = 150, plus the vertical padding.
        int newContentHeight = (int)(outerWidth * drawableHeight / drawableWidth + 0.5);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(newContentHeight + innerHeight, MeasureSpec.EXACTLY));
        return;
      }
    } else if (matchHeight) {
      double drawableHeight = drawable.getIntrinsicHeight();
      if (drawableHeight > 0) {
        double drawableWidth = drawable.getIntrinsicWidth();
        int newContentWidth = (int)(outerHeight * drawableWidth / drawableHeight + 0.5);
        // This mirrors the width case: the height spec is kept and the width is derived from the
        // drawable's proportions.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(newContentWidth + innerWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        return;
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
