/*
 * Holds a response's headers and compares by them: equals accepts null maps, and hashCode gives 0
 * for null, which keeps the two consistent.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class ResponseHeaderData {
    public final Map<String, String> headers;

    public ResponseHeaderData(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ResponseHeaderData && Objects.equals(headers, ((ResponseHeaderData) obj).headers));
    }

    @Override
    public int hashCode() {
        return headers == null ? 0 : headers.hashCode();
    }

    @Override
    public String toString() {
        return "ResponseHeaderData(headers=" + headers + ")";
    }
}
