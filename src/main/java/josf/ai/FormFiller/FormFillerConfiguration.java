/*
 * Holds form-filler options: a set of enabled features, a context id and a preferred location sort
 * order, with Lombok generating the accessors.
 */
package josf.ai.FormFiller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class FormFillerConfiguration {
	/**
	 * A set, so adding a feature twice keeps one entry.
	 */
	Set<FormFillerFeature> features = new HashSet<>();
	String contextId;
	List<String> prefferedLocationSortOrder;
	
	public boolean hasFeature(FormFillerFeature feature) {
		return features.contains(feature);
	}
	
	/**
	 * Returns this so that calls can be chained.
	 */
	public FormFillerConfiguration addFeature(FormFillerFeature feature) {
		features.add(feature);
		return this;
	}
	
	public FormFillerConfiguration removeFeature(FormFillerFeature feature) {
		features.remove(feature);
		return this;
	}
	
}
