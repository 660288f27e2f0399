package josf.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.vertx.core.json.EncodeException;
import io.vertx.core.json.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import josf.model.testStep.TestStep;

/**
 * Flattens grouped test steps into one list, so that scans and usage look-ups see every nested
 * step.
 */
public class StepFlattener {
	public static List<TestStep> flattenAllSteps(TestStep[] steps) {
		return flattenAllSteps(Arrays.asList(steps));
	}
	/**
	 * Expands groups recursively. For each group, its nested steps come first, then its condition
	 * step when the condition type is "teststep", then the group step itself. A null list gives an
	 * empty result.
	 */
	public static List<TestStep> flattenAllSteps(List<TestStep> steps) {
		List<TestStep> list = new ArrayList<>();
		if(steps == null) return list;
		
		for(TestStep step : steps) {
			if(isGroup(step)) {
				list.addAll(flattenAllSteps(step.testStepGroup.testSteps));
				if(step.testStepGroup.groupCondition != null && step.testStepGroup.groupCondition.conditionType.value.equals("teststep")) {
					try {
						// The condition is re-encoded to JSON and read back as a TestStep so it
						// can be checked like any other step.
						TestStep conditionalStep = ObjectMapper.getMapper().readValue(Json.encode(step.testStepGroup.groupCondition.condition),TestStep.class);
						list.add(conditionalStep);
					} catch (JsonProcessingException | EncodeException e) { 
						// a condition that cannot be read as a step is skipped
					}	
				}	
			}	
			list.add(step);
				
		}
		return list;
	}

	private static boolean isGroup(TestStep step) {
		if(step == null)
			return false;
		return step.testStepGroup != null;
	}
}
