/* Stand-in for the IM SDK (io.rong, not served): the picture viewer, a plain
 * screen that shows the picture of the message it was handed ("message") and its address. */
package io.rong.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.utils.ImageLoaderUtils;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class SinglePicturePagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageMessage picture = (ImageMessage) ((Message) getIntent().getSerializableExtra("message")).getContent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView address = new TextView(this);
        address.setText(picture.remoteUri);
        ImageView image = new ImageView(this);
        layout.addView(address);
        layout.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        ImageLoaderUtils.displayUserPortraitImage(picture.remoteUri, image);
    }
}
