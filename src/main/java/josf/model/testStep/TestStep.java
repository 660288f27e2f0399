package josf.model.testStep;

import lombok.ToString;

/**
 * One step. referenceType names what the step uses (pageActions, pageObjects, dataDrivenStorages
 * or apiRequests) and referenceId which one.
 */
@ToString
public class TestStep {
    public String result;
    public String version;
    public String screenshot;
    public String referenceType;
    public String referenceId;
    public TestStepGroup testStepGroup;
}
