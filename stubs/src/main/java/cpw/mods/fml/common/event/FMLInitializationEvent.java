/* Stand-in for FML 1.7.10's init lifecycle event. */
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
