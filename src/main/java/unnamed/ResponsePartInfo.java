/*
 * An immutable value object pairing optional response header data and part header data with a
 * required body string. equals, hashCode and toString all use the same three fields, so instances
 * with equal parts behave as the same key in hash-based maps and sets.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ResponsePartInfo {
    public final ResponseHeaderData responseHeaderData;
    public final ResponsePartHeaderData responsePartHeaderData;
    public final String body;

    public ResponsePartInfo(ResponseHeaderData responseHeaderData, ResponsePartHeaderData responsePartHeaderData, String body) {
        // Only body is null-checked; either header data may be null, and equals and hashCode both
        // handle that.
        body.getClass();
        this.responseHeaderData = responseHeaderData;
        this.responsePartHeaderData = responsePartHeaderData;
        this.body = body;
    }

    /**
     * Intrinsics.areEqual compares null-safely, so two instances with null header data in the same
     * slots are still equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ResponsePartInfo) ||
                !Intrinsics.areEqual(this.responseHeaderData, ((ResponsePartInfo) obj).responseHeaderData) ||
                !Intrinsics.areEqual(this.responsePartHeaderData, ((ResponsePartInfo) obj).responsePartHeaderData) ||
                !Intrinsics.areEqual(this.body, ((ResponsePartInfo) obj).body)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, combined as (responseHeaderData * 31 +
        // responsePartHeaderData) * 31 + body, so equal objects hash equally; a null header data counts as 0.
        return this.body.hashCode() + (((this.responsePartHeaderData == null ? 0 : this.responsePartHeaderData.hashCode()) + ((this.responseHeaderData == null ? 0 : this.responseHeaderData.hashCode()) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Null header data prints as the text null, because StringBuilder.append renders a null
        // reference that way.
        StringBuilder sb = new StringBuilder("ResponsePartInfo(responseHeaderData=");
        sb.append(this.responseHeaderData);
        sb.append(", responsePartHeaderData=");
        sb.append(this.responsePartHeaderData);
        sb.append(", body=");
        return StringTails.appendAndBuild(sb, this.body, ")");
    }
}
