// Stand-in for GeckoLib GeoQuad: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal) {
}
