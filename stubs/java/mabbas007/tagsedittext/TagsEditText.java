// Stand-in for library TagsEditText (mabbas007.tagsedittext): a text field of tags separated by
// commas (and by spaces unless tags may hold spaces), with suggestions from its adapter for the tag
// being typed.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class TagsEditText extends MultiAutoCompleteTextView {
    private boolean tagsWithSpaces;

    public TagsEditText(Context context) { this(context, null); }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new Tokenizer() {
            private boolean sep(char c) { return c == ',' || (!tagsWithSpaces && c == ' '); }

            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && !sep(text.charAt(i - 1))) i--;
                while (i < cursor && text.charAt(i) == ' ') i++;
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                while (i < text.length() && !sep(text.charAt(i))) i++;
                return i;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) { return text + ", "; }
        });
    }

    /** Shows the given tags; empty ones are left out. */
    public void setTags(CharSequence... tags) {
        List<String> kept = new ArrayList<>();
        for (CharSequence t : tags) if (t != null && t.toString().trim().length() > 0) kept.add(t.toString().trim());
        setText(kept.isEmpty() ? "" : TextUtils.join(", ", kept) + ", ");
    }

    public void setTagsWithSpacesEnabled(boolean enabled) { tagsWithSpaces = enabled; }
}
