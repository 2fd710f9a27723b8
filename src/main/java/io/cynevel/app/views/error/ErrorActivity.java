/*
 * Error screen: lays out error_activity and shows the launching intent's error text extra in its
 * error_text view; a missing extra leaves the view empty.
 */
package io.cynevel.app.views.error;

import android.os.Bundle;
import android.widget.TextView;

import io.cynevel.app.views.BaseActivity;
import io.cynevel.sdw.R;

/**
 * Shows the message given in "io.cynevel.intent.error.text".
 */
public class ErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        ((TextView) findViewById(R.id.error_text))
                .setText(getIntent().getStringExtra("io.cynevel.intent.error.text"));
    }
}
