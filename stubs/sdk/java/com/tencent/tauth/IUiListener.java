// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth); the real SDK is not available here.
package com.tencent.tauth;

/**
 * Result of a QQ sign-in or share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
