// Stand-in for the html-textview library (not on Maven Central): only the members this app calls.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows HTML text.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the HTML; images of img tags come from the given getter.
     */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler, unlike the library's list-aware one.
        setText(Html.fromHtml(html, imageGetter, null));
    }
}
