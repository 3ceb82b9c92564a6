/*
 * Writes one output document per top-level iteration of a transform, running the writes
 * concurrently. runMultiple keeps asking continueLooping whether block 6 has another iteration,
 * gives each iteration its own copy of the iteration map and an output adapter, and submits an
 * OutputMessage task to a ten-thread pool. Each task calls run, which starts block 6 and waits for
 * block 7 through processBlock. It then writes two date fields and runs block 8 for its six detail
 * fields before ending the blocks. processBlock and continueLooping share one polling scheme: wait
 * on the inbox, count consecutive misses, check input liveness every 30 misses and time out after
 * 120.
 */
import akka.actor.Inbox;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.ConverterImpl;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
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

public class Out_Transform_Employee_to_Employee_Upgrade011 {

    static long runningTime = 0;
    static long firstTime = 0;

    private static Integer heirIDCounter = 0;

    /**
     * Static class variables
     */
    // -------------------------------------------------------------------------
    private static Stack<Integer> parentStack = new Stack<Integer>();

    private static Integer parentBlockToEnd = new Integer(0);

    private static Integer rootHeirBlockNumber = new Integer(-1);

    // -------------------------------------------------------------------------


    private static Map<String, String[][]> restrictions = null;

    /**
     * Returns once block bl may go ahead. Under forceOutput it processes bl at once, with the
     * output's force flag set only around bl.process, and skips usage registration. Otherwise it
     * asks forceProcess again after each inbox wait until that returns true.
     */
    public static void processBlock(Context context, Block bl,
            IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> data,
            DiskBackedMap<CacheKey, MapTrace> traceData, Inbox in,
            boolean forceOutput, Output out) throws Exception {
        // Checked before any work, so a terminated context stops this thread with its terminator
        // exception instead of blocking.
        if (context.isTerminated()) throw context.getTerminator();

        if (forceOutput) {
            out.setForceOutput(true);
            bl.process(hierarchy, data, context, traceData, out);
            out.setForceOutput(false);
        }
        else {
            int cnt = 0;
            // Computed once, up front, because both the timeout message and registerUsage need the
            // key.
            CacheKey callingKey = hierarchy.getKey(bl, false);

            boolean process = context.forceProcess(bl, hierarchy, out);
            while (!process) {
                if (context.isTerminated()) throw context.getTerminator();
                // check the input stream buffers for data, and process (wait)
                // for trigger
                if (!TransformUtil.waitForInbox(in, context, bl, true)) {
                    // A false wait counts as a miss; a true one resets the count in the else
                    // branch, so only consecutive misses lead to a timeout.
                    cnt++;
                    // only wait for so long to process this block
                    if (cnt > 120) {
                        // Misses 1 to 120 keep waiting; the 121st consecutive miss throws.
                        throw new Exception("Transform Timed Out, " + callingKey
                                + " was never processed.");
                    }
                    if (cnt % 30 == 0) {
                        // Runs on misses 30, 60, 90 and 120, so a stalled input can be found
                        // before the timeout.
                        context.checkInputStillRunning(bl);
                    }
                }
                else cnt = 0;
                
                process = context.forceProcess(bl, hierarchy, out);
            }

            //only register usage for blocks that are actually processed
            context.registerUsage(bl, callingKey, bl, data);
        }
    }

