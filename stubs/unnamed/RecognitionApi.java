// Stand-in for Google Play services' activity recognition entry point (not available here):
// reading initToken loads the API before a client is made.
package unnamed;

public final class RecognitionApi {
  public static int initToken;
}
