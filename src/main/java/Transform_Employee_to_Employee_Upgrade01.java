/*
 * Maps one XML employee input onto two XML targets, an Employeedatabase document and a PO_T
 * document, by describing each target node as a Block that a runtime Context walks. Class loading
 * fills the shared TransformInfo metadata, loads the restriction table by reflection and builds
 * all nine blocks into the static blocks array. initializeTransform must run with a non-null input
 * before the Context asks any block for loop control or dependencies, because it stores the
 * input's block table and xpath index in static fields that those block methods read. Field blocks
 * pull values from input blocks by fixed position, pass them through a FieldFormat, then either
 * emit them to a visitor or store them in dataMap. All static state, including blockMap and the
 * captured input tables, is shared by every instance in the JVM.
 */
import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.IDataLoader;
import com.contivo.mixedruntime.MessageConstants;
import com.contivo.mixedruntime.RuntimeMessageException;
import com.contivo.mixedruntime.TransformInfo;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.LoopingControl;
import com.contivo.mixedruntime.common.NodeData;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.BlockBase;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.ForgetfulCache;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Input;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.OutputValue;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Restrictions;
import com.contivo.mixedruntime.model.Transform;
import com.contivo.mixedruntime.model.ValueOutput;
import com.contivo.mixedruntime.runtime.database.QueryGroupNode;
import com.contivo.mixedruntime.runtime.wrapper.PropertyNames;
import com.contivo.mixedruntime.runtime.wrapper.TransformClassProperties;
import com.contivo.mixedruntime.util.TransformUtil;
import com.contivo.transform.MapTrace;
import com.contivo.transform.MessageInfo;
import com.contivo.transform.Tag;
import com.contivo.util.StringUtil;
import com.contivo.util.UnexpectedException;
import com.contivo.util.lang.ListUtil;

import fj.F4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Besides acting as a Transform, the class answers the same calls it makes on its own input
 * (getOutputBlocks, getBlockMap, getDataMap, hasSource, parse), so it can be queried the way an
 * Input is.
 */
@SuppressWarnings("unused")
public class Transform_Employee_to_Employee_Upgrade01 implements Transform, MessageConstants, PropertyNames,TransformClassProperties {
	/**
	 * Output whose value callback discards every value it is given, for callers that need a
	 * visitor but no output.
	 */
	protected static final Output NOOP_VISITOR = new OutputValue() 	{
		public void value(NodeData data, Object value) {}
	};

	/**
	 * Xpath-to-index table of the first input passed to initializeTransform; static, so later
	 * instances reuse the first input's table.
	 */
	private static Map<String,Integer> inputBlockMap1;
	/**
	 * Block array of that same first input; populate methods index into it by fixed position (1 to
	 * 4) rather than by xpath.
	 */
	private static Block[] inputBlocks1;
	/**
	 * Xpath-to-index table for this transform's own blocks, filled once; the instance also serves
	 * as the lock for both static initialisation steps in initializeTransform.
	 */
	private static Map<String,Integer> blockMap=new HashMap<String,Integer>();
	/**
	 * Per-instance state: the Context set by setContext or initializeTransform, and the target
	 * value cache created fresh on each initializeTransform.
	 */
	private Context transformContext;
	private DiskBackedMap<CacheKey,Object> dataMap;

	/**
	 * Metadata shared by all instances and exposed through getTransformInfo, getProperty and
	 * getProperties.
	 */
	private static TransformInfo info=new TransformInfo();
	/**
	 * The source and target lists are positional: index 0 of targetQNames, targetTypes,
	 * targetRoots, targetArrays and the encodings list all describe the same target.
	 */
	private static List<QName> sourceQNames=new ArrayList<QName>();
	private static List<IOType> sourceTypes=new ArrayList<IOType>();
	private static List<QName> targetQNames=new ArrayList<QName>();
	private static List<IOType> targetTypes=new ArrayList<IOType>();
	private static List<Boolean> targetRoots=new ArrayList<Boolean>();
	private static List<Boolean> targetArrays=new ArrayList<Boolean>();

