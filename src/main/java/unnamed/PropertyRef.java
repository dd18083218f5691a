package unnamed;

import kotlin.jvm.internal.PropertyReference1Impl;

public abstract class PropertyRef extends PropertyReference1Impl {
    public PropertyRef(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
