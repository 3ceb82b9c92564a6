/*
 * Drives the output side of a transform by running a fixed sequence of output blocks into an
 * Output, and can also fan several outputs out across a thread pool. processBlock and
 * continueLooping both poll the Context and wait on the actor inbox between attempts, failing once
 * too many waits in a row return nothing. run walks blocks 0 to 5 in order, starting and ending
 * the enclosing blocks around the inner ones, and closes the output in a finally block.
 * runMultiple iterates the top block and submits one OutputMessage per iteration; each calls run
 * on its own adapter with its own copy of the iteration hierarchy, then the method waits for every
 * task and disconnects the database connections it gathered.
 */
import akka.actor.Inbox;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.ConverterImpl;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.IterationIndexMap;
import com.contivo.mixedruntime.common.LoopingControl;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Transform;
import com.contivo.mixedruntime.runtime.database.OracleDatabaseConnectorImpl;
import com.contivo.mixedruntime.runtime.ffd.FFD;
import com.contivo.mixedruntime.runtime.wrapper.ArrayOutput;
import com.contivo.mixedruntime.util.TransformUtil;
import com.contivo.transform.MapTrace;

import fj.P2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;


public class Out_Transform_Employee_to_Employee_Upgrade010 {

  static long runningTime = 0;

  static long firstTime = 0;

  private static Integer heirIDCounter = 0;
  private static Stack<Integer> parentStack = new Stack<Integer>();

  private static Integer parentBlockToEnd = new Integer(0);

  private static Integer rootHeirBlockNumber = new Integer(-1);

  /**
   * Replaced by every call to run with the transform's restrictions; being static, one value is
   * shared by all tasks that runMultiple starts.
   */
  private static Map<String,String[][]> restrictions = null;

  /**
   * Successful inbox waits reset the counter, so this limits consecutive empty waits: the 121st
   * empty wait in a row throws the timeout.
   */
  private static final int MAX_TRIES = 120;

  
  public static void processBlock(Context context, Block block, IterationHierarchy itHierarchy,
  		DiskBackedMap<CacheKey,Object> sourceDataMap, DiskBackedMap<CacheKey,MapTrace> traceMap,
  		Inbox inbox, boolean silentOutput, Output output) throws Exception {
    // Checked before any work, so a terminated transform rethrows its terminator instead of
    // writing output.
    if ( context.isTerminated() ) throw context.getTerminator();

    if(silentOutput){
    	// Process the block directly with output forced on.
    	output.setForceOutput(true);
    	block.process(itHierarchy, sourceDataMap, context, traceMap, output);
    	output.setForceOutput(false);
    }else{
    	// Setup the initial state of the counters for
    	// waiting logic.
    	int tries = 0;
    	// Computed once and reused, both for the timeout message and for registerUsage after the
    	// block is processed.
    	CacheKey key = itHierarchy.getKey(block, false);
    	  
    	// loop until the block can be processed, waiting
    	// on the inbox in between attempts.
    	boolean process = context.forceProcess(block, itHierarchy, output);
    	while(!process){
    		if ( context.isTerminated() ) throw context.getTerminator();
    		// A true result means a message arrived, so the consecutive-failure count starts over.
    		if(TransformUtil.waitForInbox(inbox, context, block, true)){
    			tries = 0;
    		}else{
    			tries++;
    			if(tries > MAX_TRIES){
			        throw new Exception("Transform Timed Out, " + key + " was never processed.");
    			}
    			// At 30, 60, 90 and 120 consecutive empty waits the context checks that the input
    			// side is still running.
    			if(tries % 30 == 0){
    				context.checkInputStillRunning(block);
    			}
    		}
    		process = context.forceProcess(block, itHierarchy, output);
    	}
    	// Reached only after forceProcess has returned true for this block.
    	context.registerUsage(block, key, block, sourceDataMap);
    }
  }
  /**
   * Returns true only when nextLoop reports HASNEXT; while the status is INCOMPLETE it keeps
   * waiting with the same retry rules as processBlock, and any other status gives false.
   */
  public static boolean continueLooping(Context context, Block block, IterationHierarchy itHierarchy,
      DiskBackedMap<CacheKey,Object> sourceDataMap, Inbox inbox, boolean silentOutput) throws Exception {
    
	if ( context.isTerminated() ) throw context.getTerminator();
    if(silentOutput){
    	// Silent processing never continues looping.
    	return false;
    }else{
    	// Setup the initial state of the counters for
    	// waiting logic.
    	int tries = 0;
    	
    	// loop until the looping status is known, waiting
    	// on the inbox in between attempts.
    	LoopingControl.Status res = context.nextLoop(itHierarchy, block);
    	while(res == LoopingControl.Status.INCOMPLETE){
    		if ( context.isTerminated() ) throw context.getTerminator();
    		if(TransformUtil.waitForInbox(inbox, context, block, true)){
    			tries = 0;
    		}else{
    			tries++;
    			if(tries > MAX_TRIES){
			        throw new Exception("Transform Timed Out, " + itHierarchy.getKey(block, false) + " was never processed.");
    			}
    			if(tries % 30 == 0){
    				System.err.println("Loop Timeout " + itHierarchy.getKey(block, false));
    				context.checkInputStillRunning(block);
    			}
    		}
    		res = context.nextLoop(itHierarchy, block);
    	}
    	
    	return (res == LoopingControl.Status.HASNEXT);
    }
  }
  