	/**
	 * Starts as an empty map and is replaced during class loading by the table that
	 * initRestrictions loads.
	 */
	public static Map<String, String[][]> restrictions = new HashMap<>();
	/**
	 * Nine slots; each block's getNumber returns the slot addBlock puts it in, and blockMap maps
	 * its xpath back to that slot.
	 */
	static public Block[] blocks = new Block[9];
	static{
			// Order here matters: metadata first, then restrictions, then blocks, so nothing below
			// depends on blocks existing before the static lists are filled.
			sourceQNames.add(new QName("","Employeedatabase"));
			sourceTypes.add(IOType.XML);

			// Target 0 is the Employeedatabase document, target 1 the PO_T document; blocks 0 and
			// 6 are the roots of these two outputs.
			targetQNames.add(new QName("","Employeedatabase"));
			targetQNames.add(new QName("","PO_T"));
			targetTypes.add(IOType.XML);
			targetTypes.add(IOType.XML);

			info.setProperty("analystVersion", "6.1.0");
			info.setProperty("community", "Hub Community");
			info.setProperty("organization", "Hub Company");
			info.setProperty("project", "PrismInternal");
			info.setProperty("mapVersion", "1");
			info.setProperty("transformName", "Transform_Employee_to_Employee_Upgrade01");
			List<String> namelist=new ArrayList<String>();
			namelist.add("Employee");
			namelist.add("TrainingPO_T");
			info.setProperty("targetObjectNames", namelist);
			info.setProperty("creationTimestamp", "2017-05-25 04:07:53 IST");
			info.setProperty("numSources", 1);
			info.setProperty("numTargets", 2);
			info.setProperty("sourceTypes", sourceTypes);
			info.setProperty("targetTypes", targetTypes);
			info.setProperty("sourceQNames", sourceQNames);
			info.setProperty("targetQNames", targetQNames);
			// One encoding per target, in the same order as targetQNames.
			info.setProperty("targetEncodings", Arrays.asList("ISO-8859-1", "ISO-8859-1"));
			// Two entries each, one per target, so both lists have the same length as
			// targetQNames.
			targetRoots.add(true); targetRoots.add(true);
			info.setProperty("targetRoots", targetRoots);
			targetArrays.add(true); targetArrays.add(true);
			info.setProperty("targetArrays", targetArrays);
			info.setProperty("parallelizeTargets", true);
		// A failure here aborts class initialisation, and the class cannot be used in that JVM
		// afterwards.
		initRestrictions();
		// Blocks are built now, but their loop-control and dependency lists can only be built
		// later, once an input has supplied inputBlocks1 and inputBlockMap1.
		createTransformBlocks();
	}

	/**
	 * Loads the restriction table from a class found by name on this class's loader, instantiates
	 * it with its no-argument constructor and casts it to Restrictions.
	 */
	public static void initRestrictions()
	{
		try
		{
			// A missing class, a failing constructor or a class that is not a Restrictions all end
			// in the catch; in the static initializer the wrapped exception surfaces as
			// ExceptionInInitializerError.
			restrictions = ((Restrictions) Transform_Employee_to_Employee_Upgrade01.class.getClassLoader().loadClass("T_Restriction_Transform_Employee_to_Employee_Upgrade01").newInstance()).getRestrictions();
		}
		catch (Exception ex)
		{
			throw new UnexpectedException(ex);
		}
	}

	/**
	 * Only the first input is used: zero inputs pass null and are rejected by the overload below;
	 * with two inputs the second is ignored.
	 */
	public void initializeTransform(Context context, Input... inputs) throws Exception {
		initializeTransform( context,(inputs.length > 0 ? inputs[0] : null));
	}


	/**
	 * Reports completion at once; this transform keeps no pending work between calls.
	 */
	public boolean isFinished()
	{
		return true;
	}

	/**
	 * Nothing to reset; per-run state is rebuilt by initializeTransform instead.
	 */
	public void reset(int i) {}

	public void setContext(Context context) {
		transformContext = context;
	}