    /**
     * Returns whether bl has another iteration. Under forceOutput it returns false without asking
     * the context. Otherwise it calls nextLoop again while the status is INCOMPLETE, waiting on
     * the inbox in between with the same miss counting as processBlock. It returns true only for
     * HASNEXT, so any other settled status ends looping.
     */
    public static boolean continueLooping(Context context, Block bl, IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> data, Inbox in, boolean forceOutput) throws Exception {
        if (context.isTerminated()) throw context.getTerminator();

        if (forceOutput) return false;
        else {
            int cnt = 0;
            LoopingControl.Status status = context.nextLoop(hierarchy, bl);
            while (status == LoopingControl.Status.INCOMPLETE) {
                if (context.isTerminated()) throw context.getTerminator();
                // check the input stream buffers for data, and process (wait)
                // for trigger
                if (!TransformUtil.waitForInbox(in, context, bl, true)) {
                    cnt++;
                    // only wait for so long to process this block
                    if (cnt > 120) {
                        // The key is built only on the timeout path, since only the message needs
                        // it.
                        CacheKey callingKey = hierarchy.getKey(bl, false);
                        throw new Exception("Transform Timed Out, " + callingKey
                                + " was never processed.");
                    }
                    if (cnt % 30 == 0) {
                        // Every 30th consecutive miss is also logged to standard error along with
                        // the liveness check.
                        System.err.println("Loop Timeout " + hierarchy.getKey(bl, false));
                        context.checkInputStillRunning(bl);
                    }
                }
                else {
                    cnt = 0;
                }

                status = context.nextLoop(hierarchy, bl);
            }
            return status == LoopingControl.Status.HASNEXT;
        }
    }

