/* Stand-in for the IM SDK (io.rong, not served): the map preview (3D), a plain
 * screen that shows the place of the location message it was handed ("location"), with no map. */
package io.rong.imkit.feature.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.rong.imlib.location.message.LocationMessage;

public class AMapPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationMessage location = (LocationMessage) getIntent().getSerializableExtra("location");
        TextView text = new TextView(this);
        text.setText(location.poi + "\n" + location.lat + ", " + location.lng);
        setContentView(text);
    }
}