	/**
	 * Binds one input and prepares the Context: stores the input's tables, clears the temporary
	 * fields, lets the Context generate block dependencies, indexes this transform's blocks, and
	 * finally parses the input if it has a source.
	 */
	public void initializeTransform(Context context, Input input)throws Exception {
		// A new cache on every call, so target values from an earlier run on this instance are
		// dropped.
		dataMap = new ForgetfulCache<CacheKey, Object>("TARGET", true);
		transformContext = context;
		// A null input skips all setup and throws, with a message saying one input was expected.
		if(input!=null){
				input.setContext(transformContext);
				// Synchronised so that concurrent first calls store the input tables once; once
				// set, they are never replaced, even when a later call passes a different input.
				synchronized(blockMap){
					if(inputBlockMap1==null){
						inputBlockMap1=input.getBlockMap();
						inputBlocks1 = input.getOutputBlocks();
					}
				}
			// Temporary fields are reset to empty arrays before dependencies are generated.
			createTemporaryFields(context);
			// The input's data map is passed as the only element of the array, next to this
			// transform's blocks and its own dataMap.
			context.generateDependencies(blocks, true, dataMap, null,new DiskBackedMap[]{input.getDataMap()});
			synchronized(blockMap)
			{
				// Filled only on the first call; for example "TrainingPO_T|PO_T|PONumber" maps to
				// 7 and "Employee|Employeedatabase" maps to 0.
				if(blockMap.isEmpty())
					for(int i=0 ;i<blocks.length ; i++)
						blockMap.put(blocks[i].getXpath(), i);
			}

			// Parsing runs last, after the dependency graph and block index exist.
			if(input.hasSource())
				input.parse();
		}else throw new UnexpectedException("The transform expects 1 inputs. However, only 0 input(s) are passed into the transform.");

	}
	public Map<String, String[][]> getRestrictions()
	{
		return restrictions;
	}
	/**
	 * Input-style answers: this transform has no source of its own, so setSource and parse do
	 * nothing.
	 */
	public boolean hasSource(){
		return false;
	}
	public void setSource(Object source) {}
	public Block[] getOutputBlocks(){
		return blocks;
    }
	/**
	 * Returns a new empty map on each call; there are no attribute fields.
	 */
	public Map<String, QueryGroupNode.AttrField> getAttrFields(){
		return new HashMap<String,QueryGroupNode.AttrField>();
			}
	public Map<String,Integer> getBlockMap(){
		return blockMap;
	}
	public DiskBackedMap<CacheKey,Object> getDataMap(){
		return dataMap;
	}
	/**
	 * No extra data map and no trace map are kept, so callers receive null for both.
	 */
	public DiskBackedMap<CacheKey,Object> getExtraDataMap(){
		return null;
	}
	public DiskBackedMap<CacheKey, MapTrace> getTraceMap() {
		return null;
	}
	public TransformInfo getTransformInfo() {
		return info;
	}
	/**
	 * No temporary fields are used, so both Context arrays are set to length zero rather than left
	 * as they were.
	 */
	public void createTemporaryFields(Context context){
		context.gtfs = new Object[0];
		context.gtfFormats = new FieldFormat[0];

	}
	/**
	 * Builds block 0, the Employeedatabase root, then createTransformBlocks0 adds blocks 1 to 8;
	 * child blocks find their parent through blocks[index] when getParent is called.
	 */
	public static void createTransformBlocks(){
		// Root loop group of target 0; it has no getParent override and reports depth 2, with its
		// children at 3 and grandchildren at 4.
		addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase";
            String name = "Employeedatabase";
            public void start(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context,DiskBackedMap<CacheKey,MapTrace> traceMap,Output visitor) {
                TransformUtil.startLoopGroup(this, null, null, false, false, false, false, false, null, id,traceMap, visitor);
            }
            public void end(Output visitor) {
            	   visitor.end();
            }
            // Built on first call and reused afterwards; building it earlier would fail because
            // inputBlocks1 is null until initializeTransform runs.
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) {
                    return loopControl;
                }
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                // Ties this loop group to the input block at position 1, so the Employeedatabase
                // output repeats with that input block.
                list.add(new LoopingControl(this, ListUtil.list(new LoopingControl.LoopingAssociation(inputBlocks1[1],Collections.EMPTY_LIST ,0)),1 ,0));
                loopControl=list;
                return list;
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        // Looks up the input block by xpath; if the input has no
                        // "Employee|Employeedatabase|Employees1" entry, get returns null and
                        // unboxing it throws NullPointerException.
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.LOOPING_ASSOCIATION, 0));
                return dependencies;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 0;
            }
            public int getDepth() {
            return 2;
            }
            public boolean isMandatory() {
                return false;
            }
        },0);
		createTransformBlocks0();
	}

	public static void createTransformBlocks0(){
		// Field f1 under the Employeedatabase root; its value comes from the constant rule
		// ruleBlock_0 rather than from the input value it reads.
		addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase|f1";
            String name = "f1";
            public void process(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
            	   // The flag and number arguments here match those passed to outputValue in
            	   // populate; f1, Id, Name and Designation all use the same set.
            	   TransformUtil.processField(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,false,null,false, id, dataMap, traceMap,context, visitor);
            }
              // Produces one f1 value for the current iteration id: reads input block 2, runs the
              // rule, formats the result, then emits or stores it.
              public void populate(IterationHierarchy id, DiskBackedMap<CacheKey,Object> dataMap, Context context, Object value, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
              CacheKey key = id.getKey(this, false);
              ValueOutput vo = new ValueOutput();
              	// Fills vo.value from input block 2; the value is passed to the rule, which does
              	// not use it to build the result.
              	inputBlocks1[2].process(id, context.getInputDataMap(0), context, context.getInputTraceMap(0),vo);

              CacheKey.MessageKey messageKey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
              // Sensitivity is fixed to false here, so rule errors are logged without masking.
              Object tempValue = ruleBlock_0.f(context, messageKey, false,vo.value);
              // Blank rule result: format with an empty-string default, and keep the blank rule
              // value when formatting also yields null or a blank string.
              if (ParserUtil.isBlankTargetData(tempValue)){
					Object tempObj = format.prepareTargetFieldData(context, this.getXpath(), true, true,false, "", messageKey,false);
					// keep the rule result when the prepared default is empty
					tempValue = tempObj == null || tempObj instanceof String && StringUtil.isBlank((String) tempObj) ? tempValue : tempObj;
				}
				else{
					// Non-blank result: a no-data value that is not empty-string data is formatted
					// as null; the rule's normal "test" result is formatted as is.
					tempValue = format.prepareTargetFieldData(context, this.getXpath(), true, true,false, ParserUtil.isNoData(tempValue) && !ParserUtil.isEmptyStringData(tempValue) ? null : tempValue, messageKey,false);
				}
              // With a visitor the value is streamed out; without one it is cached under the
              // iteration key for later retrieval.
              if (visitor != null) {
                TransformUtil.outputValue(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,null,false,tempValue, messageKey,context, visitor,null);
              } else
                dataMap.put(key, tempValue);
                // Runs after the if/else for both branches, so the Context is told about the block
                // whether the value was emitted or cached.
                context.processBlock(this, key);
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        // Declares the input Id field as the value source and the Employees1 input
                        // block as the enclosing loop.
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1|Id")], DependencyAnalyzer.DependencyType.SOURCE, 0),
                        new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.SOURCE_LOOP, 0));
                return dependencies;
            }
            // Built with the same arguments as the Id, Name and Designation formats, and different
            // from PONumber's.
            FieldFormat format = new FieldFormat(200, 1,0,10,0,false,-1,new FieldFormat.ValueLimiters(null, false, null, false),new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE,true,' ',false,false),"",(String[][])null,0,null,false,null,-1,6,0,true,null,false);
			public FieldFormat getFieldFormat() {
				return format;
			}
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) return loopControl;
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                // Copies the root's loop control, so this field repeats with the Employeedatabase
                // loop.
                list.addAll(blocks[0].getLoopControl());
                loopControl=list;
                return list;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 1;
            }
			// Used to build the message key, so messages for this field are filed under its xpath.
			public String getLogicalRecord() {
				return "Employee|Employeedatabase|f1";
			}
            public int getDepth() {
            return 3;
            }
            public boolean isMandatory() {
                return false;
            }
            public Block getParent() {
                return blocks[0];
            }
        },1);
	// Employees group under the Employeedatabase root; isMandatory returns true, and Id, Name and
	// Designation name it as parent.
	addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase|Employees";
            String name = "Employees";
            public void start(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context,DiskBackedMap<CacheKey,MapTrace> traceMap,Output visitor) {
                // Plain group, not a loop group; it gets no getLoopControl or getDependencies
                // override here and uses BlockBase's.
                TransformUtil.startGroup(this, null, null, false, true, false, false, false, id,traceMap, visitor);
            }
            public void end(Output visitor) {
            	   visitor.end();
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 2;
            }
            public int getDepth() {
            return 3;
            }
            public boolean isMandatory() {
                return true;
            }
            public Block getParent() {
                return blocks[0];
            }
        },2);
	// Copies the input value at position 2 into the Employees Id field.
	addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase|Employees|Id";
            String name = "Id";
            public void process(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
            	   TransformUtil.processField(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,false,null,false, id, dataMap, traceMap,context, visitor);
            }
              public void populate(IterationHierarchy id, DiskBackedMap<CacheKey,Object> dataMap, Context context, Object value, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
              ValueOutput vo = new ValueOutput();
              // Sensitivity is read from the input block and passed to formatting, unlike f1,
              // which passes a fixed false to its rule.
              Boolean isSensitive = inputBlocks1[2].isSensitive();
              inputBlocks1[2].process(id, context.getInputDataMap(0), context, context.getInputTraceMap(0),vo);
              CacheKey key = id.getKey(this, false);
              CacheKey.MessageKey messageKey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
				// An XSAnyAttributeData wrapper is unwrapped to its value; input with no data is
				// formatted as null.
				Object tempValue = format.prepareTargetFieldData(context, this.getXpath(), true, true, false,
						!ParserUtil.isNoData(vo.value) ?
						(vo.value instanceof Context.XSAnyAttributeData ? ((Context.XSAnyAttributeData)vo.value).value : vo.value) : null, messageKey,false, isSensitive);
              if (visitor != null) {
                TransformUtil.outputValue(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,null,false,tempValue, messageKey,context, visitor,null);
              } else
                dataMap.put(key, tempValue);
                // Outside the else like in f1, so it runs in both output modes.
                context.processBlock(this, key);
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        // Dependencies mirror f1's: the Id input field as source and the
                        // Employees1 input block as the loop.
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1|Id")], DependencyAnalyzer.DependencyType.SOURCE, 0),
                        new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.SOURCE_LOOP, 0));
                return dependencies;
            }
            FieldFormat format = new FieldFormat(200, 1,0,10,0,false,-1,new FieldFormat.ValueLimiters(null, false, null, false),new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE,true,' ',false,false),"",(String[][])null,0,null,false,null,-1,6,0,true,null,false);
			public FieldFormat getFieldFormat() {
				return format;
			}
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) return loopControl;
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                // Loop control comes from the root block 0, not from its parent group blocks[2].
                list.addAll(blocks[0].getLoopControl());
                loopControl=list;
                return list;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 3;
            }
			public String getLogicalRecord() {
				return "Employee|Employeedatabase|Employees|Id";
			}
            public int getDepth() {
            return 4;
            }
            public boolean isMandatory() {
                return false;
            }
            public Block getParent() {
                return blocks[2];
            }
        },3);
	// Copies the input value at position 3 into the Employees Name field, handled exactly like Id.
	addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase|Employees|Name";
            String name = "Name";
            public void process(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
            	   TransformUtil.processField(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,false,null,false, id, dataMap, traceMap,context, visitor);
            }
              public void populate(IterationHierarchy id, DiskBackedMap<CacheKey,Object> dataMap, Context context, Object value,  DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
              ValueOutput vo = new ValueOutput();
              Boolean isSensitive = inputBlocks1[3].isSensitive();
              // The positional read uses input block 3 while the dependency is found by the xpath
              // ending in Name, so both assume that block order of the input.
              inputBlocks1[3].process(id, context.getInputDataMap(0), context, context.getInputTraceMap(0),vo);

              CacheKey key = id.getKey(this, false);
              CacheKey.MessageKey messageKey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
				Object tempValue = format.prepareTargetFieldData(context, this.getXpath(), true, true, false,
						!ParserUtil.isNoData(vo.value) ?
						(vo.value instanceof Context.XSAnyAttributeData ? ((Context.XSAnyAttributeData)vo.value).value : vo.value) : null, messageKey,false, isSensitive);
              if (visitor != null) {
                TransformUtil.outputValue(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,null,false,tempValue, messageKey,context, visitor,null);
              } else
                dataMap.put(key, tempValue);
                context.processBlock(this, key);
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1|Name")], DependencyAnalyzer.DependencyType.SOURCE, 0),
                        new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.SOURCE_LOOP, 0));
                return dependencies;
            }
            FieldFormat format = new FieldFormat(200, 1,0,10,0,false,-1,new FieldFormat.ValueLimiters(null, false, null, false),new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE,true,' ',false,false),"",(String[][])null,0,null,false,null,-1,6,0,true,null,false);
			public FieldFormat getFieldFormat() {
				return format;
			}
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) return loopControl;
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                list.addAll(blocks[0].getLoopControl());
                loopControl=list;
                return list;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 4;
            }
			public String getLogicalRecord() {
				return "Employee|Employeedatabase|Employees|Name";
			}
            public int getDepth() {
            return 4;
            }
            public boolean isMandatory() {
                return false;
            }
            public Block getParent() {
                return blocks[2];
            }
        },4);
	// Copies the input value at position 4 into the Employees Designation field, handled exactly
	// like Id.
	addBlock(new BlockBase() {
            String xPath = "Employee|Employeedatabase|Employees|Designation";
            String name = "Designation";
            public void process(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
            	   TransformUtil.processField(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,false,null,false, id, dataMap, traceMap,context, visitor);
            }
              public void populate(IterationHierarchy id, DiskBackedMap<CacheKey,Object> dataMap, Context context, Object value, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
              ValueOutput vo = new ValueOutput();
              Boolean isSensitive = inputBlocks1[4].isSensitive();
              // Positional read at index 4; the dependency below is found by xpath, as with Name.
              inputBlocks1[4].process(id, context.getInputDataMap(0), context, context.getInputTraceMap(0),vo);
              CacheKey key = id.getKey(this, false);
              CacheKey.MessageKey messageKey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
				Object tempValue = format.prepareTargetFieldData(context, this.getXpath(), true, true, false,
						!ParserUtil.isNoData(vo.value) ?
						(vo.value instanceof Context.XSAnyAttributeData ? ((Context.XSAnyAttributeData)vo.value).value : vo.value) : null, messageKey,false, isSensitive);
              if (visitor != null) {
                TransformUtil.outputValue(this, true, true, false, 1, 200,false,false,FieldData.FieldType.element,null,false,tempValue, messageKey,context, visitor,null);
              } else
                dataMap.put(key, tempValue);
                context.processBlock(this, key);
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1|Designation")], DependencyAnalyzer.DependencyType.SOURCE, 0),
                        new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.SOURCE_LOOP, 0));
                return dependencies;
            }
            FieldFormat format = new FieldFormat(200, 1,0,10,0,false,-1,new FieldFormat.ValueLimiters(null, false, null, false),new FieldFormat.WSPadFlags(false, FieldFormat.WSProcType.PRESERVE,true,' ',false,false),"",(String[][])null,0,null,false,null,-1,6,0,true,null,false);
			public FieldFormat getFieldFormat() {
				return format;
			}
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) return loopControl;
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                list.addAll(blocks[0].getLoopControl());
                loopControl=list;
                return list;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 5;
            }
			public String getLogicalRecord() {
				return "Employee|Employeedatabase|Employees|Designation";
			}
            public int getDepth() {
            return 4;
            }
            public boolean isMandatory() {
                return false;
            }
            public Block getParent() {
                return blocks[2];
            }
        },5);
	// Root loop group of target 1, the PO_T document; isMandatory returns true, unlike the
	// Employeedatabase root.
	addBlock(new BlockBase() {
            String xPath = "TrainingPO_T|PO_T";
            String name = "PO_T";
            public void start(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context,DiskBackedMap<CacheKey,MapTrace> traceMap,Output visitor) {
                TransformUtil.startLoopGroup(this, null, null, false, false, false, false, false, null, id,traceMap, visitor);
            }
            public void end(Output visitor) {
            	   visitor.end();
            }
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) {
                    return loopControl;
                }
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                // Associated with the same input block at position 1 as the Employeedatabase root,
                // so both targets loop over the same input data.
                list.add(new LoopingControl(this, ListUtil.list(new LoopingControl.LoopingAssociation(inputBlocks1[1],Collections.EMPTY_LIST ,0)),1 ,0));
                loopControl=list;
                return list;
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        // Same Employees1 looping dependency as block 0.
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.LOOPING_ASSOCIATION, 0));
                return dependencies;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 6;
            }
            public int getDepth() {
            return 2;
            }
            public boolean isMandatory() {
                return true;
            }
        },6);
	// PONumber field of PO_T, filled from the same input block at position 2 that feeds Id and f1.
	addBlock(new BlockBase() {
            String xPath = "TrainingPO_T|PO_T|PONumber";
            String name = "PONumber";
            public void process(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
            	   // The third flag is true and the number is 203 here, unlike the other fields;
            	   // prepareTargetFieldData and outputValue below use the same values.
            	   TransformUtil.processField(this, true, true, true, 1, 203,false,false,FieldData.FieldType.element,false,null,false, id, dataMap, traceMap,context, visitor);
            }
              public void populate(IterationHierarchy id, DiskBackedMap<CacheKey,Object> dataMap, Context context, Object value, DiskBackedMap<CacheKey,MapTrace> traceMap, Output visitor) {
              ValueOutput vo = new ValueOutput();
              // Sensitivity comes from input block 2, as in the Id field.
              Boolean isSensitive = inputBlocks1[2].isSensitive();
              inputBlocks1[2].process(id, context.getInputDataMap(0), context, context.getInputTraceMap(0),vo);
              CacheKey key = id.getKey(this, false);
              CacheKey.MessageKey messageKey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
				Object tempValue = format.prepareTargetFieldData(context, this.getXpath(), true, true, true,
						!ParserUtil.isNoData(vo.value) ?
						(vo.value instanceof Context.XSAnyAttributeData ? ((Context.XSAnyAttributeData)vo.value).value : vo.value) : null, messageKey,false, isSensitive);
              if (visitor != null) {
                TransformUtil.outputValue(this, true, true, true, 1, 203,false,false,FieldData.FieldType.element,null,false,tempValue, messageKey,context, visitor,null);
              } else
                dataMap.put(key, tempValue);
                context.processBlock(this, key);
            }
            List<DependencyAnalyzer.Dependency> dependencies=null;
            public List<DependencyAnalyzer.Dependency> getDependencies() {
                if(dependencies!=null)
                    return dependencies;
                        dependencies = ListUtil.list(new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1|Id")], DependencyAnalyzer.DependencyType.SOURCE, 0),
                        new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get( "Employee|Employeedatabase|Employees1")], DependencyAnalyzer.DependencyType.SOURCE_LOOP, 0));
                return dependencies;
            }
            // Format arguments differ from the other fields' format in several positions; the
            // values are used as they stand.
            FieldFormat format = new FieldFormat(203, 1,1,20,20,false,-1,new FieldFormat.ValueLimiters(null, false, null, false),new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false);
			public FieldFormat getFieldFormat() {
				return format;
			}
            List<LoopingControl> loopControl=null;
            public List<LoopingControl> getLoopControl() {
                if (loopControl!=null) return loopControl;
                List<LoopingControl> list=new ArrayList<LoopingControl>();
                // Copies the PO_T root's loop control, so PONumber repeats with the PO_T loop
                // rather than the Employeedatabase loop.
                list.addAll(blocks[6].getLoopControl());
                loopControl=list;
                return list;
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 7;
            }
			public String getLogicalRecord() {
				return "TrainingPO_T|PO_T|PONumber";
			}
            public int getDepth() {
            return 3;
            }
            public boolean isMandatory() {
                return true;
            }
            public Block getParent() {
                return blocks[6];
            }
        },7);
	// Mandatory group under PO_T; no block in the array names blocks[8] as its parent.
	addBlock(new BlockBase() {
            String xPath = "TrainingPO_T|PO_T|PODetail";
            String name = "PODetail";
            public void start(IterationHierarchy id,DiskBackedMap<CacheKey,Object> dataMap, Context context,DiskBackedMap<CacheKey,MapTrace> traceMap,Output visitor) {
                TransformUtil.startGroup(this, null, null, false, true, false, false, false, id,traceMap, visitor);
            }
            public void end(Output visitor) {
            	   visitor.end();
            }
            public String getName() {
                return name;
            }
            public String getXpath() {
                return xPath;
            }
            public int getNumber(){
                return 8;
            }
            public int getDepth() {
            return 3;
            }
            public boolean isMandatory() {
                return true;
            }
            public Block getParent() {
                return blocks[6];
            }
        },8);
	}
    /**
     * Stores a block at a fixed slot; an index of 9 or more would throw
     * ArrayIndexOutOfBoundsException because the array holds nine.
     */
    static protected void addBlock(Block block, int index) {
        blocks[index] = block;
    }


	/**
	 * No own source to parse and no loader to keep.
	 */
	public void parse(){}
	public void setLoader(IDataLoader loader){}
	/**
	 * Both accessors read the static metadata built during class loading.
	 */
	public Object getProperty(String key){
		return info.getProperty(key);
	}
	public Map<String, Object> getProperties(){
		return info.getProperties();
	}
	/**
	 * Rule for f1, with arguments context, message key, sensitivity and one input value; it
	 * returns "test", or null if a logged error set the map-error flag.
	 */
	private static F4<Context, CacheKey.MessageKey,Boolean,Object,Object> ruleBlock_0 = new F4<Context, CacheKey.MessageKey,Boolean,Object,Object>() {
		public Object f(Context context,CacheKey.MessageKey messageKey,Boolean isSensitive,Object input0) {
					// Clears the flag first so that an error left by an earlier rule does not turn
					// this result into null.
					context.setMapError(false);
					// Default result, used in the log call if assignment fails before a result is
					// set.
					Object result = "";
					try{
										result = "test"; 
					}catch ( Exception e) {
						// Records the failure against rule id f1 with the Id input as the field id
						// and the input value; logMessage may set the map-error flag or rethrow.
						logMessage(e, context, "Employee|Employeedatabase|f1", new String[]{ "Employee|Employeedatabase|Employees1|Id" }, result, new Object[]{ input0 }, false, messageKey,isSensitive);
					}
					// Any error flagged during this call, for example by logMessage, replaces the
					// result with null.
					result = context.getMapError() ? null : result;
			return result;
		}
	};
	/**
	 * Turns a rule exception into a Context message: chooses the severity, may mark the map as
	 * failed or rethrow, masks values when sensitive, then adds the message.
	 */
	private static void logMessage(Exception e, Context context, String ruleId, String[] fieldIds, Object retVal, Object[] inputVals, boolean custom, CacheKey.MessageKey messageKey,boolean isSensitive){
		int severity;
		// Severity rules: a FATAL-tagged RuntimeMessageException is rethrown, an ERROR-tagged one
		// gives 10 and sets the map error, any other tagged one gives 11 without it, and every
		// other exception gives 10 with the map error.
		if (e instanceof RuntimeMessageException) {
			final RuntimeMessageException rme = (RuntimeMessageException) e;
			final MessageInfo info = rme.getInfo();
			if (info.includesTag(Tag.FATAL)) {
				// The exception is rethrown, so no message is added for it and the rule's own
				// catch does not handle it.
				throw rme;
			}  else if (info.includesTag(Tag.ERROR)) {
				severity = 10;
				context.setMapError(true);
			} else {
				// Severity 11 leaves the map-error flag unchanged, so the rule keeps its result.
				severity = 11;
			}
		} else {
			// Example: an IllegalStateException from a rule gives severity 10, sets the map error,
			// is logged with a null return value, and the rule then returns null.
			severity = 10;
			context.setMapError(true);
		}

		// The exception travels to the Context in a details map under the key "exception".
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("exception", e);

		//If input fields are sensitive, replace them with dummy value "XXXXXXXX"
		if(isSensitive){
			//input values
			if(inputVals!=null)
				for(int i=0;i<inputVals.length;i++)
					inputVals[i] = "XXXXXXXX";

			//output values
			retVal = "XXXXXXXX";
		}
		// The return value is dropped from the message when the map error is set, for both
		// severity 10 cases; the masking above changes the caller's inputVals array in place.
		context.addMessage(severity, ruleId, fieldIds, inputVals, context.getMapError() ? null : retVal, details, messageKey);
	}

}
