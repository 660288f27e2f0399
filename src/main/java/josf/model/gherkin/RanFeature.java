package josf.model.gherkin;

import java.util.ArrayList;
import java.util.List;

public class RanFeature {
    public String title;
    public List<RanScenario> scenarios = new ArrayList<>();
}
