/*
 * canRead checks whether a value kind fits the text; read parses it from a position held in a
 * mutable AtomicInteger.
 */
package su.galmetia.voice.ustats.libs.toml;

import java.util.concurrent.atomic.AtomicInteger;

interface ValueReader {
    boolean canRead(String data);

    Object read(String data, AtomicInteger start, Context context);
}
