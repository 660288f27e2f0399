package josf.test;

/**
 * An open test session, kept in Starter.contextMap by its id.
 */
public class TestContext {
    private final WebAUT webAUT;

    public TestContext(WebAUT webAUT) {
        this.webAUT = webAUT;
    }

    public WebAUT getWebAUT() {
        return webAUT;
    }
}
