/* Stand-in for the IM SDK (io.rong, not served): a conversation's view model;
 * onAudioClick plays the voice message's file. */
package io.rong.imkit.conversation.messgelist.viewmodel;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.io.IOException;

import io.rong.imkit.model.UiMessage;
import io.rong.message.HQVoiceMessage;

public class MessageViewModel extends AndroidViewModel {
    private MediaPlayer player;

    public MessageViewModel(@NonNull Application application) {
        super(application);
    }

    public void onAudioClick(UiMessage uiMessage) {
        if (!(uiMessage.message.getContent() instanceof HQVoiceMessage)) return;
        // Releases the earlier player first, so a voice message tapped again while playing
        // restarts; the SDK stops it instead.
        onCleared();
        player = new MediaPlayer();
        try {
            player.setDataSource(getApplication(), Uri.parse(((HQVoiceMessage) uiMessage.message.getContent()).mediaUrl));
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getApplication(), "无法播放: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCleared() {
        if (player != null) player.release();
        player = null;
    }
}