  public static void run(Output output, Transform transform,
      DiskBackedMap<CacheKey,Object> sourceDataMap, Context context, IterationIndexMap itHierarchy, boolean silentOutput) throws Exception {

    Inbox inbox = context.getInbox();
    new ConverterImpl();
    
    int distinctCount = 0;
    // Indices 0 through 5 are used below, so the transform must supply at least six output blocks.
    Block blocks[] = transform.getOutputBlocks();
    restrictions = transform.getRestrictions();

    Map<String, StringBuilder> uidMap = new HashMap<String, StringBuilder>();
    Block tempBlock;
    try {
    tempBlock = blocks[0];
    // Block 0 is the outermost block, started first and ended last.
    tempBlock.start(itHierarchy,sourceDataMap,context,transform.getTraceMap(),output);
    output.resetIndex();
    processBlock(context, blocks[1], itHierarchy, sourceDataMap,transform.getTraceMap(),inbox,false,
    		output);
    // If the block wrote nothing, its minimum-iteration rule is still checked for iteration 0.
    if(output.isHasData() == false) ParserUtil.doMinIterationValidation(context, itHierarchy,
        blocks[1], 0, false, sourceDataMap, transform.getTraceMap(), false);
    // Looping mode is set before block 2 is started, since blocks 3 to 5 are processed inside it.
    output.setLooping();
    tempBlock = blocks[2];
    tempBlock.start(itHierarchy,sourceDataMap,context,transform.getTraceMap(),output);
    output.resetIndex();
    processBlock(context, blocks[3], itHierarchy, sourceDataMap,transform.getTraceMap(),inbox,false,
    		output);
    if(output.isHasData() == false) ParserUtil.doMinIterationValidation(context, itHierarchy,
        blocks[3], 0, false, sourceDataMap, transform.getTraceMap(), false);
    processBlock(context, blocks[4], itHierarchy, sourceDataMap,transform.getTraceMap(),inbox,false,
    		output);
    if(output.isHasData() == false) ParserUtil.doMinIterationValidation(context, itHierarchy,
        blocks[4], 0, false, sourceDataMap, transform.getTraceMap(), false);
    processBlock(context, blocks[5], itHierarchy, sourceDataMap,transform.getTraceMap(),inbox,false,
    		output);
    if(output.isHasData() == false) ParserUtil.doMinIterationValidation(context, itHierarchy,
        blocks[5], 0, false, sourceDataMap, transform.getTraceMap(), false);
    // tempBlock still refers to blocks[2] here, so this closes the looping block after its three
    // children.
    tempBlock.end(output);
    tempBlock = blocks[2];
    // Done on a copy so the shared hierarchy keeps its indices; e.g. a last index of 2 sets the
    // copy to 3 and validates one more iteration of block 2.
    IterationIndexMap tempMap = itHierarchy.makeCopy();
    tempMap.setIndex(tempBlock, false,ParserUtil.getLastIndex(tempMap.getKey(tempBlock,false)) + 1);
    if(ParserUtil.doMinIterationValidation(context, tempMap, tempBlock, 1, false, sourceDataMap,
        transform.getTraceMap(), false) == ParserUtil.BLANK_MIN_ERROR_DATA){
    }
    output.setForceOutput(true);
    tempBlock = blocks[0];
    tempBlock.end(output);
    } finally {
      // Runs even when a block throws, so every call to run closes its output.
      output.close();
    }
  }
  public static <S, T> Object runMultiple(ArrayOutput<S, T> wrapperOutput, IOType type,
      String settings, FFD ffd, boolean singleLine, Transform transform,
      DiskBackedMap<CacheKey,Object> sourceDataMap, Context context) throws Exception {
		  // Ten fixed threads with a queue of 1000; under CallerRunsPolicy, once the queue is full
		  // the submitting thread runs the task itself.
		  final int THREAD_COUNT = 10;
		  boolean hasMore = true;
    int count = 0;
    IterationIndexMap itHierarchy = new IterationIndexMap();
    Block topBlock = transform.getOutputBlocks()[0];

    List<Future<?>> futures = new ArrayList<Future<?>>();
		  ThreadPoolExecutor executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1000),
				  new ThreadPoolExecutor.CallerRunsPolicy());
		  CompletionService<Object> executorCompletionService = new ExecutorCompletionService<Object>(executor);

    List<Object> results = new ArrayList<Object>();

    List<OracleDatabaseConnectorImpl> connections = new ArrayList<OracleDatabaseConnectorImpl>();
    
    try {
      // count == 0 forces at least one output even when the top block has no iteration; once
      // hasMore turns false, the short-circuit stops further continueLooping calls, e.g. no
      // iterations gives one pass, then count 1 ends the loop.
      while ((hasMore && (hasMore = continueLooping(context,topBlock,itHierarchy, sourceDataMap,context.getInbox(),false))) || count == 0) {
        // Caps the iteration count so count++ cannot overflow.
        if ( count < Integer.MAX_VALUE ) {
          IterationIndexMap tempHierarchy = itHierarchy.makeCopy();
          // Each task gets its own hierarchy copy whose top-block index is that task's number,
          // starting at 0.
          tempHierarchy.setIndex(topBlock,false,count);
          count++;
          Object nextObject = wrapperOutput.nextOutput();
      	  P2<?,?> res = TransformUtil.getOutputAdapter(context, transform, type,
            nextObject, settings, ffd, singleLine,false, false,false);
		  // The adapter's second element holds a database connection when there is one; these are
		  // kept so the finally block can disconnect them.
		  if(res._2() != null){ // if there's an oracle database connection.
		    connections.add((OracleDatabaseConnectorImpl)res._2());
		  }

          futures.add(executorCompletionService.submit(new OutputMessage(wrapperOutput,nextObject,(Output)res._1(), transform, sourceDataMap, context, tempHierarchy,false)));
          
        }else{
          break;
        }
      }
      // Takes exactly one completion per submitted task; get rethrows a task's failure, which
      // reaches the catch below and cancels the rest.
      for(int i = 0; i < count; i++){
        Future<Object> f = executorCompletionService.take();
        f.get();
      }
      // Marked finished only after every task has completed without error.
      wrapperOutput.setFinished();
    }catch(Exception e){
      for(Future<?> f : futures){
        f.cancel(true);
      }
      throw e;
    }finally{
      // Disconnected whether the tasks succeeded or failed.
      for(OracleDatabaseConnectorImpl conn : connections){
        conn.disconnectDb();
      }
      executor.shutdown();
    }
    return results.isEmpty() ? null : results;
  }
	/**
	 * One unit of pool work: it renders a single output through run and then hands the converted
	 * source object back to the shared wrapper.
	 */
	public static class OutputMessage<S, T> implements Callable<Object> {
		private final ArrayOutput<S, T> wrapperOutput;
		private final S nextObject;
		private final Output targetOutput;
		private final Transform transform;
		private final DiskBackedMap<CacheKey, Object> sourceDataMap;
		private final Context context;
		private final IterationIndexMap itHierarchy;
		private final boolean silentOutput;

		public OutputMessage(ArrayOutput<S, T> wrapperOutput, S nextObject, Output targetOutput, Transform transform,
				DiskBackedMap<CacheKey, Object> sourceDataMap, Context context, IterationIndexMap itHierarchy, boolean silentOutput) {
			this.wrapperOutput = wrapperOutput;
			this.nextObject = nextObject;
			this.targetOutput = targetOutput;
			this.transform = transform;
			this.sourceDataMap = sourceDataMap;
			this.context = context;
			this.itHierarchy = itHierarchy;
			this.silentOutput = silentOutput;
		}

		@Override
		public Object call() throws Exception {
			Out_Transform_Employee_to_Employee_Upgrade010.run(targetOutput, transform, sourceDataMap, context, itHierarchy,
					silentOutput);
			// Called on pool threads as each task finishes, so the order of adds follows
			// completion order rather than iteration index.
			wrapperOutput.add(wrapperOutput.convertToType(nextObject));
			return null;
		}

	}

}
