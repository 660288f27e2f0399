package nl.sellavik.apiModelling.clt.os11.okta;

/**
 * Both flags are nullable Boolean, and null counts as a value of its own in equals, hashCode and
 * toString.
 */
public class AuthnOptions {
  Boolean warnBeforePasswordExpired;
  Boolean multiOptionalFactorEnroll;

  public Boolean getWarnBeforePasswordExpired() {
    return this.warnBeforePasswordExpired;
  }

  public Boolean getMultiOptionalFactorEnroll() {
    return this.multiOptionalFactorEnroll;
  }

  public void setWarnBeforePasswordExpired(Boolean warnBeforePasswordExpired) {
    this.warnBeforePasswordExpired = warnBeforePasswordExpired;
  }

  public void setMultiOptionalFactorEnroll(Boolean multiOptionalFactorEnroll) {
    this.multiOptionalFactorEnroll = multiOptionalFactorEnroll;
  }

  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof AuthnOptions)) return false;
    final AuthnOptions other = (AuthnOptions) o;
    // canEqual lets a subclass that overrides it refuse equality with a plain AuthnOptions, so
    // equals stays symmetric.
    if (!other.canEqual((Object) this)) return false;
    final Object this$warnBeforePasswordExpired = this.getWarnBeforePasswordExpired();
    final Object other$warnBeforePasswordExpired = other.getWarnBeforePasswordExpired();
    if (this$warnBeforePasswordExpired == null ? other$warnBeforePasswordExpired != null : !this$warnBeforePasswordExpired.equals(other$warnBeforePasswordExpired))
      return false;
    final Object this$multiOptionalFactorEnroll = this.getMultiOptionalFactorEnroll();
    final Object other$multiOptionalFactorEnroll = other.getMultiOptionalFactorEnroll();
    if (this$multiOptionalFactorEnroll == null ? other$multiOptionalFactorEnroll != null : !this$multiOptionalFactorEnroll.equals(other$multiOptionalFactorEnroll))
      return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof AuthnOptions;
  }

  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $warnBeforePasswordExpired = this.getWarnBeforePasswordExpired();
    // A null flag contributes 43 to the hash. For example, both flags null gives (1*59+43)*59+43 =
    // 6061.
    result = result * PRIME + ($warnBeforePasswordExpired == null ? 43 : $warnBeforePasswordExpired.hashCode());
    final Object $multiOptionalFactorEnroll = this.getMultiOptionalFactorEnroll();
    result = result * PRIME + ($multiOptionalFactorEnroll == null ? 43 : $multiOptionalFactorEnroll.hashCode());
    return result;
  }

  public String toString() {
    return "AuthnOptions(warnBeforePasswordExpired=" + this.getWarnBeforePasswordExpired() + ", multiOptionalFactorEnroll=" + this.getMultiOptionalFactorEnroll() + ")";
  }
}
