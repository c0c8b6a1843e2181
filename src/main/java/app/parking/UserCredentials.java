/*
 * Holds a user's label and contact details and builds a key from the email.
 */
package app.parking;

import analytics.AnalyticsTracker;

public final class UserCredentials
{
  public String label;
  public String email;
  public String phone;
  public String document;
  public String address;
  
  public UserCredentials(final String label, final String email, final String phone, final String document, final String address)
  {
    this.label = label;
    this.email = email;
    this.phone = phone;
    this.document = document;
    this.address = address;
  }
  
  public final String buildKey()
  {
    // The key is the text before the first @, an underscore, then AnalyticsTracker.hash of the
    // whole email. If there is no @, the whole email is the prefix.
    return email.split("@")[0] + "_" + AnalyticsTracker.hash(email);
  }
}
