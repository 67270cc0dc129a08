// Stand-in for Google Play services' API options (not available here): activity recognition takes
// none.
package unnamed;

public final class ClientOptions {
}
