/*
 * Draws interface sprites stored under textures/gui/sprites/, either stretched as one image or as
 * a nine-slice with corners kept at source size and edges and centre tiled. On the first blit of a
 * sprite, read builds a Meta from the PNG header and the optional .png.mcmeta through the game's
 * resource manager. That Meta stays in a static cache until clear() is called. blit then splits
 * the target rectangle into part and tile calls that sample the cached texture.
 */
package fr.evbeno.rebox.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class GuiSprites {

    /**
     * texW and texH are the UV space passed to every blit call. left/top/right/bottom are border
     * widths in source pixels, and sliced false means the sprite is stretched whole.
     */
    private record Meta(ResourceLocation texture, int texW, int texH,
                        int left, int top, int right, int bottom, boolean sliced) {
    }

    private static final Map<ResourceLocation, Meta> CACHE = new HashMap<>();

    private GuiSprites() {
    }

    /** Oublie les metadonnees lues : elles seront relues au prochain dessin. */
    public static void clear() {
        CACHE.clear();
    }

    /** Dessine le sprite dans le rectangle, en 9-slice si ses metadonnees le demandent. */
    public static void blit(GuiGraphics g, ResourceLocation sprite, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // read never returns null, so m is always set; a sprite whose metadata failed to parse
        // stays cached as unsliced until clear().
        Meta m = CACHE.computeIfAbsent(sprite, GuiSprites::read);
        if (!m.sliced()) {
            g.m_280411_(m.texture(), x, y, w, h, 0f, 0f, m.texW(), m.texH(), m.texW(), m.texH());
            return;
        }

        // Bordures clampees a la taille voulue : jamais de zone negative dans blit.
        int l = Math.min(m.left(), w / 2);
        // Left and top take at most half the size and right and bottom take what remains, so l + r
        // never exceeds w and cw, ch stay at least 0: with borders of 8 and w = 10, l = 5, r = 5,
        // cw = 0, and edge and centre tiles are skipped.
        int r = Math.min(m.right(), w - l);
        int t = Math.min(m.top(), h / 2);
        int b = Math.min(m.bottom(), h - t);
        int cw = w - l - r;
        int ch = h - t - b;
        // Source centre size uses the unclamped borders; if borders meet or overlap in the texture
        // it is 0 or negative and tile draws nothing.
        int srcCw = m.texW() - m.left() - m.right();
        int srcCh = m.texH() - m.top() - m.bottom();

        // Coins : a taille d'origine.
        part(g, m, x, y, l, t, 0, 0);
        // Right and bottom pieces sample from the texture's far edge using the clamped widths, so
        // a shrunk corner shows its outer strip.
        part(g, m, x + w - r, y, r, t, m.texW() - r, 0);
        part(g, m, x, y + h - b, l, b, 0, m.texH() - b);
        part(g, m, x + w - r, y + h - b, r, b, m.texW() - r, m.texH() - b);

        // Bords : repetes horizontalement en haut/bas, verticalement a gauche/droite.
        tile(g, m, x + l, y, cw, t, m.left(), 0, srcCw, t);
        tile(g, m, x + l, y + h - b, cw, b, m.left(), m.texH() - b, srcCw, b);
        tile(g, m, x, y + t, l, ch, 0, m.top(), l, srcCh);
        tile(g, m, x + w - r, y + t, r, ch, m.texW() - r, m.top(), r, srcCh);

        // Centre, repete lui aussi.
        tile(g, m, x + l, y + t, cw, ch, m.left(), m.top(), srcCw, srcCh);
    }

    private static void part(GuiGraphics g, Meta m, int x, int y, int w, int h, int u, int v) {
        if (w <= 0 || h <= 0) {
            return;
        }
        g.m_280411_(m.texture(), x, y, w, h, u, v, w, h, m.texW(), m.texH());
    }

    /** Repete la portion (u,v,srcW,srcH) sur la surface (w,h), proportions d'origine preservees. */
    private static void tile(GuiGraphics g, Meta m, int x, int y, int w, int h,
                             int u, int v, int srcW, int srcH) {
        if (w <= 0 || h <= 0 || srcW <= 0 || srcH <= 0) {
            return;
        }
        // Each step draws one source piece, clipped on the last row or column: w = 20 with srcW =
        // 8 gives widths 8, 8, 4. Every piece starts at (u, v), so a clipped piece shows the
        // source's top-left part.
        for (int dy = 0; dy < h; dy += srcH) {
            int ph = Math.min(srcH, h - dy);
            for (int dx = 0; dx < w; dx += srcW) {
                int pw = Math.min(srcW, w - dx);
                g.m_280411_(m.texture(), x + dx, y + dy, pw, ph, u, v, pw, ph, m.texW(), m.texH());
            }
        }
    }

    private static Meta read(ResourceLocation sprite) {
        ResourceLocation texture = new ResourceLocation(sprite.m_135827_(),
            "textures/gui/sprites/" + sprite.m_135815_() + ".png");
        ResourceLocation meta = new ResourceLocation(sprite.m_135827_(),
            "textures/gui/sprites/" + sprite.m_135815_() + ".png.mcmeta");
        // Read before the metadata so width and height default to the real image size when the
        // mcmeta leaves them out.
        int[] size = pngSize(texture);

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        Optional<Resource> res = rm.m_213713_(meta);
        if (res.isPresent()) {
            try (InputStream in = res.get().m_215507_()) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject scaling = root.getAsJsonObject("gui").getAsJsonObject("scaling");
                // Any other scaling type falls through to the unsliced Meta; missing gui, scaling
                // or type keys throw, are logged, and also end there.
                if ("nine_slice".equals(scaling.get("type").getAsString())) {
                    int w = scaling.has("width") ? scaling.get("width").getAsInt() : size[0];
                    int h = scaling.has("height") ? scaling.get("height").getAsInt() : size[1];
                    JsonElement border = scaling.get("border");
                    // A single number sets all four borders to the same width.
                    if (border.isJsonPrimitive()) {
                        int all = border.getAsInt();
                        return new Meta(texture, w, h, all, all, all, all, true);
                    }
                    JsonObject o = border.getAsJsonObject();
                    return new Meta(texture, w, h,
                        o.get("left").getAsInt(), o.get("top").getAsInt(),
                        o.get("right").getAsInt(), o.get("bottom").getAsInt(), true);
                }
            } catch (Exception e) {
                Rebox.LOGGER.warn("[Rebox] {} : metadonnees d'interface illisibles ({})", meta, e.toString());
            }
        }
        return new Meta(texture, size[0], size[1], 0, 0, 0, 0, false);
    }

    /** Dimensions du PNG, depuis l'en-tete seulement : on ne decode pas l'image. */
    private static int[] pngSize(ResourceLocation texture) {
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(texture);
        if (res.isPresent()) {
            try (InputStream in = res.get().m_215507_()) {
                // Signature PNG (8) + taille IHDR (4) + "IHDR" (4), puis largeur et hauteur au byte 16.
                byte[] head = in.readNBytes(24);
                // A stream shorter than 24 bytes yields a short array and falls back to 16x16;
                // width and height are big-endian 32-bit values.
                if (head.length == 24) {
                    int w = (head[16] & 0xFF) << 24 | (head[17] & 0xFF) << 16
                        | (head[18] & 0xFF) << 8 | (head[19] & 0xFF);
                    int h = (head[20] & 0xFF) << 24 | (head[21] & 0xFF) << 16
                        | (head[22] & 0xFF) << 8 | (head[23] & 0xFF);
                    return new int[] {w, h};
                }
            } catch (Exception ignored) {
                // PNG illisible : repli 16x16.
            }
        }
        // Also used when the texture resource is absent.
        return new int[] {16, 16};
    }
}
