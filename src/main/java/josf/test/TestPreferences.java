package josf.test;

import lombok.Getter;

/**
 * A project's settings, stored as <project>/settings/settings.json. The licence is the full
 * licence text: the company name on the first line, the key on the lines after it.
 */
@Getter
public class TestPreferences {
    public String licence;
    private ProjectType projectType;
    public SecuritySettings securitySettings = new SecuritySettings();

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }
}
