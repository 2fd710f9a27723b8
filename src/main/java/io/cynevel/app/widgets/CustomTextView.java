/*
 * TextView that loads its typeface from assets at construction and, when given a line limit, trims
 * text that runs past it once the layout is known. applyFont reads the customFont attribute; if
 * loading fails, the failure is logged and the default typeface stays. setMaxLines defers its
 * trimming to the next global layout pass, because line counts are only available after the text
 * has been laid out.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

/**
 * TextView whose typeface is loaded from the "fonts/" assets folder, using the file named by its
 * customFont attribute.
 */
public class CustomTextView extends TextView {
  public CustomTextView(Context context) {
    super(context);

    // With no attributes there is no font attribute to read, so the platform default typeface
    // stays.
    applyFont(null);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    applyFont(attrs);
  }

  public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    applyFont(attrs);
  }

  private void applyFont(AttributeSet attrs) {
    if (attrs != null) {
      try {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        final String font = a.getString(R.styleable.CustomTextView_customFont);

        if (font != null) {
          setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
        }
        a.recycle();
      } catch (RuntimeException e) {
        AppLog.info("CustomTextView", "Couldn't load font: " + e.getMessage());
      }
    }
  }

  @Override
  public void setMaxLines(final int maxLines) {
    super.setMaxLines(maxLines);

    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself first, so trimming runs on a single layout pass; otherwise
        // the setText below would cause another pass and trim the text again.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        final int lineCount = getLineCount();
        // Text that runs past maxLines loses the last three characters of the last allowed line,
        // and "..." takes their place.
        if (lineCount > maxLines) {
          AppLog.info("CustomTextView", "Cutting line[" + lineCount + "]: " + getText());
          // getLineEnd(maxLines - 1) is the offset just past the last allowed line. With maxLines
          // 2 and the second line ending at offset 40, the new text is characters 0 to 36 followed
          // by "...".
          final int endIndex = getLayout().getLineEnd(maxLines - 1);
          final String newText = getText().subSequence(0, endIndex - 3) + "...";
          setText(newText);
          AppLog.info("CustomTextView", "Cutting line new text: " +newText);
        }
      }
    });
  }
}
