package josf.model.datadriven;

public class DataDrivenStorageReference {
    public String id;
}
