/*
 * Creates each named addon class with its no-argument constructor, hands it to one AddonsLoader,
 * and prints the metadata that the loader reads back, or the message of any RuntimeException
 * raised for that addon.
 */
package examples;

import java.util.Arrays;

import su.galmetia.voice.api.addon.AddonLoaderScope;
import su.galmetia.voice.api.addon.AddonsLoader;
import su.galmetia.voice.api.addon.annotation.Addon;

/** Loads the addon classes named in the arguments into a host loader of the first argument's scope. */
public final class AddonExample {
    public static void main(String[] args) throws Exception {
        AddonsLoader loader = new AddonsLoader(AddonLoaderScope.valueOf(args[0]));
        // Only the arguments after the scope are class names; if the scope is the only argument,
        // the loop does nothing.
        for (String className : Arrays.copyOfRange(args, 1, args.length)) {
            // Creating the instance happens outside the try, so a class that cannot be created
            // ends the program instead of printing refused.
            Object addon = Class.forName(className).getDeclaredConstructor().newInstance();
            try {
                loader.load(addon);
                Addon meta = AddonsLoader.meta(addon);
                System.out.printf("loaded %s version=%s scope=%s authors=%s%n",
                        meta.id(), meta.version(), meta.scope(), Arrays.toString(meta.authors()));
            } catch (RuntimeException e) {
                System.out.println("refused: " + e.getMessage());
            }
        }
    }
}
