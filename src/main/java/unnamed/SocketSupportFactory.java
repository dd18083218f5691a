/*
 * Decides whether an SSL socket is handled and builds support for it.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public interface SocketSupportFactory {
    boolean matchesSocket(SSLSocket socket);

    SocketSupport createSupport(SSLSocket socket) throws NoSuchMethodException;
}
