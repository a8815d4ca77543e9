/*
 * Parses and validates a profile XML string into four immutable fields. read walks the document
 * strictly in order with a pull parser: a root element oria_android carrying a version attribute,
 * then appid, trackid, and a server element holding url and code, then the end of the document;
 * any other element, order or extra element raises an exception. The private constructor then
 * rejects empty values, an appid that differs from the given package name, and any version other
 * than 1.
 */
package jp.co.telvezo.optimalremote;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ORIAProfile {
    /**
     * Only profiles whose root version attribute equals this string are accepted.
     */
    private static final String EXPECTED_PROFILE_VERSION = "1";

    public final String appId;
    public final String trackId;
    public final String url;
    public final String code;

    public static ORIAProfile read(String profile, String packageName) throws XmlPullParserException, IOException, IllegalArgumentException {
        // getBytes encodes with the platform default charset, while the parser is told the input
        // is UTF-8.
        InputStream is = new ByteArrayInputStream(profile.getBytes());
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(is, "UTF-8");

        expectStartTagEvent(xmlParser);
        expectTag(xmlParser, "oria_android");

        // The attribute is read while the parser still sits on the root start tag; once the parser
        // moves on it is no longer available.
        String version = xmlParser.getAttributeValue(null, "version");
        String appId = parseTextTagged(xmlParser, "appid");
        String trackId = parseTextTagged(xmlParser, "trackid");

        expectStartTagEvent(xmlParser);
        expectTag(xmlParser, "server");
        String url = parseTextTagged(xmlParser, "url");
        String code = parseTextTagged(xmlParser, "code");
        // Closes server; the following end tag must close the root, so nothing may follow code
        // inside server, or server inside the root.
        expectEndTagEvent(xmlParser);

        expectEndTagEvent(xmlParser);
        expectEvent(xmlParser, XmlPullParser.END_DOCUMENT);

        return new ORIAProfile(appId, trackId, url, code, version, packageName);
    }

    private ORIAProfile(String appId, String trackId, String url, String code,
                        String version, String packageName) throws IllegalArgumentException {
        if (TextUtils.isEmpty(appId)) {
        }

        // Every value, including the package name, must be non-null and non-empty;
        // TextUtils.isEmpty covers both cases.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(trackId) ||
                TextUtils.isEmpty(url) || TextUtils.isEmpty(code) ||
                TextUtils.isEmpty(version) || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException();
        }

        // The profile is bound to one app: appid must match the package name exactly, case
        // included.
        if (!appId.equals(packageName)) {
            throw new IllegalArgumentException();
        }

        if (trackId.equals("")) {
            throw new IllegalArgumentException();
        }

        if (url.equals("")) {
            throw new IllegalArgumentException();
        }

        if (code.equals("")) {
            throw new IllegalArgumentException();
        }

        // Exact string match, so a version of "1.0" or " 1" is rejected.
        if (!version.equals(EXPECTED_PROFILE_VERSION)) {
            throw new IllegalArgumentException();
        }

        this.appId = appId;
        this.trackId = trackId;
        this.url = url;
        this.code = code;
    }

    private static void expectTag(XmlPullParser parser, String tag)
            throws IllegalArgumentException {
        if (!parser.getName().equals(tag)) {
            throw new IllegalArgumentException("Unexpected tag(" + tag + ").");
        }
    }

    private static void expectEvent(XmlPullParser parser, int xmlPullParserEvent)
            throws IllegalArgumentException {
        try {
            // Uses next rather than nextTag, and turns parser and I/O failures into
            // IllegalArgumentException.
            int event = parser.next();
            if (event != xmlPullParserEvent) {
                throw new IllegalArgumentException("Unexpected event(" + event + ")");
            }
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse.", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to parse.", e);
        }
    }

    private static void expectNextTagEvent(XmlPullParser parser, int event)
            throws XmlPullParserException, IOException, IllegalArgumentException {
        // nextTag skips whitespace-only text and throws XmlPullParserException on other text, so
        // stray text between elements fails here.
        int evt = parser.nextTag();
        if (evt != event) {
            throw new IllegalArgumentException("Unexpected event(" + evt + ").");
        }
    }

    private static void expectStartTagEvent(XmlPullParser parser)
            throws XmlPullParserException, IOException, IllegalArgumentException {
        expectNextTagEvent(parser, XmlPullParser.START_TAG);
    }

    private static void expectEndTagEvent(XmlPullParser parser)
            throws XmlPullParserException, IOException, IllegalArgumentException {
        expectNextTagEvent(parser, XmlPullParser.END_TAG);
    }

    private static String parseTextTagged(XmlPullParser parser, String tag)
            throws IllegalArgumentException, XmlPullParserException, IOException {
        expectStartTagEvent(parser);
        expectTag(parser, tag);
        // An element with no text, such as an empty appid, returns END_TAG here and is rejected
        // before the constructor's checks.
        int event = parser.next();
        if (event != XmlPullParser.TEXT) {
            throw new IllegalArgumentException("Unexpected event(" + event + ").");
        }
        String ret = parser.getText();
        expectEndTagEvent(parser);
        return ret;
    }
}
