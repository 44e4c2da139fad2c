// Stand-in for GeckoLib GeoVertex: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position) {
}
