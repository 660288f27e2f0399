/*
 * Tasks a chat can be started for, carried in ChatContext.
 */
package josf.ai.gpt.models;

public enum ChatTask {
    CHAT,
    DESCRIBE_TESTCASE,
    DESCRIBE_API_REQUEST,
    DESCRIBE_TEST_ERROR
}
