// Stand-in for the Estimote Android SDK (not served on a public registry): an Estimote nearable sticker.
package com.estimote.sdk;

public class Nearable {
    public String identifier;
}
