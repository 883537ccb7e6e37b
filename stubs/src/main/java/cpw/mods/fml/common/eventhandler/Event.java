// Stand-in for FML's event base (1.7.10).
package cpw.mods.fml.common.eventhandler;

public class Event {
}
