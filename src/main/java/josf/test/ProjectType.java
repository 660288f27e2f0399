/*
 * Names the kind of project; WEB_AUTOMATION is its only constant.
 */
package josf.test;

public enum ProjectType {
    WEB_AUTOMATION
}
