package josf.model.gherkin;

import java.util.ArrayList;
import java.util.List;

public class RanScenario {
    public String title;
    public List<StepDefinitionRunData> stepDefinitionRunDatas = new ArrayList<>();
}
