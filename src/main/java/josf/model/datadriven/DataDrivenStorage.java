package josf.model.datadriven;

import lombok.Getter;

/**
 * A data storage; each entry of variableRunDataList is one row that a data-driven test runs on.
 */
@Getter
public class DataDrivenStorage {
    private String id;
    private String title;
    private Object[] variableRunDataList = new Object[0];
}
