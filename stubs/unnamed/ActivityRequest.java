// Stand-in for Google Play services' activity transition request (not available here): it
// carries the calling context's attribution tag.
package unnamed;

import java.util.List;

public final class ActivityRequest {

  public String contextTag;

  // The service stand-in does not filter transitions, so nothing else is kept.
  public ActivityRequest(List filters, Object second, Object third, String contextTag) {
    this.contextTag = contextTag;
  }
}
