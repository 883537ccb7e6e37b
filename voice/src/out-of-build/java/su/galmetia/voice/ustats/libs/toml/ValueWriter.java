/*
 * canWrite picks the writer for a value, and write emits it through a WriterContext.
 */
package su.galmetia.voice.ustats.libs.toml;

interface ValueWriter {
    boolean canWrite(Object data);

    void write(Object data, WriterContext context);

    boolean isPrimitiveType();
}
