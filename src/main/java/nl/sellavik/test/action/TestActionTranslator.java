package nl.sellavik.test.action;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import josf.util.ObjectMapper;

/**
 * The test actions a step can use, each with its name and a description, as bundled in
 * test-actions.json.
 */
public class TestActionTranslator {

    public static List<Map<String, String>> getActionCollection() {
        try (InputStream in = TestActionTranslator.class.getClassLoader().getResourceAsStream("test-actions.json")) {
            return ObjectMapper.getMapper().readValue(in, new TypeReference<List<Map<String, String>>>() { });
        } catch (IOException e) {
            throw new IllegalStateException("test-actions.json can't be read", e);
        }
    }
}
