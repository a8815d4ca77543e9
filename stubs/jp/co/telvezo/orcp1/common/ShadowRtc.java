// Stand-in for the native library's Rtc natives (jp.co.telvezo.orcp1.common.Rtc): the voice call with
// the operator, kept by the host engine stand-in (jp.co.telvezo.ore1.host.ShadowHost): call states
// 0 idle, 1 ringing, 2 accepted, 3 talking; auto accept/answer; the audio tracks (on unless set off).
// No audio flows; the operator's video frames (ShadowRtcVideoFrame) go to the renderer that the app's
// renderer factory makes at the first frame. The platform set-up needs only a context.
package jp.co.telvezo.orcp1.common;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import jp.co.telvezo.ore1.host.ShadowHost;

@Implements(Rtc.class)
public class ShadowRtc {

    /** By Rtc handle: the renderer factory, and the renderer it made with the time of the first frame. */
    private static final Map<Long, Object[]> sVideo = new ConcurrentHashMap<>();

    /** The host engine hands on a video frame (solid argb) that the operator sent during the call. */
    public static void renderVideo(Rtc rtc, int width, int height, int argb) {
        Object[] v = sVideo.get((Long) ReflectionHelpers.getField(rtc, "mObjectId"));
        if (v == null) {
            return;
        }
        long now = System.nanoTime();
        if (v[1] == null) {
            v[1] = ((Rtc.IVideoRendererFactory) v[0]).createRenderer();
            v[2] = now;
        }
        if (v[1] != null) {
            ShadowRtcVideoFrame.render((Rtc.IVideoRenderer) v[1], width, height, argb, now - (Long) v[2], now);
        }
    }

    private static boolean rtc(long objectId, String op, boolean enabled) {
        ShadowHost.Engine e = ShadowHost.engine(objectId);
        return e != null && e.rtc(op, enabled);
    }

    private static boolean track(long objectId, String key, Boolean set) {
        ShadowHost.Engine e = ShadowHost.engine(objectId);
        return e != null && e.track(key, set);
    }

    @Implementation
    protected static int nativeInitAndroidGlobals(Context context) {
        return context == null ? ShadowHost.INVAL : ShadowHost.OK;
    }

    @Implementation
    protected static boolean canOperate(long objectId, int op) {
        return rtc(objectId, "canOperate", false);
    }

    @Implementation
    protected static boolean configurePreferIsac16k(long objectId, boolean enabled) {
        return rtc(objectId, "isac16k", enabled);
    }

    @Implementation
    protected static boolean configureAutoOfferEnabled(long objectId, boolean enabled) {
        return rtc(objectId, "autoOffer", enabled);
    }

    @Implementation
    protected static boolean configureAutoAcceptEnabled(long objectId, boolean enabled) {
        return rtc(objectId, "autoAccept", enabled);
    }

    @Implementation
    protected static boolean configureAutoAnswerEnabled(long objectId, boolean enabled) {
        return rtc(objectId, "autoAnswer", enabled);
    }

    @Implementation
    protected static boolean setProxy(long objectId, String userAgent, String hostname, int portNumber,
            String username, String password) {
        return rtc(objectId, "proxy", false);
    }

    @Implementation
    protected static boolean setTrickleICEEnabled(long objectId, boolean enabled) {
        return rtc(objectId, "trickleIce", enabled);
    }

    @Implementation
    protected static boolean addVideoCapturer(long objectId, Rtc.IVideoCapturer capturer) {
        return capturer != null && rtc(objectId, "capturer", false);
    }

    @Implementation
    protected static boolean setRendererFactory(long objectId, Rtc.IVideoRendererFactory factory) {
        if (!rtc(objectId, "renderer", false)) {
            return false;
        }
        if (factory == null) {
            sVideo.remove(objectId);
        } else {
            sVideo.put(objectId, new Object[] {factory, null, 0L});
        }
        return true;
    }

    @Implementation
    protected static boolean open(long objectId, String ices) {
        return rtc(objectId, "open", false);
    }

    @Implementation
    protected static boolean accept(long objectId, boolean open) {
        return rtc(objectId, "accept", open);
    }

    @Implementation
    protected static boolean offer(long objectId) {
        return rtc(objectId, "offer", false);
    }

    @Implementation
    protected static boolean answer(long objectId) {
        return rtc(objectId, "answer", false);
    }

    @Implementation
    protected static boolean hangUp(long objectId) {
        return rtc(objectId, "hangUp", false);
    }

    @Implementation
    protected static boolean getLocalAudioTrackEnabled(long objectId, int id, int number) {
        return track(objectId, "local " + id + " " + number, null);
    }

    @Implementation
    protected static boolean setLocalAudioTrackEnabled(long objectId, int id, int number, boolean enable) {
        track(objectId, "local " + id + " " + number, enable);
        return ShadowHost.engine(objectId) != null;
    }

    @Implementation
    protected static boolean getRemoteAudioTrackEnabled(long objectId, int id, int number) {
        return track(objectId, "remote " + id + " " + number, null);
    }

    @Implementation
    protected static boolean setRemoteAudioTrackEnabled(long objectId, int id, int number, boolean enable) {
        track(objectId, "remote " + id + " " + number, enable);
        return ShadowHost.engine(objectId) != null;
    }

    @Implementation
    protected static boolean getLocalPrimaryAudioTrackEnabled(long objectId) {
        return rtc(objectId, "getMic", false);
    }

    @Implementation
    protected static boolean setLocalPrimaryAudioTrackEnabled(long objectId, boolean enable) {
        return rtc(objectId, "mic", enable);
    }

    @Implementation
    protected static boolean getRemotePrimaryAudioTrackEnabled(long objectId) {
        return track(objectId, "remote primary", null);
    }

    @Implementation
    protected static boolean setRemotePrimaryAudioTrackEnabled(long objectId, boolean enable) {
        track(objectId, "remote primary", enable);
        return ShadowHost.engine(objectId) != null;
    }
}
