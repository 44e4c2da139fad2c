// Stand-in for GeckoLib GeoCube: only the members this mod calls.
package software.bernie.geckolib.cache.object;

public record GeoCube(GeoQuad[] quads) {
}
