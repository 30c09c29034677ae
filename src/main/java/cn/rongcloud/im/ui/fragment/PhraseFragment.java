/*
 * A fragment page listing the saved phrases passed in its arguments. newInstance stores the
 * conversation type, the target id and the list. onCreateView inflates one item_phrase row per
 * phrase, and a tap builds the message for that phrase's type, sends it through IMCenter and
 * finishes the host activity.
 */
package cn.rongcloud.im.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.CollectBean;
import io.rong.imkit.IMCenter;
import io.rong.imkit.feature.collect.CollectContentMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * One page of common words, each shown by its name. A tap sends it to the conversation (a text as
 * a text message, a rich text as a collect message titled by its name) and closes the screen.
 */
public class PhraseFragment extends Fragment {
    public static Fragment newInstance(Conversation.ConversationType conversationType, String targetId, ArrayList<CollectBean> list) {
        Bundle args = new Bundle();
        args.putSerializable("conversationType", conversationType);
        args.putString("targetId", targetId);
        // The list is stored as a Serializable, so the page can be rebuilt from its arguments
        // after recreation.
        args.putSerializable("list", list);
        PhraseFragment fragment = new PhraseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Rows follow list order; an empty list gives an empty page.
        for (CollectBean bean : (List<CollectBean>) requireArguments().getSerializable("list")) {
            // Inflated with attachToRoot false so the page supplies the layout params, then added
            // explicitly.
            View item = inflater.inflate(R.layout.item_phrase, page, false);
            ((TextView) item.findViewById(R.id.tv_name)).setText(bean.name);
            item.setOnClickListener(v -> send(bean));
            page.addView(item);
        }
        return page;
    }

    private void send(CollectBean bean) {
        MessageContent content;
        // Types other than 1 and 7 return here, so nothing is sent and the screen stays open.
        if (bean.type == 1) content = TextMessage.obtain(bean.content);
        else if (bean.type == 7) content = new CollectContentMessage(bean.name, bean.content);
        else return;
        Bundle args = requireArguments();
        Message message = Message.obtain(args.getString("targetId"),
                (Conversation.ConversationType) args.getSerializable("conversationType"), content);
        // The second argument, the push content, carries the name only for collect messages. Push
        // data and the callback are null, so the send result is not observed here.
        IMCenter.getInstance().sendMessage(message, bean.type == 7 ? bean.name : null, null, null);
        // The activity closes as soon as the send is requested, without waiting for the outcome.
        requireActivity().finish();
    }
}
