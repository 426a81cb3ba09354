// Stand-in for Calligraphy's CalligraphyContextWrapper (uk.co.chrisjenx.calligraphy), which no
// registry serves with the calls the app makes: its layout inflater sets the default font on every inflated TextView.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CalligraphyContextWrapper extends ContextWrapper {

    private LayoutInflater inflater;

    public CalligraphyContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new FontInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    private static class FontInflater extends LayoutInflater {

        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
        /** Loaded fonts by path; null values mark fonts that could not be loaded. */
        private static final Map<String, Typeface> FONTS = new HashMap<>();

        FontInflater(LayoutInflater original, Context newContext) {
            super(original, newContext);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new FontInflater(this, newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // Try the next package.
                }
            }
            return super.onCreateView(name, attrs);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            int before = (root != null && attachToRoot) ? root.getChildCount() : 0;
            // The default font is put on every TextView after inflation, and attrs are never read
            // for a per-view font path, unlike Calligraphy, which honours a fontPath attribute on
            // a view or its style.
            View result = super.inflate(parser, root, attachToRoot);
            Typeface typeface = defaultTypeface();
            if (typeface == null) {
                return result;
            }
            if (root != null && attachToRoot) {
                // Only the views this call added, not those already in root.
                for (int i = before; i < root.getChildCount(); i++) {
                    applyTypeface(root.getChildAt(i), typeface);
                }
            } else {
                applyTypeface(result, typeface);
            }
            return result;
        }

        private Typeface defaultTypeface() {
            String path = CalligraphyConfig.getDefaultFontPath();
            if (path == null) {
                return null;
            }
            synchronized (FONTS) {
                if (!FONTS.containsKey(path)) {
                    Typeface typeface = null;
                    try {
                        typeface = Typeface.createFromAsset(getContext().getAssets(), path);
                    } catch (RuntimeException e) {
                        // Missing or unreadable font: views keep their own typeface.
                    }
                    FONTS.put(path, typeface);
                }
                return FONTS.get(path);
            }
        }

        private static void applyTypeface(View view, Typeface typeface) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                Typeface current = text.getTypeface();
                text.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyTypeface(group.getChildAt(i), typeface);
                }
            }
        }
    }
}
