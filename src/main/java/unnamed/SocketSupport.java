/*
 * Marker for per-socket support objects such as OpenSslSocketSupport.
 */
package unnamed;

public interface SocketSupport {
}
