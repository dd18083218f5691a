/*
 * Holds the headers of one response part and compares by them, treating two null maps as equal and
 * hashing a null map to 0.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class ResponsePartHeaderData {
    public final Map<String, String> headers;

    public ResponsePartHeaderData(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ResponsePartHeaderData && Objects.equals(headers, ((ResponsePartHeaderData) obj).headers));
    }

    @Override
    public int hashCode() {
        return headers == null ? 0 : headers.hashCode();
    }

    @Override
    public String toString() {
        return "ResponsePartHeaderData(headers=" + headers + ")";
    }
}
