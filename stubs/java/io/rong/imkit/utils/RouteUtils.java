/* Stand-in for the IM SDK (io.rong, not served): opens the SDK's screens. */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class RouteUtils {
    public static void routeToFilePreviewActivity(Context context, Message message, FileMessage content, int progress) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra("FileMessage", content);
        intent.putExtra("Message", message);
        intent.putExtra("Progress", progress);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
