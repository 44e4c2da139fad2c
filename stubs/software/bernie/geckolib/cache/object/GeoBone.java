// Stand-in for GeckoLib GeoBone: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    /**
     * Nothing in this stub updates this matrix or the pivots below, so they stay the identity and
     * 0. GeckoLib sets them while baking and rendering.
     */
    private final Matrix4f modelSpaceMatrix = new Matrix4f();
    private float pivotX, pivotY, pivotZ;
    private boolean hidden, childrenHidden, trackingMatrices;

    public GeoBone(String name) { this.name = name; }

    public String getName() { return name; }

    public List<GeoBone> getChildBones() { return children; }

    public List<GeoCube> getCubes() { return cubes; }

    public float getPivotX() { return pivotX; }

    public float getPivotY() { return pivotY; }

    public float getPivotZ() { return pivotZ; }

    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public boolean isHidingChildren() { return childrenHidden; }

    public void setChildrenHidden(boolean hidden) { this.childrenHidden = hidden; }

    public boolean isTrackingMatrices() { return trackingMatrices; }

    public void setTrackingMatrices(boolean track) { this.trackingMatrices = track; }

    public Matrix4f getModelSpaceMatrix() { return modelSpaceMatrix; }
}
