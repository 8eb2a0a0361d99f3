/*
 * Checked exception for a failed network link. It can carry an optional detail message.
 */
package com.brasavel.asmack;

public class NetLinkFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetLinkFailedException() {
    }

    public NetLinkFailedException(String detailMessage) {
        super(detailMessage);
    }
}