    /**
     * Writes one output for the iteration chosen in iter. The order is fixed: start block 6, wait
     * for block 7, write the two header date fields, run block 8 once or twice, then end block 6
     * with force set. The finally block closes out even when a step throws.
     */
    public static void run(Output out, Transform trns,
            DiskBackedMap<CacheKey, Object> data, Context context, IterationIndexMap iter, boolean forceOutput) throws Exception {
        Inbox in = context.getInbox();
        ConverterImpl converter = new ConverterImpl();

        int endingIndex = 0;
        
        Block[] bl = trns.getOutputBlocks();
        
        // Stored in a static field, so every concurrent run writes the same field with the
        // transform's map.
        restrictions = trns.getRestrictions();

        try {
        out.setFillMinOccurs(true);

        Map<String, Integer> repeatingBlocks = new HashMap<String, Integer>();

        int index = 0;
        boolean hasData = false;
        out.setHasData(hasData);
        boolean localForceOutput = forceOutput;
        // resetIndex follows each block start so that the fields written next are indexed from
        // that block's start.
        bl[6].start(iter, data, context, trns.getTraceMap(), out);
        out.resetIndex();
        // The header fields below are written only after block 7 has been processed or forced.
        processBlock(context, bl[7], iter, data, trns.getTraceMap(), in, localForceOutput, out);
        {
            // The last argument is the text after the final '|' of the path, so
            // "TrainingPO_T|PO_T|PODate" gives "PODate".
            FieldData fd = new FieldData("PODate","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODate".substring("TrainingPO_T|PO_T|PODate".lastIndexOf("|")+1));
            // A field is marked as a default value only when output is not forced. The force flag
            // is set just around the value call and cleared after it, so it never carries over to
            // the next field.
            fd.setDefaultValue(!localForceOutput);
            out.setForceOutput(localForceOutput);
            // The value is looked up by the field's full path. This field and
            // RequestedDeliveryDate use identical FieldFormat arguments.
            out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,8,8,8,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODate",null,true,localForceOutput,true,null));
            out.setForceOutput(false);
        
        }
        {
            FieldData fd = new FieldData("RequestedDeliveryDate","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|RequestedDeliveryDate".substring("TrainingPO_T|PO_T|RequestedDeliveryDate".lastIndexOf("|")+1));
            fd.setDefaultValue(!localForceOutput);
            out.setForceOutput(localForceOutput);
            out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,8,8,8,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|RequestedDeliveryDate",null,true,localForceOutput,true,null));
            out.setForceOutput(false);
        
        }

        // index is still 0 here and hasData is still false, so both flags reduce to
        // out.isHasData() as left by the header fields.
        boolean containsOutput = index != 0 || out.isHasData();
        boolean anythingHasData = hasData || out.isHasData();
        boolean loopHasData = false;
        int mapKeySize = 0;
        int loopIndex = 0;

        // the detail block runs once more with forced output if its first pass produced no data
        for (int pass = 0; pass == 0 || loopIndex < 1; pass++) {
            // Trace: if pass 0 writes data, loopIndex becomes 1 and the loop stops. If it writes
            // nothing and is not forced, loopIndex stays 0, pass 1 runs forced, and loopIndex
            // becomes 1. So block 8 runs at most twice.
            boolean iterationHasData = false;
            // Cleared per pass, so isHasData after block 8 ends reflects only this pass.
            out.setHasData(iterationHasData);

            // assign variable value to corresponding block based on iteration
            // map index
            out.setIndex(loopIndex);

            // Any pass after the first is forced, which is what stops the loop after its second
            // pass.
            boolean loopForceOutput = localForceOutput || pass > 0;

            //prepare output conditions for looping
            out.setLooping();

            // Block 8 is started anew on each pass, and its six fields follow the header pattern
            // with loopForceOutput in place of localForceOutput.
            bl[8].start(iter, data, context, trns.getTraceMap(), out);
            out.resetIndex();
            {
                // LineNumber, UnitofMeasure and the other detail fields differ from the header
                // fields only in path, name and FieldFormat numbers.
                FieldData fd = new FieldData("LineNumber","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|LineNumber".substring("TrainingPO_T|PO_T|PODetail|LineNumber".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,10,10,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|LineNumber",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }
            {
                FieldData fd = new FieldData("Quantity","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|Quantity".substring("TrainingPO_T|PO_T|PODetail|Quantity".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,15,15,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|Quantity",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }
            {
                FieldData fd = new FieldData("UnitPrice","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|UnitPrice".substring("TrainingPO_T|PO_T|PODetail|UnitPrice".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,15,15,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|UnitPrice",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }
            {
                FieldData fd = new FieldData("UnitofMeasure","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|UnitofMeasure".substring("TrainingPO_T|PO_T|PODetail|UnitofMeasure".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,10,10,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|UnitofMeasure",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }
            {
                FieldData fd = new FieldData("VendorPartNumber","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|VendorPartNumber".substring("TrainingPO_T|PO_T|PODetail|VendorPartNumber".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,15,15,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|VendorPartNumber",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }
            {
                FieldData fd = new FieldData("BuyerPartNumber","",1,203,false, FieldData.FieldType.element, true, null, false, "TrainingPO_T|PO_T|PODetail|BuyerPartNumber".substring("TrainingPO_T|PO_T|PODetail|BuyerPartNumber".lastIndexOf("|")+1));
                fd.setDefaultValue(!loopForceOutput);
                out.setForceOutput(loopForceOutput);
                out.value(fd, ParserUtil.getValue(new FieldFormat(203,1,1,15,15,false,-1,new FieldFormat.ValueLimiters(null,false,null,false),new FieldFormat.WSPadFlags(true,FieldFormat.WSProcType.PRESERVE,false,' ',true,false),"",(String[][])null,0,null,false,null,-2,6,1,true,null,false), context, "TrainingPO_T|PO_T|PODetail|BuyerPartNumber",null,true,loopForceOutput,true,null));
                out.setForceOutput(false);
            
            }

            //done looping
            out.setForceOutput(loopForceOutput);
            // Force is set only for the block end, then cleared again.
            bl[8].end(out);
            out.setForceOutput(false);

            // loopHasData accumulates over passes, while iterationHasData decides whether this
            // pass advances loopIndex.
            loopHasData = out.isHasData() || loopHasData;
            iterationHasData = out.isHasData() || iterationHasData;
            if (iterationHasData || loopForceOutput) loopIndex++;
        }
        // Block 6 ends with has-data set if the header fields or any detail pass wrote data.
        out.setHasData(loopHasData || anythingHasData);

        // Force stays set through the end of block 6 and the close that follows.
        out.setForceOutput(true);
        bl[6].end(out);

        } finally {
            out.close();
        }
    }

    /**
     * Writes every iteration of block 6 as a separate output, one OutputMessage task each.
     * appOut.setFinished runs only after every submitted task has completed without error. The
     * method returns null when outputs is empty.
     */
    public static <S extends Object, T> Object runMultiple(ArrayOutput<S, T> appOut, IOType io, String outputFile, FFD ffd, boolean multiout, Transform trns,
            DiskBackedMap<CacheKey, Object> data, Context con) throws Exception {
        int index = 0;

        boolean more = true;
        IterationIndexMap emap = new IterationIndexMap();
        Block topBlock = trns.getOutputBlocks()[6];
        
        List<Future<?>> futures = new ArrayList<Future<?>>();
        // Ten fixed threads and a queue of 1000. With CallerRunsPolicy, a full queue makes this
        // thread run the task itself, which slows submission instead of rejecting tasks.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable> (1000), new ThreadPoolExecutor.CallerRunsPolicy());
        CompletionService<Object> execService = new ExecutorCompletionService<Object>(executor);
        List<T> outputs = new ArrayList<T>();
	    List<OracleDatabaseConnectorImpl> databaseConnectors = new ArrayList<OracleDatabaseConnectorImpl>();

        try {
            // Once continueLooping returns false, more stays false and short-circuits further
            // calls. index == 0 still allows one pass, so with no input a single output is written
            // with forceOutput true. With three iterations, continueLooping returns true three
            // times and then false, producing indices 0 to 2.
            while ((more && (more = continueLooping(con, topBlock, emap, data, con.getInbox(), false)) || index == 0) && index < Integer.MAX_VALUE) {
                boolean forceOutput = !more && index < 1;

                // Each task gets its own copy pinned to this index, while emap keeps advancing on
                // this thread.
                IterationIndexMap indexMap = emap.makeCopy();
                indexMap.setIndex(topBlock, false, index);
                S nextOut = appOut.nextOutput();

                P2 outputAndDatabaseConnector = TransformUtil.getOutputAdapter(con, trns, io, nextOut, outputFile, ffd, multiout, false, false, false);

                // Database connectors are collected so that the finally block disconnects them on
                // every exit path.
                if (outputAndDatabaseConnector._2() != null) {
                	databaseConnectors.add((OracleDatabaseConnectorImpl) outputAndDatabaseConnector._2());
                }

                futures.add(execService.submit(new OutputMessage(appOut, nextOut, (Output) outputAndDatabaseConnector._1(), trns, data, con, indexMap, forceOutput)));
                index++;
            }
    
            for (int i = 0; i < index; i++) {
                // Waits for exactly as many completions as tasks submitted. get rethrows a task's
                // failure as an ExecutionException, which leads to the catch.
                execService.take().get();
            }
    
            appOut.setFinished();

            return outputs.isEmpty() ? null : outputs;
        }
        catch (Exception ex) {
            // Cancelling with interrupt stops tasks still queued or running; futures that have
            // already finished are unaffected.
            for (Future<?> e : futures)
                e.cancel(true);

            throw ex;
        }
        finally {
		    // Connectors are disconnected and the executor is shut down whether the loop succeeds
		    // or fails.
		    for (OracleDatabaseConnectorImpl databaseConnector : databaseConnectors)
		    	databaseConnector.disconnectDb();

            executor.shutdown();
        }
    }


    /**
     * Task that writes one output by calling run with its own iteration map. Only if run returns
     * normally does it convert nextOutput with arrayOutput and add the result. Any exception
     * reaches runMultiple through the Future.
     */
    public static class OutputMessage<S extends Object, T> implements Callable<Object> {
        private final ArrayOutput<S, T> arrayOutput;
        private final S nextOutput;
        private final Output output;
        private final Transform transform;
        private final DiskBackedMap<CacheKey, Object> data;
        private final Context context;
        private final IterationIndexMap iter;
        private final boolean forceOutput;

        public OutputMessage(ArrayOutput<S, T> arrayOutput, S nextOutput, Output output, Transform transform, DiskBackedMap<CacheKey, Object> data, Context context, IterationIndexMap iter, boolean forceOutput) {
            this.arrayOutput = arrayOutput;
            this.nextOutput = nextOutput;
            this.output = output;
            this.transform = transform;
            this.data = data;
            this.context = context;
            this.iter = iter;
            this.forceOutput = forceOutput;
        }

        @Override
        public Object call() throws Exception {
            run(output, transform, data, context, iter, forceOutput);

            arrayOutput.add(arrayOutput.convertToType(nextOutput));

            return null;
        }
    }
}
