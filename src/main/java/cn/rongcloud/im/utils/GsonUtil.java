/*
 * Message JSON becomes a Message in two passes. The fields other than content go through a Gson
 * with no adapters. The content object is then read through the adapter's context as the listed
 * class whose simple name equals the message's objectName.
 */
package cn.rongcloud.im.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import io.rong.imkit.feature.collect.CollectContentMessage;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

/** The app's Gson. It reads a stored message's content as the type its objectName names. */
public class GsonUtil {
    private static final Class<?>[] CONTENTS = {TextMessage.class, ImageMessage.class, SightMessage.class,
            LocationMessage.class, FileMessage.class, HQVoiceMessage.class, CollectContentMessage.class};
    private static final Gson PLAIN = new Gson();
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Message.class, (JsonDeserializer<Message>) (json, type, context) -> {
                // A deep copy, so removing content here leaves untouched the tree that the content
                // is read from below.
                JsonObject fields = json.getAsJsonObject().deepCopy();
                fields.remove("content");
                // PLAIN is used rather than context, since deserializing Message through context
                // would call this adapter again.
                Message message = PLAIN.fromJson(fields, Message.class);
                for (Class<?> content : CONTENTS) {
                    // The simple names are distinct, so at most one class matches; with no match,
                    // setContent is never called.
                    if (content.getSimpleName().equals(message.getObjectName())) {
                        message.setContent(context.deserialize(json.getAsJsonObject().get("content"), content));
                    }
                }
                return message;
            })
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
