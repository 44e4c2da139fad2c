/*
 * Builds and registers the display entity type, publishing it through a supplier that reads a
 * static field, so DISPLAY yields null until register has run.
 */
package fr.evbeno.rebox.registry;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.entity.ReboxDisplayEntity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Enregistre les entites de la mod : l'entite d'affichage ({@link ReboxDisplayEntity}).
 */
public final class ModEntities {

    private static EntityType<ReboxDisplayEntity> display;
    /**
     * The lambda reads the field on each call, so a supplier captured before registration still
     * returns the built type afterwards.
     */
    public static final Supplier<EntityType<ReboxDisplayEntity>> DISPLAY = () -> display;

    public static void register(RegisterEvent.RegisterHelper<EntityType<?>> helper) {
        display = EntityType.Builder.m_20704_(ReboxDisplayEntity::new, MobCategory.MISC)
                .m_20699_(1.0F, 1.2F)
                .m_20702_(10)
                .m_20717_(40)
                .m_20719_()
                .m_20712_("display");
        // Registered under the same "display" path given to the builder.
        helper.register(Rebox.rl("display"), display);
    }

    private ModEntities() {
    }
}
