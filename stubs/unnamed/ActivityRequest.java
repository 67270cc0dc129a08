// Stand-in for Google Play services' activity transition request (not available here): the
// transitions to report, and the calling context's attribution tag.
package unnamed;

import java.util.List;

public final class ActivityRequest {

  public final List filters;
  public String contextTag;

  // The other values the app passes are all null and are not kept.
  public ActivityRequest(List filters, Object second, Object third, String contextTag) {
    this.filters = filters;
    this.contextTag = contextTag;
  }
}
