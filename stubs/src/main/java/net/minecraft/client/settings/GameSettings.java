// Stand-in for the game's options (1.7.10, SRG names): the hidden-HUD flag and the language.
package net.minecraft.client.settings;

public class GameSettings {
    /** hideGUI */
    public boolean field_74319_N;
    /** language */
    public String field_74363_ab = "en_US";
}
