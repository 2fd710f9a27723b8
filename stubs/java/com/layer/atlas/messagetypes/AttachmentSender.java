// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a sender behind a button of the composer, with a title and an icon.
package com.layer.atlas.messagetypes;

public abstract class AttachmentSender extends MessageSender {
    private final String title;
    private final int icon;

    protected AttachmentSender(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public abstract boolean requestSend();
}
