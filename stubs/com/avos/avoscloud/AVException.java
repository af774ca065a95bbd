// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVException (not served):
// the failure passed to the in-process cloud store's callbacks.
package com.avos.avoscloud;

public class AVException extends Exception {

    /** 未归类的错误（如本地文件读写失败）。 */
    public static final int OTHER_CAUSE = -1;
    /** 要更新的对象不存在。 */
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
