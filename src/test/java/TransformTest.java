/*
 * Drives the generated input, the transform and both Out classes through RunTransform.start and
 * RunTransform.runTarget, parsing small Employee documents from byte streams and comparing the
 * written documents with strings built by the helpers below. Each start replaces the shared
 * context, so a run always reads the context of the latest start. The tests cover one document per
 * entry for each target, reuse of an input after its parse ends, a missing field, an empty root,
 * input that fails to parse, and initialization with no input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.contivo.mixedruntime.common.Context;
import com.contivo.util.UnexpectedException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

/** Runs the input, the transform and both Out classes together, as the example host does. */
public class TransformTest {
    /**
     * Two entries, so each target should write two documents; for example, Id 1 becomes
     * <PONumber>1</PONumber> in the TrainingPO_T target.
     */
    private static final String TWO_ENTRIES = "<Employeedatabase>"
            + "<Employees1><Id>1</Id><Name>Ann</Name><Designation>Dev</Designation></Employees1>"
            + "<Employees1><Id>2</Id><Name>Bob</Name><Designation>QA</Designation></Employees1>"
            + "</Employeedatabase>";

    /**
     * JUnit 4 builds a new test instance for each test method, so the transform is shared only by
     * the starts within one test.
     */
    private final Transform_Employee_to_Employee_Upgrade01 transform = new Transform_Employee_to_Employee_Upgrade01();
    /**
     * Set by each start and read by run, so run must follow the start whose documents it should
     * write.
     */
    private Context context;

    /** Starts the parse of the document, in a new input or, through setSource and reset(0), in the given one. */
    private In_Transform_Employee_to_Employee_Upgrade010 start(In_Transform_Employee_to_Employee_Upgrade010 input, String xml)
            throws Exception {
        context = new Context();
        // The test documents are plain ASCII, so ISO-8859-1 gives the same bytes as UTF-8 would.
        return RunTransform.start(input, new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), context, transform);
    }

    /** The documents of target 0 (Employee) or 1 (TrainingPO_T), sorted: the pool writes them in any order. */
    private List<String> run(int target) throws Exception {
        // Sorting both the expected and the actual lists makes the comparison independent of the
        // order in which the pool finishes the documents.
        return sorted(RunTransform.runTarget(target, transform, context));
    }

    private static List<String> sorted(List<String> documents) {
        List<String> list = new ArrayList<String>(documents);
        Collections.sort(list);
        return list;
    }

    private static String employee(String fields) {
        // An empty fields string leaves out the Employees element entirely, giving only the f1
        // line inside the root, as the no-entries test expects.
        return "<Employeedatabase>\n  <f1>test</f1>\n" + (fields.isEmpty() ? "" : "  <Employees>\n" + fields + "  </Employees>\n")
                + "</Employeedatabase>\n";
    }

    private static String field(String name, String value) {
        // For example, field("Id", "1") gives "    <Id>1</Id>\n", indented for a child of
        // Employees.
        return "    <" + name + ">" + value + "</" + name + ">\n";
    }

    private static String purchaseOrder(String poNumber) {
        // Takes the whole PONumber element, so the empty case can pass "<PONumber/>"; every other
        // field is always written empty.
        return "<PO_T>\n  " + poNumber + "\n  <PODate/>\n  <RequestedDeliveryDate/>\n  <PODetail>\n    <LineNumber/>\n"
                + "    <Quantity/>\n    <UnitPrice/>\n    <UnitofMeasure/>\n    <VendorPartNumber/>\n    <BuyerPartNumber/>\n"
                + "  </PODetail>\n</PO_T>\n";
    }

    @Test
    public void employeeTargetWritesOneDocumentPerEntry() throws Exception {
        start(null, TWO_ENTRIES);
        assertEquals(sorted(Arrays.asList(
                employee(field("Id", "1") + field("Name", "Ann") + field("Designation", "Dev")),
                employee(field("Id", "2") + field("Name", "Bob") + field("Designation", "QA")))), run(0));
    }

    @Test
    public void trainingPoTargetWritesOneDocumentPerEntry() throws Exception {
        start(null, TWO_ENTRIES);
        assertEquals(sorted(Arrays.asList(purchaseOrder("<PONumber>1</PONumber>"), purchaseOrder("<PONumber>2</PONumber>"))),
                run(1));
    }

    @Test
    public void reusedInputGivesTheSecondDocumentsValues() throws Exception {
        In_Transform_Employee_to_Employee_Upgrade010 input = start(null, TWO_ENTRIES);
        run(0);
        // Waits for the first parse to end before the same input is given a new source and reset.
        RunTransform.awaitParse(input);
        start(input, "<Employeedatabase><Employees1><Id>7</Id><Name>Eve</Name><Designation>Ops</Designation></Employees1>"
                + "</Employeedatabase>");
        // Only the second document's values may appear, so nothing from the first parse may
        // survive the reset.
        assertEquals(Arrays.asList(employee(field("Id", "7") + field("Name", "Eve") + field("Designation", "Ops"))), run(0));
        assertEquals(Arrays.asList(purchaseOrder("<PONumber>7</PONumber>")), run(1));
    }

    @Test
    public void entryMissingAFieldLeavesItsElementOut() throws Exception {
        // The entry has no Name, so the expected document has no Name element rather than an empty
        // one.
        start(null, "<Employeedatabase><Employees1><Id>1</Id><Designation>Dev</Designation></Employees1></Employeedatabase>");
        assertEquals(Arrays.asList(employee(field("Id", "1") + field("Designation", "Dev"))), run(0));
    }

    /**
     * The time-out fails the test if the empty root makes a run wait instead of forcing one
     * document per target.
     */
    @Test(timeout = 10000)
    public void noEntriesGiveOneForcedDocumentPerTargetWithoutWaitingForTheTimeOut() throws Exception {
        start(null, "<Employeedatabase></Employeedatabase>");
        assertEquals(Arrays.asList(employee("")), run(0));
        assertEquals(Arrays.asList(purchaseOrder("<PONumber/>")), run(1));
    }

    @Test(timeout = 10000)
    public void inputThatIsNotWellFormedOrHasAnotherRootFailsTheRunPromptly() throws Exception {
        // The root is never closed, so the parse fails at the document's end.
        assertRunFails("<Employeedatabase><Employees1><Id>1</Id></Employees1>", "end tag");
        // The root Staff has no block in the input, so its start tag is rejected at once.
        assertRunFails("<Staff><Employees1><Id>1</Id></Employees1></Staff>", "Element Staff");
    }

    private void assertRunFails(String xml, String problem) throws Exception {
        start(null, xml);
        // fail throws an AssertionError, which is not an Exception, so the catch below does not
        // swallow it.
        try {
            run(0);
            fail("the run should fail on " + xml);
        } catch (Exception e) {
            // A failure in the pool can arrive wrapped in an ExecutionException, so the cause is
            // unwrapped as RunTransform does.
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            assertTrue(cause.getMessage(), cause.getMessage().contains(problem));
        }
    }

    @Test
    public void initializeTransformWithNoInputIsRejected() {
        // The call passes a context but no input, while the transform expects exactly one input.
        UnexpectedException e = assertThrows(UnexpectedException.class, () -> transform.initializeTransform(new Context()));
        assertEquals("The transform expects 1 inputs. However, only 0 input(s) are passed into the transform.", e.getMessage());
    }
}
