// Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient): an error of the chat service.
package com.layer.sdk.exceptions;

public class LayerException extends Exception {
    public LayerException(String message) {
        super(message);
    }
}
