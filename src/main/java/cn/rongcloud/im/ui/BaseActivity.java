/*
 * An empty base for the app's screens; TitleBaseActivity extends it.
 */
package cn.rongcloud.im.ui;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
