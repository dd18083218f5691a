/*
 * Holds a class, its proxy class and a BindingHandler in final fields that only the constructor
 * sets, with no null checks.
 */
package unnamed;

public final class TypeBinding {
    public final Class clazz;
    public final Class proxyClass;
    public final BindingHandler handler;

    public TypeBinding(Class clazz, Class proxyClass, BindingHandler handler) {
        this.clazz = clazz;
        this.proxyClass = proxyClass;
        this.handler = handler;
    }
}
