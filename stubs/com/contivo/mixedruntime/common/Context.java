// Stand-in for the runtime class Context: the shared state of one transform run, and the scheduling of target blocks.
package com.contivo.mixedruntime.common;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Inbox;
import akka.actor.Props;

import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.Output;
import com.contivo.transform.MapTrace;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Context {
    /**
     * Daemonic, so that a JVM whose work is done can end; with no shutdown hook, so that it is not stopped while the
     * JVM ends, when a host's class loader may already be closed (as under exec:java).
     */
    private static final ActorSystem SYSTEM = ActorSystem.create("transform", ConfigFactory.parseString(
            "akka.daemonic = on\nakka.coordinated-shutdown.run-by-jvm-shutdown-hook = off").withFallback(ConfigFactory.load()));

    /** An xs:any attribute value, wrapped. */
    public static class XSAnyAttributeData {
        public Object value;
    }

    public Object[] gtfs;
    public FieldFormat[] gtfFormats;

    private final Inbox inbox = Inbox.create(SYSTEM);
    private volatile List<DiskBackedMap<CacheKey, Object>> inputDataMaps = new ArrayList<DiskBackedMap<CacheKey, Object>>();
    private final AtomicInteger runningInputs = new AtomicInteger();
    private DiskBackedMap<CacheKey, Object> targetDataMap;
    private final Map<Block, List<DependencyAnalyzer.Dependency>> dependencies = new HashMap<Block, List<DependencyAnalyzer.Dependency>>();
    private volatile Exception terminator;
    private final ThreadLocal<Boolean> mapError = new ThreadLocal<Boolean>();

    public void addInputDataMap(DiskBackedMap<CacheKey, Object> dataMap) {
        inputDataMaps.add(dataMap);
    }

    public void setInputDataMap(DiskBackedMap<CacheKey, Object> dataMap, int index) {
        inputDataMaps.set(index, dataMap);
    }

    public DiskBackedMap<CacheKey, Object> getInputDataMap(int index) {
        return inputDataMaps.get(index);
    }

    public DiskBackedMap<CacheKey, MapTrace> getInputTraceMap(int index) {
        return null;
    }

    /** Takes the inputs' data maps, which count as running until their parse ends, and each target block's dependencies. */
    public void generateDependencies(Block[] targetBlocks, boolean parallel, DiskBackedMap<CacheKey, Object> targetDataMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, DiskBackedMap<CacheKey, Object>[] inputs) {
        this.targetDataMap = targetDataMap;
        for (Block block : targetBlocks) {
            dependencies.put(block, block.getDependencies());
        }
        inputDataMaps = new ArrayList<DiskBackedMap<CacheKey, Object>>(Arrays.asList(inputs));
        runningInputs.set(inputs.length);
    }

    /** Told by a parser when its document has ended. */
    public void inputFinished() {
        runningInputs.decrementAndGet();
    }

    private boolean allInputsFinished() {
        return runningInputs.get() <= 0;
    }

    /** Processes the block once each of its source values is there, or once no more can come. */
    public boolean forceProcess(Block block, IterationHierarchy hierarchy, Output output) {
        boolean ready = allInputsFinished();
        List<DependencyAnalyzer.Dependency> blockDependencies = dependencies.get(block);
        if (!ready && blockDependencies != null) {
            ready = true;
            for (DependencyAnalyzer.Dependency dependency : blockDependencies) {
                if (dependency.type == DependencyAnalyzer.DependencyType.SOURCE
                        && !inputDataMaps.get(dependency.input).containsKey(hierarchy.getKey(dependency.block, true))) {
                    ready = false;
                }
            }
        }
        if (ready) {
            block.process(hierarchy, targetDataMap, this, null, output);
        }
        return ready;
    }

    /** Moves the looping block to its next index when its source has data there. */
    public LoopingControl.Status nextLoop(IterationHierarchy hierarchy, Block block) {
        IterationIndexMap indexMap = (IterationIndexMap) hierarchy;
        int next = indexMap.getIndex(block, false) + 1;
        IterationIndexMap nextMap = indexMap.makeCopy();
        nextMap.setIndex(block, false, next);
        for (LoopingControl control : block.getLoopControl()) {
            if (control.block == block && !control.associations.isEmpty()) {
                LoopingControl.LoopingAssociation association = control.associations.get(0);
                DiskBackedMap<CacheKey, Object> dataMap = inputDataMaps.get(association.input);
                // The end is read first, so that data stored just before the end is not missed.
                boolean ended = allInputsFinished() || dataMap.containsKey(nextMap.getLoopKey(association.source, true));
                if (dataMap.containsKey(nextMap.getKey(association.source, true))) {
                    indexMap.setIndex(block, false, next);
                    return LoopingControl.Status.HASNEXT;
                }
                return ended ? LoopingControl.Status.COMPLETE : LoopingControl.Status.INCOMPLETE;
            }
        }
        return LoopingControl.Status.COMPLETE;
    }

    public ActorRef addActor(Class<?> actorClass, String name) {
        return SYSTEM.actorOf(Props.create(actorClass), name);
    }

    public Inbox getInbox() {
        return inbox;
    }

    public void terminate(Exception cause) {
        if (terminator == null) {
            terminator = cause;
        }
    }

    public boolean isTerminated() {
        return terminator != null;
    }

    public Exception getTerminator() {
        return terminator;
    }

    public void setMapError(boolean error) {
        mapError.set(error);
    }

    public boolean getMapError() {
        return Boolean.TRUE.equals(mapError.get());
    }

    public void addMessage(int severity, String ruleId, String[] fieldIds, Object[] inputValues, Object result,
            Map<String, Object> details, CacheKey.MessageKey messageKey) {
        System.err.println("severity " + severity + ", " + ruleId + ", fields " + Arrays.toString(fieldIds) + ", inputs "
                + Arrays.toString(inputValues) + ", result " + result + ", " + details + (messageKey == null ? "" : ", " + messageKey));
    }

    public void processBlock(Block block, CacheKey key) {
    }

    public void registerUsage(Block block, CacheKey key, Block usedBy, DiskBackedMap<CacheKey, Object> dataMap) {
    }

    public void checkInputStillRunning(Block block) {
    }

    public void initializeIdentityBuffer() {
    }

    public void resetIdentityBuffer(int index) {
    }
}
