// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a text field with a send button and one button per attachment sender; typing is reported to the
// chat service.
package com.layer.atlas;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.layer.atlas.messagetypes.AttachmentSender;
import com.layer.atlas.messagetypes.MessageSender;
import com.layer.atlas.messagetypes.text.TextSender;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.List;

public class AtlasMessageComposer extends LinearLayout {
    private final EditText text;
    private final Button send;
    private final List<MessageSender> senders = new ArrayList<>();
    private LayerClient layerClient;
    private Conversation conversation;
    private TextSender textSender;

    public AtlasMessageComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        text = new EditText(context);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText(android.R.string.ok);
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSender != null && textSender.requestSend(text.getText().toString())) {
                    text.setText("");
                }
            }
        });
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (layerClient != null && conversation != null) {
                    layerClient.sendTypingIndicator(conversation, s.length() > 0);
                }
            }
        });
    }

    public AtlasMessageComposer init(LayerClient layerClient, ParticipantProvider participantProvider) {
        this.layerClient = layerClient;
        return this;
    }

    public AtlasMessageComposer setTextSender(TextSender textSender) {
        this.textSender = textSender;
        senders.add(textSender);
        initSenders();
        return this;
    }

    public AtlasMessageComposer setConversation(Conversation conversation) {
        this.conversation = conversation;
        initSenders();
        return this;
    }

    public AtlasMessageComposer addAttachmentSenders(final AttachmentSender... attachmentSenders) {
        for (final AttachmentSender sender : attachmentSenders) {
            senders.add(sender);
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(sender.getIcon());
            button.setContentDescription(sender.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sender.requestSend();
                }
            });
            // Each attachment sender gets its own button, placed ahead of the text field. The
            // Atlas composer instead lists its attachment senders in a menu behind one attach
            // button.
            addView(button, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        initSenders();
        return this;
    }

    private void initSenders() {
        for (MessageSender sender : senders) {
            sender.init(getContext(), layerClient, conversation);
        }
    }
}
