package josf.ai.gpt.models;

import java.util.List;

import lombok.Data;

/**
 * A project item described to the model: a test case, page action or API request.
 */
@Data
public class JOSFGPTComponent {
    String id;
    String type;
    String description;
    List<InputParameter> inputParameters;
}
