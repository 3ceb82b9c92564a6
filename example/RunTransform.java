// Example host: runs the transform on each Employee XML file named and prints the documents of both targets.
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.runtime.wrapper.ArrayOutput;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RunTransform {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: RunTransform <employees.xml>...");
            System.exit(2);
        }
        Transform_Employee_to_Employee_Upgrade01 transform = new Transform_Employee_to_Employee_Upgrade01();
        List<?> targetNames = (List<?>) transform.getProperty("targetObjectNames");
        In_Transform_Employee_to_Employee_Upgrade010 input = null;
        try {
            for (String file : args) {
                try (InputStream stream = new FileInputStream(file)) {
                    Context context = new Context();
                    input = start(input, stream, context, transform);
                    for (int target = 0; target < targetNames.size(); target++) {
                        System.out.println("== " + targetNames.get(target) + " (" + file + ")");
                        for (String document : runTarget(target, transform, context)) {
                            System.out.print(document);
                        }
                    }
                    // The parse may still be reading past the root's end: the stream stays open until it is done.
                    awaitParse(input);
                }
            }
        } catch (Exception e) {
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            System.err.println("error: " + cause);
            System.exit(1);
        }
        // The actor system may still be stopping the parse's actor: the host ends the JVM itself, as on its error
        // paths, so that exec:java does not close the class loader under it.
        System.exit(0);
    }

    /** Starts the parse of the stream: in a new input, or in the given one through setSource and reset(0). */
    static In_Transform_Employee_to_Employee_Upgrade010 start(In_Transform_Employee_to_Employee_Upgrade010 input, InputStream stream,
            Context context, Transform_Employee_to_Employee_Upgrade01 transform) throws Exception {
        if (input == null) {
            input = new In_Transform_Employee_to_Employee_Upgrade010(stream, 0, false);
        } else {
            input.setSource(stream);
            input.reset(0);
        }
        transform.initializeTransform(context, input);
        return input;
    }

    /** Waits for the input's parse to end, so that its stream can be closed or another given to it. */
    static void awaitParse(In_Transform_Employee_to_Employee_Upgrade010 input) throws InterruptedException {
        while (!input.isFinished()) {
            Thread.sleep(10);
        }
    }

    /** Writes the documents of target 0 (Employee) or 1 (TrainingPO_T), in the order the pool finishes them. */
    static List<String> runTarget(int target, Transform_Employee_to_Employee_Upgrade01 transform, Context context) throws Exception {
        ArrayOutput<StringWriter, String> documents = new ArrayOutput<StringWriter, String>() {
            public StringWriter nextOutput() {
                return new StringWriter();
            }

            public String convertToType(StringWriter sink) {
                return sink.toString();
            }
        };
        if (target == 0) {
            Out_Transform_Employee_to_Employee_Upgrade010.runMultiple(documents, IOType.XML, null, null, false, transform,
                    transform.getDataMap(), context);
        } else {
            Out_Transform_Employee_to_Employee_Upgrade011.runMultiple(documents, IOType.XML, null, null, false, transform,
                    transform.getDataMap(), context);
        }
        return documents.getResults();
    }
}
