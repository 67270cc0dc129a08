// Stand-in for Google Play services' API call builder (not available here): the call's body and
// method key; build() gives the call that RecognitionClient.submit takes.
package unnamed;

public final class RequestBuilder {

  public Object body;
  public int methodKey;

  public static RequestBuilder create() {
    return new RequestBuilder();
  }

  public final RequestBuilder build() {
    return this;
  }
}
