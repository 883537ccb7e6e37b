/*
 * Pairs a test of whether a string is readable with reading it.
 */
package su.galmetia.ustats.libs.toml;

import java.util.concurrent.atomic.AtomicInteger;

interface ValueReader {

    boolean canRead(String s);

    Object read(String s, AtomicInteger integer, Context context);
}
