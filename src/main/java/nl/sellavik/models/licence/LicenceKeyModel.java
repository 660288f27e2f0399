/*
 * Builds a licence view from text whose first CRLF-separated line is the company name and whose
 * remaining lines form the key. init reads the licence from a project's settings and falls back to
 * an invalid placeholder on any failure. parse works on a given string and lets failures
 * propagate. Both split the text the same way and hand the joined key to JosfLicense for
 * validation.
 */
package nl.sellavik.models.licence;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import josf.test.TestPreferences;

import licence.JosfLicense;

import nl.sellavik.receivePorts.JosfSettingsRoutes;

public class LicenceKeyModel {

  private boolean valid;
  private Date validUntill;
  private String companyName;

  @JsonIgnore
  public static LicenceKeyModel init(String projectLocation) {

    LicenceKeyModel licenceKeyModel = new LicenceKeyModel();

    try {
      TestPreferences settings = JosfSettingsRoutes.getSettings(projectLocation);
      String fullLicence = settings.licence;
      // Only CRLF is split on, so text with bare LF line ends stays one line: all of it becomes
      // the company name and no key lines remain.
      String[] licenceParts = fullLicence.split("\r\n");
      String licenceKey = flattenLines(licenceParts, 1, licenceParts.length);

      JosfLicense josfLicence = JosfLicense.init(licenceKey);
      licenceKeyModel.companyName = licenceParts[0];
      licenceKeyModel.valid = josfLicence.isValid(licenceParts[0]);
      licenceKeyModel.validUntill = josfLicence.validUntill();
    } catch (Throwable ignore) {
      licenceKeyModel.valid = false;
      licenceKeyModel.companyName = "N/A";
      licenceKeyModel.validUntill = new Date();
    }

    return licenceKeyModel;
  }

  public static LicenceKeyModel parse(String licenceString) {

    LicenceKeyModel licenceKeyModel = new LicenceKeyModel();

    String[] licenceParts = licenceString.split("\r\n");
    String licenceKey = flattenLines(licenceParts, 1, licenceParts.length);

    JosfLicense josfLicence = JosfLicense.init(licenceKey);
    licenceKeyModel.companyName = licenceParts[0];
    licenceKeyModel.valid = josfLicence.isValid(licenceParts[0]);
    licenceKeyModel.validUntill = josfLicence.validUntill();

    return licenceKeyModel;
  }

  /**
   * Concatenates content from start up to but not including end, with no separators; e.g. parts
   * [name, AB, CD] with start 1 and end 3 gives ABCD. start must not exceed end.
   */
  private static String flattenLines(String[] content, int start, int end) {
    StringBuilder returnedLines = new StringBuilder();
    while (start != end) {
      returnedLines.append(content[start]);
      start++;
    }

    return returnedLines.toString();
  }

  public boolean isValid() {
    return valid;
  }

  public Date getValidUntill() {
    return validUntill;
  }

  public String getCompanyName() {
    return companyName;
  }
}
