// Stand-in for Minecraft's Minecraft (the client): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    /** GUI-scaled window size (1280x720 at scale 3). */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public File f_91069_ = new File(".");
    public final GameRenderer f_91063_ = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final ResourceManager resourceManager = ResourceManager.CLASSPATH;
    private final SoundManager sounds = new SoundManager();
    private final LanguageManager language = new LanguageManager();

    public static Minecraft m_91087_() {
        // The client is made on the first call here, while Minecraft's getter only returns the
        // instance its constructor stored.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Removes the open screen (its removed hook) and inits the new one at the GUI size. */
    public void m_91152_(Screen screen) {
        // A null screen stays null here, whereas Minecraft opens its title screen when no level is
        // loaded.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * These are fixed at false and 0 here, whatever the game state, while the real client updates
     * both as it runs.
     */
    public boolean m_91104_() { return false; }
    public float m_91296_() { return 0f; }
    public Entity m_91288_() { return f_91074_; }
    public SoundManager m_91106_() { return sounds; }
    public LanguageManager m_91102_() { return language; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public RenderTarget m_91385_() { return mainRenderTarget; }
    public ResourceManager m_91098_() { return resourceManager; }
}
