// Stand-in for Kotlin's shrunk object reference: a box whose field a holds the value.
package kotlin.jvm.internal;

public final class r_2 {
    public Object a;
}
