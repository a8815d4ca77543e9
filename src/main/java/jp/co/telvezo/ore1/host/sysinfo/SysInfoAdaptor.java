/*
 * Serves system-information items to a peer, category by category. Iterators are registered per
 * category byte with add. pushItems picks the iterator for the requested category, rewinds it and
 * makes it active, and hasMoreItems and popItem then drain it one item at a time. setPeerCaps
 * parses a roles list from the peer's capability bytes and passes it to the callback. getCaps and
 * encodeForPeer supply this side's fixed capability bytes and the encoding for outgoing values.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import jp.co.telvezo.orcp1.host.SysInfo;

public class SysInfoAdaptor implements SysInfo.IProvider {

    private static final String FORMAT = "FMT1";
    /**
     * The literal holds &quot; entities, the same form escape produces for double quotes.
     */
    private static final String CAPS_BASE_1_1 = FORMAT + "SystemInfoPushProtocolVersion=&quot;1.1&quot;";

    public interface ICallback {
        void onRoles(String[] roles);
    }

    private static class CallbackBase implements ICallback {
        @Override
        public void onRoles(String[] roles) {
            // NOP;
        }
    }

    // cache
    private final byte[] mCapsBytes;

    private final SparseArray<IItemIterator> mIterators;
    // reference
    private final ICallback mCallback;
    private final SysInfo.CallbackProtocolEncoding mCallbackProtocolEncoding;

    private IItemIterator mActiveIterator = null;

    public SysInfoAdaptor(ICallback callback, SysInfo.CallbackProtocolEncoding callbackProtocolEncoding) {
        super();
        // Encoded once with the platform default charset; getCaps returns this same array each
        // time.
        mCapsBytes = CAPS_BASE_1_1.getBytes();
        mIterators = new SparseArray<IItemIterator>();
        mCallback = callback;
        mCallbackProtocolEncoding = callbackProtocolEncoding;
    }

    public SysInfoAdaptor(ICallback callback) {
        this(callback, null);
    }

    public SysInfoAdaptor(SysInfo.CallbackProtocolEncoding callbackProtocolEncoding) {
        this(new CallbackBase(), callbackProtocolEncoding);
    }

    public SysInfoAdaptor() {
        this(new CallbackBase(), null);
    }

    public boolean add(byte category, IItemIterator iterator) {
        if (iterator == null) {
            throw new IllegalArgumentException("iterator is null.");
        }
        // Each category can be registered once; a second add for it returns false and keeps the
        // first iterator.
        if (mIterators.indexOfKey(category) >= 0) {
            return false;
        }
        mIterators.append(category, iterator);
        return true;
    }

    @Override
    public byte[] encodeForPeer(String value) {
        try {
            // With no encoding source the value is encoded as MS932; a null encoding name or one
            // the platform lacks gives null instead of bytes.
            if (mCallbackProtocolEncoding == null) {
                return value.getBytes("MS932");
            }
            String protocolEncoding = mCallbackProtocolEncoding.getProtocolEncoding();
            if (protocolEncoding == null) {
                return null;
            }
            return value.getBytes(protocolEncoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public byte[] getCaps() {
        return mCapsBytes;
    }

    // #region #abort()

    @Override
    public void abort() {
        // 現状何もしていない
    }

    // #region #setPeerCaps()

    @Override
    public void setPeerCaps(byte[] caps) {
        String[] roles = extractRoles(caps);
        if (roles != null) {
            mCallback.onRoles(roles);
        }
    }

    // #region #pushItems()

    @Override
    public void pushItems(byte[] categories) {
        // Only the first category byte is used, and an empty array throws. An unregistered
        // category clears the active iterator, so hasMoreItems then reports false.
        byte category = categories[0];
        IItemIterator iterator = mIterators.get(category);
        if (iterator != null) {
            iterator.update();
            mActiveIterator = iterator;
        }
        else {
            mActiveIterator = null;
        }
    }

    @Override
    public boolean hasMoreItems() {
        if (mActiveIterator == null) {
            return false;
        }
        return mActiveIterator.hasNext();
    }

    @Override
    public SysInfo.Item popItem() {
        if (!hasMoreItems()) {
            return null;
        }
        SysInfo.IItem item = mActiveIterator.next();
        // A null item makes this call return null, though later items may remain.
        if (item == null) {
            return null;
        }
        return new SysInfo.Item(item.getKey(), item.getValue());
    }

    // #region 内部

    private static String[] extractRoles(byte[] caps) {
        final int ROLES_MIN_LENGTH = 2;
        if (caps == null) {
            return null;
        }
        if (caps.length < ROLES_MIN_LENGTH) {
            return null;
        }
        // Expected layout: byte 0 is 1, byte 1 is ROLES (99), and the rest is comma-separated text
        // in the default charset; {1, 99, 'a', ',', 'b'} gives ["a", "b"].
        if (caps[0] != 1) {
            return null;
        }
        if (caps[1] != SysInfoCategory.ROLES) {
            return null;
        }
        String commaJoined = new String(caps, ROLES_MIN_LENGTH, caps.length - ROLES_MIN_LENGTH);
        if (commaJoined.length() == 0) {
            // check at least 1 item exist for roles array.
            return null;
        }
        Log.i("SysInfoAdaptor.extractRoles", commaJoined);
        // split drops trailing empty strings, so "a,b," also gives ["a", "b"].
        return commaJoined.split(",");
    }

    /**
     * Replaces ampersand, double quote and space with &amp;, &quot; and &nbsp;, one character at a
     * time, so produced entities are never escaped twice; a "b" becomes a&nbsp;&quot;b&quot;, and
     * an empty string stays empty.
     */
    public static String escape(String src) {
        StringBuilder result = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(src);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '&') {
                result.append("&amp;");
            }
            else if (character == '"') {
                result.append("&quot;");
            }
            else if (character == ' ') {
                result.append("&nbsp;");
            }
            else {
                // normal characters are inserted.
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

}
