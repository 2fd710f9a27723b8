/*
 * Stand-in for the Branch SDK's io.branch.referral.util.LinkProperties (a deep-link service, not
 * rebuilt): the channel and feature of a link.
 */
package io.branch.referral.util;

public class LinkProperties {
    private String channel = "";
    private String feature = "";

    /** Feature the link is made for, e.g. "sharing". */
    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    /** Channel the link is shared through, e.g. "android". */
    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public String getFeature() {
        return feature;
    }
}
