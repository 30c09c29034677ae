/* Stand-in for the IM SDK (io.rong, not served): the file preview, a plain screen
 * that shows the file of the message it was handed ("FileMessage"): name, size and address. */
package io.rong.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import io.rong.message.FileMessage;

public class FilePreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileMessage file = (FileMessage) getIntent().getSerializableExtra("FileMessage");
        TextView text = new TextView(this);
        text.setText(file.name + "\n" + Formatter.formatFileSize(this, file.size) + "\n" + file.fileUrl);
        setContentView(text);
    }
}
