// Stand-in for the runtime class TransformUtil: the helpers that the Out classes and the transform's blocks call.
package com.contivo.mixedruntime.util;

import akka.actor.Inbox;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.BlockBase;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.Transform;
import com.contivo.mixedruntime.runtime.database.OracleDatabaseConnectorImpl;
import com.contivo.mixedruntime.runtime.ffd.FFD;
import com.contivo.transform.MapTrace;

import fj.P;
import fj.P2;

import java.io.Writer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import scala.concurrent.duration.FiniteDuration;

public class TransformUtil {
    private static final FiniteDuration INBOX_WAIT = FiniteDuration.create(1, TimeUnit.SECONDS);

    /** Waits about a second for a message: true when one came. */
    public static boolean waitForInbox(Inbox inbox, Context context, Block block, boolean wait) {
        try {
            inbox.receive(INBOX_WAIT);
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }

    public static void startGroup(Block block, Object attributes, Object namespace, boolean nillable, boolean mandatory,
            boolean sensitive, boolean custom, boolean repeat, IterationHierarchy hierarchy,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output visitor) {
        visitor.start(new GroupData(block.getName(), "", false, null));
    }

    public static void startLoopGroup(Block block, Object attributes, Object namespace, boolean nillable, boolean mandatory,
            boolean sensitive, boolean custom, boolean repeat, Object loopData, IterationHierarchy hierarchy,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output visitor) {
        visitor.start(new GroupData(block.getName(), "", false, null));
    }

    public static void processField(BlockBase block, boolean validate, boolean truncate, boolean mandatory, int minOccurs,
            int type, boolean nillable, boolean sensitive, FieldData.FieldType fieldType, boolean custom, Object attributes,
            boolean repeat, IterationHierarchy hierarchy, DiskBackedMap<CacheKey, Object> dataMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Output visitor) {
        block.populate(hierarchy, dataMap, context, null, traceMap, visitor);
    }

    public static void outputValue(Block block, boolean validate, boolean truncate, boolean mandatory, int minOccurs,
            int type, boolean nillable, boolean sensitive, FieldData.FieldType fieldType, Object attributes, boolean repeat,
            Object value, CacheKey.MessageKey messageKey, Context context, Output visitor, Object trace) {
        visitor.value(new FieldData(block.getName(), "", minOccurs, type, nillable, fieldType, attributes), value);
    }

    /** For XML: a writer of the document into the sink, which is a Writer, and no database connector. */
    public static P2<Output, OracleDatabaseConnectorImpl> getOutputAdapter(Context context, Transform transform, IOType type,
            Object sink, String settings, FFD ffd, boolean singleLine, boolean append, boolean validate, boolean custom) {
        return P.p((Output) new XmlOutput((Writer) sink), (OracleDatabaseConnectorImpl) null);
    }
}
