package josf.model.base;

import java.util.ArrayList;
import java.util.List;

import josf.model.gherkin.RanFeature;

public class PlayListRun {
    public String name;
    public List<TraditionalTestCase> testCases = new ArrayList<>();
    public List<RanFeature> features = new ArrayList<>();
}
