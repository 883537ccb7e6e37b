/*
 * Stand-in for the voice host's shared library (slib, not served here): a named logger with
 * "{}" placeholders, printing to standard error (debug only with -Dslib.debug=true).
 */
package su.galmetia.slib.api.logging;

public final class McLazyLogger {
    private final String name;

    McLazyLogger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void debug(String message, Object... args) {
        if (Boolean.getBoolean("slib.debug")) log("DEBUG", message, args);
    }

    public void info(String message, Object... args) {
        log("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        log("WARN", message, args);
    }

    public void error(String message, Object... args) {
        log("ERROR", message, args);
    }

    private void log(String level, String message, Object... args) {
        StringBuilder builder = new StringBuilder();
        int arg = 0;
        int start = 0;
        int at;
        while ((at = message.indexOf("{}", start)) >= 0 && arg < args.length) {
            builder.append(message, start, at).append(args[arg++]);
            start = at + 2;
        }
        builder.append(message.substring(start));
        System.err.println("[" + level + "] [" + name + "] " + builder);
        if (args.length > arg && args[args.length - 1] instanceof Throwable throwable) throwable.printStackTrace();
    }
}
