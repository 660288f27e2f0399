/*
 * STAND-IN for the maker's licence library (licence.JosfLicense), which is not available here.
 * It checks nothing and always refuses: isValid is false for every key and company, and the
 * licence ran out in the past. It is compiled into the build as an extra source folder.
 */
package licence;

import java.util.Date;

public class JosfLicense {
    /**
     * The key is not read: this stand-in has nothing to check it against.
     */
    public static JosfLicense init(String key) {
        return new JosfLicense();
    }

    /**
     * No key is ever accepted by this stand-in.
     */
    public boolean isValid(String company) {
        return false;
    }

    /**
     * The start of the epoch, so the licence always lies in the past.
     */
    public Date validUntill() {
        return new Date(0);
    }
}
