package josf.test;

import org.openqa.selenium.WebDriver;

/**
 * The web application under test, reached through an open browser.
 */
public class WebAUT {
    private final WebDriver webDriver;

    public WebAUT(WebDriver webDriver) {
        this.webDriver = webDriver;
    }

    public WebDriver getWebDriver() {
        return webDriver;
    }
}
