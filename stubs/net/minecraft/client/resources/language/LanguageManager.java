// Stand-in for Minecraft LanguageManager: only the members this mod calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /** Host may change it; the game's default. */
    public String selected = "en_us";

    public String m_264236_() { return selected; }
}
