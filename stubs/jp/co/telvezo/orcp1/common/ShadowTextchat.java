// Stand-in for the native library's Textchat natives (jp.co.telvezo.orcp1.common.Textchat):
// the text chat message size limits.
package jp.co.telvezo.orcp1.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Textchat.class)
public class ShadowTextchat {

    private static final int MESSAGE_BYTES_DEFAULT = 4 * 1024;
    private static final int MESSAGE_BYTES_MAX = 64 * 1024;

    @Implementation
    protected static int nativeGetMessageBytesDefault() {
        return MESSAGE_BYTES_DEFAULT;
    }

    @Implementation
    protected static int nativeGetMessageBytesMax() {
        return MESSAGE_BYTES_MAX;
    }

    @Implementation
    protected static boolean nativeVerifyMessageBytes(int messageBytesMax) {
        return messageBytesMax >= 1 && messageBytesMax <= MESSAGE_BYTES_MAX;
    }
}
