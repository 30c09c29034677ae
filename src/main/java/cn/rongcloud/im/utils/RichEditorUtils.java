package cn.rongcloud.im.utils;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the RichEditor's HTML. */
public class RichEditorUtils {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?\\ssrc=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** True when the HTML shows neither text nor a picture (only empty markup). */
    public static boolean isEmpty(String html) {
        return returnImageUrlsFromHtml(html).isEmpty() && TextUtils.isEmpty(Html.fromHtml(html).toString().replace('\u00a0', ' ').trim());
    }

    /** The src of each picture, in order. */
    public static List<String> returnImageUrlsFromHtml(String html) {
        List<String> urls = new ArrayList<>();
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) urls.add(matcher.group(1));
        return urls;
    }
}
