package com.lanravo.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Drives XML parsing for {@link XmlParsable} classes, delegating the XML tag parsing to them while absorbing
 * the boilerplate code required for parsing
 */
public class XmlParseHelper {

    // We don't use namespaces
    private static final String NS = null;

    /**
     * Parser and target are per-call state, so one helper must not run two parses at once.
     */
    private XmlPullParser mParser;
    private XmlParsable mXmlParsable;

    @Inject XmlParseHelper() {
    }

    private void readXml() throws IOException, XmlPullParserException {
        mParser.require(XmlPullParser.START_TAG, NS, mXmlParsable.getRootTagName());

        // The loop ends at the root's matching end tag. A nested tag with the same name as the
        // root also ends it, unless parseTag consumes that tag first.
        while (mParser.next() != XmlPullParser.END_TAG || !mParser.getName().equals(mXmlParsable.getRootTagName())) {
            // A truncated document stops the loop instead of calling next() past its end.
            if (mParser.getEventType() == XmlPullParser.END_DOCUMENT) break;

            if (mParser.getEventType() != XmlPullParser.START_TAG) continue;

            // The parsable is called only at start tags. It should consume or skip() its whole
            // element; otherwise the children of that element are dispatched as tags too.
            mXmlParsable.parseTag(this, mParser.getName());
        }
    }

    public XmlPullParser getParser() {
        return mParser;
    }

    public <T extends XmlParsable> T parse(XmlResourceParser parser, Class<T> type) throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {
        T xmlParsable = type.newInstance();

        mParser = parser;
        mXmlParsable = xmlParsable;

        // The parser is advanced two events to reach the root start tag; require() in readXml
        // throws if the tag is not there.
        mParser.next();
        mParser.next();
        readXml();

        return xmlParsable;
    }

    public interface XmlParsable {

        String getRootTagName();
        void parseTag(XmlParseHelper parseHelper, final String tag) throws IOException, XmlPullParserException;

    }

    /**
     * Skips the current {@link XmlPullParser#START_TAG}. It is expected that this method will only be called when the
     * {@link XmlPullParser#getEventType()} == {@link XmlPullParser#START_TAG}. Otherwise an {@link IllegalStateException}
     * will be thrown.
     */
    public void skip() throws IOException, XmlPullParserException {
        if (mParser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements from the current start tag, so the method returns positioned
        // on its matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (mParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
