/*
 * TextView that collapses text longer than five lines behind a down-arrow drawable and switches
 * between collapsed and full text on each tap. The line count is checked after each text change,
 * in a posted runnable that runs once layout has happened; setExpandable turns collapsing on or
 * off. setTextHtml renders HTML and swaps every link span for a clickable span that reports to an
 * OnLinkClickListener instead of opening the link.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.cynevel.sdw.R;

public class ExpandableTextView extends TextView implements View.OnClickListener {
  /** The current maximum lines of this TextView */
  private int maxLinesCollapsed = Integer.MAX_VALUE;
  private boolean expandable = true;
  private OnLinkClickListener linkListener;

  /**
   * Receives the original URLSpan, so the listener can read the link's target.
   */
  public interface OnLinkClickListener {
    void onLinkClick(View view, URLSpan link);
  }

  public ExpandableTextView(Context context) {
    this(context, null);
  }

  public ExpandableTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExpandableTextView(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(this);
    setEllipsize(TextUtils.TruncateAt.END);
  }

  private void updateExpansion(final int lineCount) {
    // Exactly five lines stay fully shown; six or more collapse when expandable is true.
    if (expandable && lineCount > 5) {
      setMaxLines(5);
      setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_arrow_down);
    } else {
      setMaxLines(Integer.MAX_VALUE);
      setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
  }

  protected void replaceUrlSpan(SpannableStringBuilder builder, final URLSpan span) {
    // The replacement takes the old span's start, end and flags. The URLSpan is then removed, so a
    // tap reaches only the listener and not the span's own URL handling.
    builder.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (linkListener != null) {
          linkListener.onLinkClick(widget, span);
        }
      }
    }, builder.getSpanStart(span), builder.getSpanEnd(span), builder.getSpanFlags(span));
    builder.removeSpan(span);

  }

  public int getExpandableMaxLines() {
    return maxLinesCollapsed;
  }

  @Override
  public void onClick(View v) {
    // Toggles by reading the stored limit. When collapsed it is 5, so 5 > 5 fails and the text
    // expands. When expanded it is Integer.MAX_VALUE, so the text collapses again if expandable is
    // true.
    updateExpansion(getExpandableMaxLines());
  }

@Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // Posted because the new text's line count is valid only after the next layout.
    post(new Runnable() {
      @Override
      public void run() {
        updateExpansion(getLineCount());
      }
    });
  }

  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
    updateExpansion(getLineCount());
  }

  @Override
  public void setMaxLines(int maxlines) {
    // Records every limit, including the one updateExpansion sets, so onClick can tell whether the
    // view is currently collapsed.
    maxLinesCollapsed = maxlines;
    super.setMaxLines(maxlines);
  }

  public void setOnLinkClickable(OnLinkClickListener linkListener) {
    this.linkListener = linkListener;
  }

  public void setTextHtml(String html) {
    CharSequence sequence = Html.fromHtml(html);
    SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
    URLSpan[] urlSpans = ssb.getSpans(0, sequence.length(), URLSpan.class);
    for (URLSpan span : urlSpans) {
      replaceUrlSpan(ssb, span);
    }

    setText(ssb);
    // LinkMovementMethod is what routes taps on ClickableSpans to their onClick.
    setMovementMethod(LinkMovementMethod.getInstance());
  }
}
