// Stand-in for the runtime class RecursiveRegexParser: a plain stand-in that parses as a namespace-aware pull parser.
package com.contivo.mixedruntime.common;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecursiveRegexParser extends MXParser {
    public RecursiveRegexParser(XmlPullParser parser, ParsingMachine.MachineFinder finder, String rootPath)
            throws XmlPullParserException {
        setFeature(FEATURE_PROCESS_NAMESPACES, true);
    }
}
