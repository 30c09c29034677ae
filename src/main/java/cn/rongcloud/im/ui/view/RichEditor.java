/*
 * Java calls become JavaScript through exec. Calls made before onPageFinished confirms the editor
 * page are queued and then replayed in order. The page answers by navigating to custom-scheme
 * URLs, which shouldOverrideUrlLoading routes through report to the matching listener; content
 * updates also refresh the cached HTML.
 */
package cn.rongcloud.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A rich-text editor on the page editor.html, which reports its content as re-callback://HTML, the
 * formats at the caret as re-state://a,b and a tapped picture as re-image://URL. The view keeps the
 * HTML itself (as last reported, set or inserted); commands run on the page once it has loaded.
 */
public class RichEditor extends WebView {
    private static final String PAGE = "file:///android_asset/editor.html";
    private static final String CALLBACK = "re-callback://";
    private static final String STATE = "re-state://";
    private static final String IMAGE = "re-image://";

    public enum Type { BOLD, UNDERLINE, ORDEREDLIST, UNORDEREDLIST }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    public interface ImageClickListener {
        void onImageClick(String url);
    }

    /**
     * Cached content. It starts empty and is replaced only through changed.
     */
    private String html = "";
    /**
     * True only while the last finished page is the editor page. After any other page finishes,
     * commands go back to the queue.
     */
    private boolean loaded;
    /**
     * Scripts issued before loading, replayed in issue order and then cleared.
     */
    private final List<String> pending = new ArrayList<>();
    private OnTextChangeListener textChangeListener;
    private OnDecorationStateListener decorationStateListener;
    private ImageClickListener imageClickListener;

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // An exact URL comparison, so reloading the editor page sets loaded again and
                // reinstalls the image-tap hook.
                loaded = PAGE.equals(url);
                if (!loaded) return;
                // Runs before the queued commands because loaded is already true at this point.
                exec("RE.editor.addEventListener('click', function(e) { if (e.target.tagName == 'IMG')"
                        + " window.location.href = '" + IMAGE + "' + encodeURIComponent(e.target.getAttribute('src')); });");
                for (String js : pending) evaluateJavascript(js, null);
                pending.clear();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the three custom schemes are consumed; any other URL returns false and
                // loads normally.
                return report(url);
            }
        });
        loadUrl(PAGE);
    }

    private boolean report(String url) {
        // The whole URL is decoded first, so prefixes and payloads are compared as plain text.
        String decoded = Uri.decode(url);
        if (decoded.startsWith(CALLBACK)) {
            changed(decoded.substring(CALLBACK.length()));
        } else if (decoded.startsWith(STATE)) {
            String state = decoded.substring(STATE.length());
            List<Type> types = new ArrayList<>();
            // Looping over Type on the outside keeps the result in enum order, and matching
            // ignores case. Unknown names are dropped but stay in the raw state string, so
            // "bold,italic" gives [BOLD].
            for (Type type : Type.values()) {
                for (String item : state.split(",")) {
                    if (item.toUpperCase(Locale.ROOT).equals(type.name())) types.add(type);
                }
            }
            if (decorationStateListener != null) decorationStateListener.onStateChangeListener(state, types);
        } else if (decoded.startsWith(IMAGE)) {
            if (imageClickListener != null) imageClickListener.onImageClick(decoded.substring(IMAGE.length()));
        } else {
            return false;
        }
        return true;
    }

    private void changed(String html) {
        this.html = html;
        if (textChangeListener != null) textChangeListener.onTextChange(html);
    }

    private void exec(String js) {
        if (loaded) evaluateJavascript(js, null);
        else pending.add(js);
    }

    private static String quoted(String text) {
        // Wraps text in single quotes as a JavaScript literal. Backslashes are escaped first so
        // the escapes added afterwards are not doubled, then quotes and newlines; it's becomes
        // 'it\'s'.
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }

    public String getHtml() {
        return html;
    }

    /** Replaces the content (a text change, as the listener hears). */
    public void setHtml(String contents) {
        String html = contents == null ? "" : contents;
        // The HTML is URI-encoded before quoting, so the literal contains only the encoded form.
        exec("RE.setHtml(" + quoted(Uri.encode(html)) + ");");
        // The cache and the listener are updated immediately, without waiting for the page to
        // report back.
        changed(html);
    }

    public void setEditorFontSize(int px) {
        exec("RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        // Drops the alpha byte and formats six hex digits, so 0xFF3366CC becomes #3366CC.
        exec("RE.setBaseTextColor('" + String.format("#%06X", color & 0xFFFFFF) + "');");
    }

    public void setEditorBackgroundColor(int color) {
        // Applied to the WebView itself, so it takes effect even before the page loads.
        setBackgroundColor(color);
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + quoted(placeholder) + ");");
    }

    public void setInputEnabled(boolean enabled) {
        exec("RE.setInputEnabled(" + enabled + ");");
    }

    public void undo() {
        exec("RE.undo();");
    }

    public void redo() {
        exec("RE.redo();");
    }

    public void setBold() {
        exec("RE.setBold();");
    }

    public void setUnderline() {
        exec("RE.setUnderline();");
    }

    public void setNumbers() {
        exec("RE.setNumbers();");
    }

    public void setBullets() {
        exec("RE.setBullets();");
    }

    public void focusEditor() {
        // Gives the view Android focus as well as focusing the editor inside the page.
        requestFocus();
        exec("RE.focus();");
    }

    /** Inserts the picture full width on a line of its own, at the caret (here: at the end). */
    public void insertImage(String url, String alt) {
        String image = "<img src=\"" + url + "\" alt=\"" + alt + "\" width=\"100%\"><br>";
        // The same markup string is quoted for the script and appended to the cached HTML.
        exec("RE.prepareInsert(); RE.insertHTML(" + quoted(image) + ");");
        changed(html + image);
    }

    public void scrollToBottom() {
        exec("window.scrollTo(0, document.body.scrollHeight);");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        decorationStateListener = listener;
    }

    public void setImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }
}
