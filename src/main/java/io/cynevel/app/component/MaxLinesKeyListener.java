/*
 * On Enter key release, if an EditText holds maxLines or more lines, the text after its last
 * newline is removed. This usually drops the line break just typed.
 */
package io.cynevel.app.component;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class MaxLinesKeyListener implements View.OnKeyListener {

    private int maxLines = 7;

    public MaxLinesKeyListener(int lines)
    {
        maxLines = lines;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if((keyCode == KeyEvent.KEYCODE_ENTER)
            && (event.getAction() == KeyEvent.ACTION_UP)) {
            EditText et = (EditText)v;
            String content = et.getText().toString();
            // split drops trailing empty strings, so "a\nb\nc\n" counts 3 lines. With maxLines 3
            // it is cut to "a\nb\nc".
            String lines[] = content.split("\\n");
            if(lines.length >= maxLines){
                String newContent = content.substring(0,
                                        content.lastIndexOf("\n"));
                // Clearing and then appending leaves the cursor at the end of the shortened text.
                et.setText("");
                et.append(newContent);
            }
        }
        // Returning false lets the key event continue to the view's normal handling.
        return false;
    }
}
