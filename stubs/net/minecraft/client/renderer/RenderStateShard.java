// Stand-in for Minecraft RenderStateShard: only the members this mod calls.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final RenderStateShard f_173091_ = new RenderStateShard("shader", null, null) {};
    protected static final RenderStateShard f_110115_ = new RenderStateShard("transparency", null, null) {};
    protected static final RenderStateShard f_110136_ = new RenderStateShard("cull", null, null) {};
    protected static final RenderStateShard f_110123_ = new RenderStateShard("write_mask", null, null) {};

    protected final String name;

    /**
     * The setup and clear runnables are dropped; Minecraft keeps them and runs them when the state
     * is set up and cleared.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.name = name; }

    @Override
    public String toString() { return name; }
}
