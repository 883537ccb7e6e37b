/*
 * Pairs a test of whether an object is writable with writing it.
 */
package su.galmetia.ustats.libs.toml;

interface ValueWriter {

    boolean canWrite(Object o);

    void write(Object o, WriterContext context);

    boolean isPrimitiveType();
}
