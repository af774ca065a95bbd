// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVException (not served):
// the failure passed to the in-process cloud store's callbacks.
package com.avos.avoscloud;

public class AVException extends Exception {

    /**
     * Only a message is kept in this stub, while the SDK's AVException also carries an error code
     * read with getCode.
     */
    public AVException(String message) {
        super(message);
    }
}
