// Stand-in for Google Play services' activity transition request (not available here): the
// transitions to report, and the calling context's attribution tag.
package unnamed;

import java.util.List;

public final class ActivityRequest {

  public final List filters;
  public final String tag;
  public final List clients;
  public String contextTag;

  public ActivityRequest(List filters, String tag, List clients, String contextTag) {
    this.filters = filters;
    this.tag = tag;
    this.clients = clients;
    this.contextTag = contextTag;
  }
}
