/*
 * Socket support holding the socket class it was created for.
 */
package unnamed;

public final class OpenSslSocketSupport implements SocketSupport {
    public final Class socketClass;

    public OpenSslSocketSupport(Class socketClass) {
        this.socketClass = socketClass;
    }
}
