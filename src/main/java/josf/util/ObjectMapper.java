package josf.util;

import com.fasterxml.jackson.databind.DeserializationFeature;

/**
 * The one Jackson mapper of the service. Unknown properties are ignored, so a stored file can be
 * read as any model that covers part of it.
 */
public class ObjectMapper {
    private static final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static com.fasterxml.jackson.databind.ObjectMapper getMapper() {
        return mapper;
    }
}
