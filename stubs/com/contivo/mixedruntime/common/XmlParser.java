// Stand-in for the runtime class XmlParser: walks a pull parser and fills the source data map through the input blocks.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.InputBlock;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.transform.MapTrace;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser implements InputParser {
    private final XmlPullParser parser;
    private final Map<String, Integer> blockMap;
    private final InputBlock[] blocks;
    private DiskBackedMap<CacheKey, Object> dataMap;
    private DiskBackedMap<CacheKey, MapTrace> traceMap;
    private Context context;
    private InputStream input;
    private String encoding;
    private String currNodeName;
    private String currText;

    public XmlParser(XmlPullParser parser, Map<String, Integer> blockMap, InputBlock[] blocks,
            DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap, boolean validate,
            String delimiter, long skip) {
        this.parser = parser;
        this.blockMap = blockMap;
        this.blocks = blocks;
        this.dataMap = dataMap;
        this.traceMap = traceMap;
    }

    /** A null stream is no input. */
    public void setInput(InputStream input, String encoding) {
        this.input = input;
        this.encoding = encoding;
    }

    public boolean hasInput() {
        return input != null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void resetMaps(DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap,
            DiskBackedMap<CacheKey, Object> extraDataMap) {
        this.dataMap = dataMap;
        this.traceMap = traceMap;
    }

    public String getCurrNodeName() {
        return currNodeName;
    }

    public String getCurrText() {
        return currText;
    }

    /** An element's xpath is its parent's xpath, "|" and its name; the blocks say which elements are fields. */
    public void parse() throws Exception {
        parser.setInput(input, encoding);
        IterationList hierarchy = new IterationList();
        Deque<InputBlock> groups = new ArrayDeque<InputBlock>();
        // For each open group, how many iterations of each looping child it has had
        Deque<Map<InputBlock, Integer>> loopCounts = new ArrayDeque<Map<InputBlock, Integer>>();
        loopCounts.push(new HashMap<InputBlock, Integer>());
        String rootXpath = blocks[0].getXpath();
        String path = rootXpath.substring(0, rootXpath.lastIndexOf('|'));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (context.isTerminated()) {
                throw new ParserUtil.InputTerminated();
            }
            if (event == XmlPullParser.START_TAG) {
                currNodeName = parser.getName();
                Integer number = blockMap.get(path + "|" + currNodeName);
                if (number == null) {
                    throw new XmlPullParserException("Element " + currNodeName + " is not defined under " + path, parser, null);
                }
                InputBlock block = blocks[number];
                if (block.getFieldFormat() != null) {
                    currText = parser.nextText();
                    block.populate(hierarchy, dataMap, context, this, traceMap);
                    continue;
                }
                if (block.isLooping()) {
                    Map<InputBlock, Integer> counts = loopCounts.peek();
                    Integer count = counts.get(block);
                    hierarchy.addIndex(count == null ? 0 : count);
                    counts.put(block, count == null ? 1 : count + 1);
                }
                block.populate(hierarchy, dataMap, context, this, traceMap);
                groups.push(block);
                loopCounts.push(new HashMap<InputBlock, Integer>());
                path = block.getXpath();
            } else if (event == XmlPullParser.END_TAG) {
                InputBlock block = groups.pop();
                loopCounts.pop();
                for (InputBlock child : blocks) {
                    if (child.getParent() == block && child.isLooping()) {
                        child.endLoop(hierarchy, dataMap, this, context);
                    }
                }
                block.finish(hierarchy, dataMap, traceMap, context, this);
                if (block.isLooping()) {
                    hierarchy.removeLastIndex();
                }
                path = path.substring(0, path.lastIndexOf('|'));
            }
        }
        context.inputFinished();
    }
}
