package josf.model.base;

import josf.model.datadriven.DataDrivenStorageReference;
import josf.model.testStep.TestStep;

public class TraditionalTestCase {
    public String id;
    public String title;
    public String description;
    public String[] tags = new String[0];
    public TestStep[] steps = new TestStep[0];
    public PostCondition postCondition;
    /**
     * Set when the test case runs once per row of a data storage.
     */
    public DataDrivenStorageReference dataDrivenStorageReference;
    public boolean skip;

    public String getId() {
        return id;
    }
}
