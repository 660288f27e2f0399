package josf.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

public class StringUtils {
    public static final String SECRET_MASK = "*****";

    /**
     * Returns the JSON text with every secret inside a string value replaced by the mask. Names
     * and other values are kept, so the result is still valid JSON.
     */
    public static String obfuscateJsonStringSecret(String json, Collection<String> secrets) throws JsonProcessingException {
        JsonNode root = ObjectMapper.getMapper().readTree(json);
        return ObjectMapper.getMapper().writeValueAsString(obfuscate(root, secrets));
    }

    /**
     * Every occurrence of each non-empty secret in the text is replaced by the mask.
     */
    public static String obfuscate(String text, Collection<String> secrets) {
        for (String secret : secrets) {
            if (secret != null && !secret.isEmpty()) {
                text = text.replace(secret, SECRET_MASK);
            }
        }
        return text;
    }

    private static JsonNode obfuscate(JsonNode node, Collection<String> secrets) {
        if (node.isTextual()) {
            return ObjectMapper.getMapper().getNodeFactory().textNode(obfuscate(node.asText(), secrets));
        }
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            object.fieldNames().forEachRemaining(name -> object.set(name, obfuscate(object.get(name), secrets)));
        } else if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, obfuscate(array.get(i), secrets));
            }
        }
        return node;
    }
}
