// Stand-in for Minecraft's EntityDataAccessor: the id of one synced entity field.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    final int id;

    EntityDataAccessor(int id) {
        this.id = id;
    }
}
