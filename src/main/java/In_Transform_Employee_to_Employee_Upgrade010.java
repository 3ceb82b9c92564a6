/*
 * Reads an XML input stream and exposes it to a transform runtime as five fixed input blocks: a
 * root group, one looping group under it, and three text fields inside that group. A static
 * initializer loads restriction tables through the class loader and fills the shared blocks array,
 * and the first constructor indexes each block by its pipe-separated path in the shared blockMap.
 * The XmlParser built in the constructor writes parsed values into a per-instance cache keyed by
 * iteration position, and the blocks read that cache back when the transform starts groups or
 * emits field values. setContext must run before parse or reset, since both use the stored
 * context; parsing then runs on a one-shot actor that marks the input finished and pings the
 * context inbox when done.
 */
import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.contivo.mixedruntime.IDataLoader;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.InputParser;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.IterationList;
import com.contivo.mixedruntime.common.NodeData;
import com.contivo.mixedruntime.common.ParsingMachine;
import com.contivo.mixedruntime.common.RecursiveRegexParser;
import com.contivo.mixedruntime.common.XmlParser;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.ForgetfulCache;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Input;
import com.contivo.mixedruntime.model.InputBlock;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.OutputValue;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Restrictions;
import com.contivo.transform.MapTrace;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class In_Transform_Employee_to_Employee_Upgrade010 implements Input {
    /**
     * Output whose value callback discards whatever it receives; any other callbacks keep the
     * behaviour OutputValue already gives them.
     */
    protected final static Output NOOP_VISITOR = new OutputValue() {
        @Override
        public void value(NodeData nodeData, Object obj) { }
    };

    public static final IOType TYPE = IOType.XML;
    /**
     * Used for both the constructor's and setSource's setInput calls, so every stream this class
     * reads is decoded the same way.
     */
    public final static String ENCODING = "ISO-8859-1";

    /**
     * Static and shared by every instance: maps each block's xpath to its index in blocks, filled
     * once by the first constructor to find it empty.
     */
    private static Map<String,Integer> blockMap = new HashMap<String,Integer>();

    /**
     * Static, so each constructor call overwrites the flag for all instances; the block callbacks
     * read it at parse time rather than capturing it.
     */
    private static boolean iterationValidationOff = false;

    private XmlParser parser;
    /**
     * Replaced wholesale by reset; the instance registered with the context in setContext is the
     * one current at that moment.
     */
    private DiskBackedMap<CacheKey, Object> dataMap;
    private Context transformContext;
    /**
     * Starts true so an instance built with a null stream reports finished until setSource
     * supplies one.
     */
    private boolean isFinished = true;

    /**
     * Replaced in the static initializer by the table returned from the loaded Restrictions class.
     */
    private static Map<String,String[][]> restrictions = new HashMap<String,String[][]>();

    /**
     * The slot index of each block matches its getNumber, which getParent links and the fillNoData
     * ranges (0 to 4, 1 to 4) depend on.
     */
    public static InputBlock[] blocks = new InputBlock[5];

    static {
        try {
            // The restriction class is loaded by name at class initialization; a missing class, a
            // wrong type or a failing constructor surfaces as ExceptionInInitializerError and
            // leaves this class unusable.
            restrictions = ((Restrictions) (In_Transform_Employee_to_Employee_Upgrade010.class.getClassLoader().loadClass("S_Restriction_In_Transform_Employee_to_Employee_Upgrade010").newInstance())).getRestrictions();
            // Must complete before any constructor runs, because the constructor reads getXpath
            // from every slot of blocks and a null slot would fail there.
            createSourceBlocks();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * skip is handed straight to XmlParser; iterationValidationOff is written to the static field,
     * not kept per instance.
     */
    public In_Transform_Employee_to_Employee_Upgrade010(InputStream inputStream, long skip, boolean iterationValidationOff) throws Exception {
        In_Transform_Employee_to_Employee_Upgrade010.iterationValidationOff = iterationValidationOff;
        MXParser mxParser = new MXParser();
        // Namespace processing is enabled on the pull parser before it is possibly wrapped, so the
        // wrapper sees namespace-resolved events.
        mxParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        ParsingMachine.MachineFinder finder = null;
        // The resource is optional; when it is absent the finder stays null and the plain MXParser
        // is used.
        InputStream regexInputStream = In_Transform_Employee_to_Employee_Upgrade010.class.getResourceAsStream("In_Transform_Employee_to_Employee_Upgrade010_regex.ser");
        if (regexInputStream != null) {
            ObjectInputStream ois = new ObjectInputStream(regexInputStream);
            finder = (ParsingMachine.MachineFinder) ois.readObject();
            // Exactly one object is read from the stream before it is closed.
            ois.close();
        }

        // A serialized regex machine, when bundled, wraps the plain pull parser
        XmlPullParser xmlParser = mxParser;
        if (finder != null) {
            xmlParser = new RecursiveRegexParser(mxParser, finder, "Employee|Employeedatabase");
        }

        // Fresh cache for parsed source values; it is later passed to the context in setContext
        // and replaced on each reset.
        dataMap = new ForgetfulCache<CacheKey, Object>("SOURCE", true);
        parser = new XmlParser(xmlParser, blockMap, blocks, dataMap, null, true, "<>", skip);
        // setInput is called even for a null stream, but only a non-null stream clears isFinished.
        parser.setInput(inputStream, ENCODING);
        if (inputStream != null) {
            isFinished = false;
        }
        // Synchronizing on the shared map keeps two instances built at once from filling it twice;
        // later instances see it non-empty and skip. For example the Id block's path
        // "Employee|Employeedatabase|Employees1|Id" maps to 2.
        synchronized(blockMap) {
            if (blockMap.isEmpty()) {
                for (int i = 0; i < blocks.length; i++) {
                    blockMap.put(blocks[i].getXpath(), i);
                }
            }
        }
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Swaps in a new cache and points the context slot at index, the identity buffer and the
     * parser at it; setContext must already have run or transformContext is null here.
     */
    public void reset(int index) {
        dataMap = new ForgetfulCache<CacheKey, Object>("SOURCE", true);
        transformContext.setInputDataMap(dataMap, index);
        transformContext.resetIdentityBuffer(index);
        parser.resetMaps(dataMap, null, null);
    }

    @Override
    public boolean hasSource() {
        return parser.hasInput();
    }

    /**
     * The source is cast to InputStream, so any other type throws ClassCastException after
     * isFinished has already been cleared.
     */
    public void setSource(final Object source) {
        isFinished = false;
        parser.setInput((InputStream) source, ENCODING);
    }

    @Override
    public void setContext(final Context transformContext) {
        // The current dataMap is added to the context here; a later reset updates the context
        // through setInputDataMap at a given index instead.
        this.transformContext = transformContext;
        this.transformContext.addInputDataMap(dataMap);
        this.transformContext.initializeIdentityBuffer();
        parser.setContext(transformContext);
    }

    /**
     * The loader is ignored; this input reads only from the stream given to setInput.
     */
    public void setLoader(IDataLoader loader) {
    }

    @Override
    public Block[] getOutputBlocks() {
        return blocks;
    }

    @Override
    public Map<String,Integer> getBlockMap() {
        return blockMap;
    }

    @Override
    public DiskBackedMap<CacheKey, Object> getDataMap() {
        return dataMap;
    }

    /**
     * No trace map is kept, so callers always get null.
     */
    public DiskBackedMap<CacheKey, MapTrace> getTraceMap() {
        return null;
    }

    /**
     * No extra data map is kept, so callers always get null.
     */
    public DiskBackedMap<CacheKey, Object> getExtraDataMap() {
        return null;
    }

    /**
     * Fills slot 0 with the root block, then delegates the four descendant slots to
     * createSourceBlocks0.
     */
    public static void createSourceBlocks() {
        addBlock(new InputBlock() {
            String xPath = "Employee|Employeedatabase";
            private final String name = "Employeedatabase";
            private final int depth = 2;

            @Override
            public void start(IterationHierarchy hierarchy,
                              DiskBackedMap<CacheKey, Object> dataMap, Context transformContext,
                              DiskBackedMap<CacheKey, MapTrace> traceDataMap, Output output) {
                // The root reads with index 1 and a true flag, unlike the child blocks, which pass
                // 0 and iterationValidationOff; a null result means the document root did not
                // match, and the exception stops the transform.
                Object context = ParserUtil.getData(this, 1, true, hierarchy,
                        dataMap, transformContext, traceDataMap);
                if (context != null) {
                    output.start(new GroupData("Employeedatabase", "", false, null));
                } else {
                    throw new RuntimeException("Input Data does not match the Interface definition");
                }
            }

            @Override
            public String getXpath() {
                return xPath;
            }

            public int getNumber() {
                return 0;
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void populate(IterationHierarchy hierarchy,
                                 DiskBackedMap<CacheKey, Object> dataMap, Context transformContext,
                                 Object parser, DiskBackedMap<CacheKey, MapTrace> traceDataMap) {
                CacheKey key = hierarchy.getKey(this, true);
                // Stores the current element name under this iteration's key and hands that key to
                // the context for processing.
                dataMap.put(key, ((InputParser)parser).getCurrNodeName());
                transformContext.processBlock(this, key);
            }

            public void finish(IterationHierarchy hierarchy,
                               DiskBackedMap<CacheKey, Object> dataMap,
                               DiskBackedMap<CacheKey, MapTrace> traceDataMap, Context transformContext,
                               Object parser) {
                // When the root closes, blocks 0 through 4, the whole tree, are filled with
                // no-data markers wherever no value was parsed.
                ParserUtil.fillNoData(blocks, 0, 4, hierarchy, dataMap, traceDataMap, transformContext, parser);
            }

            public int lastChild() {
                return 4;
            }
        }, 0);


        createSourceBlocks0();
    }

    public static void createSourceBlocks0() {
        addBlock(new InputBlock() {
            String xPath = "Employee|Employeedatabase|Employees1";
            private final String name = "Employees1";
            private final int depth = 3;
            @Override
            public void start(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context context, DiskBackedMap<CacheKey, MapTrace> traceDataMap, Output output) {
                // A group is started only when data exists and is not the no-data marker, so an
                // absent Employees1 iteration produces no group output.
                Object data = ParserUtil.getData(this, 0, iterationValidationOff, hierarchy, dataMap, context, traceDataMap);
                if (data != null && !ParserUtil.isNoData(data)) {
                    output.start(new GroupData("Employees1", "", false, null));
                }
            }

            public void populate(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, Object parser, DiskBackedMap<CacheKey, MapTrace> traceDataMap) {
                CacheKey key = hierarchy.getKey(this, true);
                // Skips keys already filled, so a repeated populate for the same iteration does
                // not overwrite the stored group data.
                if (!dataMap.containsKey(key)) {
                    ParserUtil.populateGroup(this, key, hierarchy.getIndex(this, false), -1, iterationValidationOff, hierarchy, dataMap, transformContext, parser, traceDataMap);
                }
            }

            public void endLoop(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Object parser, Context transformContext) {
                // One loop marker per loop key holds the last path segment; for
                // "Employee|Employeedatabase|Employees1" lastIndexOf('|') points before
                // "Employees1", which is the stored value. getRealIndices returns null when this
                // marker is missing.
                CacheKey key = hierarchy.getLoopKey(this, true);
                if (!dataMap.containsKey(key)) {
                    dataMap.put(key, xPath.substring(xPath.lastIndexOf('|') + 1));
                    transformContext.processBlock(this, key);
                }
            }

            @Override
            public boolean isLooping() {
                return true;
            }

            public void finish(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceDataMap, Context transformContext, Object parser) {
                // Covers only this group and its three fields (1 to 4), with an extra false
                // argument that the root's call does not pass.
                ParserUtil.fillNoData(blocks, 1, 4, hierarchy, dataMap, traceDataMap, transformContext, parser, false);
            }

            public int lastChild() {
                return 4;
            }

            @Override
            public String getXpath() {
                return xPath;
            }

            public int getNumber() {
                return 1;
            }

            public int getDepth() {
                return depth;
            }

            public Block getParent() {
                return blocks[0];
            }

            public boolean isMandatory() {
                return false;
            }
            public String getName() {
                return name;
            }

            // This group reads no attribute fields, so the returned list is empty.
            final String[] attrFields = new String[0];
            public List<String> getAttrFieldPaths() {
                return Arrays.asList(attrFields);
            }

        }, 1);

        addBlock(new InputBlock() {
            String xPath = "Employee|Employeedatabase|Employees1|Id";
            private final String name = "Id";
            private final int depth = 4;
            public FieldFormat getFieldFormat() {
                return format;
            }
            // Name and Designation are built with identical format arguments, so a change here
            // likely needs to be repeated in both.
            final FieldFormat format = new FieldFormat(200, 1, 0, 10, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false), new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE, true, ' ', false, false), "", (String[][]) null, 0, null, false, null, -1, 6, 0, true, null, false);
            @Override
            public void process(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, DiskBackedMap<CacheKey, MapTrace> traceDataMap, Output output) {
                Object domain = ParserUtil.getData(this, 0, iterationValidationOff, hierarchy, dataMap, transformContext, traceDataMap);
                // There is no check on domain here, unlike the group start, so each call emits a
                // value whatever getData returns.
                output.value(new FieldData("Id", "", 1, 200, false, FieldData.FieldType.element, null), domain);
            }

            public void populate(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, Object parser, DiskBackedMap<CacheKey, MapTrace> traceDataMap) {
                CacheKey key = hierarchy.getKey(this,true);
                if (!dataMap.containsKey(key)) {
                    // The field is read from the parser only when this iteration's key is still
                    // empty, keeping the first value stored.
                    ParserUtil.populateField(this, key, 0, 1, iterationValidationOff, true, hierarchy,
                            dataMap, transformContext, parser, traceDataMap, true, false);
                }
            }

            @Override
            public String getXpath() {
                return xPath;
            }

            public int getNumber() {
                return 2;
            }

            public int getDepth() {
                return depth;
            }

            public Block getParent() {
                return blocks[1];
            }

            public boolean isMandatory() {
                return false;
            }
            public String getName() {
                return name;
            }
            public String getLogicalRecord() {
                // Returns the same path as xPath.
                return "Employee|Employeedatabase|Employees1|Id";
            }
        }, 2);

        addBlock(new InputBlock() {
            String xPath = "Employee|Employeedatabase|Employees1|Name";
            private final String name = "Name";
            private final int depth = 4;
            public FieldFormat getFieldFormat() {
                return format;
            }
            final FieldFormat format = new FieldFormat(200, 1, 0, 10, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false), new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE, true, ' ', false, false), "", (String[][]) null, 0, null, false, null, -1, 6, 0, true, null, false);
            @Override
            public void process(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, DiskBackedMap<CacheKey, MapTrace> traceDataMap, Output output) {
                Object domain = ParserUtil.getData(this, 0, iterationValidationOff, hierarchy, dataMap, transformContext, traceDataMap);
                // Same pattern as Id: the cached value is emitted without a null or no-data check.
                output.value(new FieldData("Name", "", 1, 200, false, FieldData.FieldType.element, null), domain);
            }

            public void populate(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, Object parser, DiskBackedMap<CacheKey, MapTrace> traceDataMap) {
                CacheKey key = hierarchy.getKey(this,true);
                if (!dataMap.containsKey(key)) {
                    // As with Id, an already-filled key is left untouched.
                    ParserUtil.populateField(this, key, 0, 1, iterationValidationOff, true, hierarchy,
                            dataMap, transformContext, parser, traceDataMap, true, false);
                }
            }

            @Override
            public String getXpath() {
                return xPath;
            }

            public int getNumber() {
                return 3;
            }

            public int getDepth() {
                return depth;
            }

            public Block getParent() {
                return blocks[1];
            }

            public boolean isMandatory() {
                return false;
            }
            public String getName() {
                return name;
            }
            public String getLogicalRecord() {
                return "Employee|Employeedatabase|Employees1|Name";
            }
        }, 3);

        addBlock(new InputBlock() {
            String xPath = "Employee|Employeedatabase|Employees1|Designation";
            private final String name = "Designation";
            private final int depth = 4;
            public FieldFormat getFieldFormat() {
                return format;
            }
            final FieldFormat format = new FieldFormat(200, 1, 0, 10, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false), new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE, true, ' ', false, false), "", (String[][]) null, 0, null, false, null, -1, 6, 0, true, null, false);
            @Override
            public void process(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, DiskBackedMap<CacheKey, MapTrace> traceDataMap, Output output) {
                Object domain = ParserUtil.getData(this, 0, iterationValidationOff, hierarchy, dataMap, transformContext, traceDataMap);
                // Same pattern as Id: the cached value is emitted without a null or no-data check.
                output.value(new FieldData("Designation", "", 1, 200, false, FieldData.FieldType.element, null), domain);
            }

            public void populate(IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap, Context transformContext, Object parser, DiskBackedMap<CacheKey, MapTrace> traceDataMap) {
                CacheKey key = hierarchy.getKey(this,true);
                if (!dataMap.containsKey(key)) {
                    // As with Id, an already-filled key is left untouched.
                    ParserUtil.populateField(this, key, 0, 1, iterationValidationOff, true, hierarchy,
                            dataMap, transformContext, parser, traceDataMap, true, false);
                }
            }

            @Override
            public String getXpath() {
                return xPath;
            }

            public int getNumber() {
                return 4;
            }

            public int getDepth() {
                return depth;
            }

            public Block getParent() {
                return blocks[1];
            }

            public boolean isMandatory() {
                return false;
            }
            public String getName() {
                return name;
            }
            public String getLogicalRecord() {
                return "Employee|Employeedatabase|Employees1|Designation";
            }
        }, 4);

    }

    /**
     * index must lie within 0 to 4; anything else throws ArrayIndexOutOfBoundsException during
     * class initialization.
     */
    protected static void addBlock(InputBlock block, int index) {
        blocks[index] = block;
    }

    @Override
    public void parse() {
        // Returns at once; parsing continues on a new actor. The second argument joins the class
        // name with a random UUID, so each call passes a distinct string.
        transformContext.addActor(InputActor.class, this.getClass().getName() + UUID.randomUUID().toString()).tell(new InputMessage(), ActorRef.noSender());
    }

    /**
     * Inner, not static, so each message carries the outer instance and parses with its parser and
     * context.
     */
    public class InputMessage {
        public void parse() {
            try {
                // InputTerminated is swallowed as a normal stop, while any other exception is
                // reported through terminate.
                parser.parse();
            } catch  (ParserUtil.InputTerminated e) {
            } catch (Exception e) {
                transformContext.terminate(e);
            }
            // Runs on every path, success or failure, so whoever waits on the inbox is always
            // woken and sees isFinished true.
            isFinished = true;
            transformContext.getInbox().getRef().tell("", ActorRef.noSender());
        }
    }

    public static class InputActor extends UntypedActor {
        public void onReceive(Object message) throws Exception {
            if (message instanceof InputMessage) {
                InputMessage inputMessage = (InputMessage)message;
                // Under Akka's rules, stopping self takes effect after the current message, so
                // this actor handles exactly one InputMessage and then ends; any other message
                // type is ignored.
                getContext().stop(getSelf());
                inputMessage.parse();
            }
        }
    }

    private static IterationList copy(IterationHierarchy hierarchy) {
        IterationList iterationList = new IterationList();
        // The hierarchy is cast to IterationList, so a different IterationHierarchy implementation
        // throws ClassCastException; the copy leaves the caller's list unchanged.
        iterationList.copy((IterationList)hierarchy);
        return iterationList;
    }

    // Collects the stored Integer indices of consecutive iterations of the block
    private static List<Integer> getRealIndices(Block block, IterationList hierarchy, DiskBackedMap<CacheKey,Object> dataMap) {
        // A looping block whose loop has not ended yet gives null, which is distinct from an empty
        // list.
        if (block.isLooping() && !dataMap.containsKey(hierarchy.getLoopKey(block, true))) {
            return null;
        }
        List<Integer> indices = new ArrayList<Integer>();
        // Appends a probe index starting at 0 and walks 0, 1, 2 and so on until a key is missing
        // or holds a non-Integer. If keys 0 and 1 hold 7 and 9 and key 2 is absent, the result is
        // [7, 9].
        hierarchy.addIndex(0);
        CacheKey key = hierarchy.getKey(block, true);
        while (dataMap.containsKey(key)) {
            Object obj = dataMap.get(key);
            if (obj instanceof Integer) {
                indices.add((Integer)obj);
                hierarchy.addIndex(hierarchy.removeLastIndex() + 1);
            } else {
                break;
            }
            key = hierarchy.getKey(block, true);
        }
        // Removes the probe index so the hierarchy ends at the depth it had on entry; the caller's
        // list is mutated during the call.
        hierarchy.removeLastIndex();
        return indices;
    }
}
