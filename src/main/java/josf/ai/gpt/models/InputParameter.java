/*
 * Holds a name and an id; Lombok generates accessors, equality and constructor.
 */
package josf.ai.gpt.models;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class InputParameter {
    String name;
    String id;
}
