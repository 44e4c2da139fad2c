/*
 * Keeps a rebox display in the world with three synced values: its tier, its render scale and
 * whether it spins. Clients therefore read whatever the server last set. The setters write
 * straight to these slots, and the save hooks copy them to and from the tags Tier, Scale and Spin.
 * The getters repair values as they read them, but the stored values are left as they are.
 * GeckoLib plays one looping idle animation through a cache owned by each instance.
 */
package fr.evbeno.rebox.entity;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Entite d'affichage d'une rebox, animee en boucle par GeckoLib ; le modele
 * depend du {@link #tier()} synchronise.
 *
 * <p>Invulnerable, sans physique et immobile. Persiste ses propres donnees
 * (palier, echelle, rotation) en plus du nbt standard des entites.
 */
public class ReboxDisplayEntity extends Entity implements GeoEntity {

    /**
     * The tier is stored as its string id, not as the enum. Any string loaded from a save tag can
     * therefore sit here, which is why tier() needs a fallback.
     */
    private static final EntityDataAccessor<String> TIER =
            SynchedEntityData.m_135353_(ReboxDisplayEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(ReboxDisplayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> SPIN =
            SynchedEntityData.m_135353_(ReboxDisplayEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Built once and shared by all instances; the controller hands it back on every animation
     * pass.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ReboxDisplayEntity(EntityType<? extends ReboxDisplayEntity> type, Level level) {
        super(type, level);
        // Set once at construction, so the display has no physics from its first tick.
        this.f_19794_ = true;
    }

    public ReboxDisplayEntity(Level level) {
        this(ModEntities.DISPLAY.get(), level);
    }

    public ReboxTier tier() {
        // If the stored id matches no tier, byId gives null and the tier falls back to OEUF. For
        // example, an unknown string read from a tag reads back as OEUF, yet the raw string is
        // still written back out on save.
        ReboxTier t = ReboxTier.byId(f_19804_.m_135370_(TIER));
        return t == null ? ReboxTier.OEUF : t;
    }

    /**
     * Le palier TIER3 reste visible jusqu'a 128 blocs, multiplies par
     * l'echelle de vue ; les autres paliers gardent la distance standard.
     */
    @Override
    public boolean m_6783_(double distance) {
        if (this.tier() != ReboxTier.TIER3) {
            return super.m_6783_(distance);
        }
        // The distance passed in is compared with the range squared, so it is a squared distance.
        // With a view-scale factor of 2, the range is 256 and the limit is 65536.
        double portee = 128.0 * m_20150_();
        return distance < portee * portee;
    }

    public void setTier(ReboxTier tier) {
        // A null tier stores the OEUF id, so the slot never holds null.
        f_19804_.m_135381_(TIER, tier == null ? ReboxTier.OEUF.id() : tier.id());
    }

    /** Echelle de rendu, bornee a {@code 0.1..8}. */
    public float displayScale() {
        // The clamp applies only on read; the setter and the save hook keep the raw value. A
        // stored 12 renders as 8, and a stored 0 renders as 0.1.
        return Math.max(0.1f, Math.min(8.0f, f_19804_.m_135370_(SCALE)));
    }

    public void setDisplayScale(float scale) {
        f_19804_.m_135381_(SCALE, scale);
    }

    /** Indique si l'affichage tourne sur lui-meme. */
    public boolean spinning() {
        return f_19804_.m_135370_(SPIN);
    }

    public void setSpinning(boolean spin) {
        f_19804_.m_135381_(SPIN, spin);
    }

    @Override
    protected void m_8097_() {
        // These defaults are what every getter returns until a setter or a loaded tag overwrites
        // them: OEUF, scale 1.0 and spinning on.
        f_19804_.m_135372_(TIER, ReboxTier.OEUF.id());
        f_19804_.m_135372_(SCALE, 1.0f);
        f_19804_.m_135372_(SPIN, true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each key is read only if present, so a partial tag keeps the defaults for whatever it
        // lacks. The tier string is taken without checking it.
        if (tag.m_128441_("Tier")) {
            f_19804_.m_135381_(TIER, tag.m_128461_("Tier"));
        }
        if (tag.m_128441_("Scale")) f_19804_.m_135381_(SCALE, tag.m_128457_("Scale"));
        if (tag.m_128441_("Spin")) f_19804_.m_135381_(SPIN, tag.m_128471_("Spin"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Tier", f_19804_.m_135370_(TIER));
        tag.m_128350_("Scale", f_19804_.m_135370_(SCALE));
        tag.m_128379_("Spin", f_19804_.m_135370_(SPIN));
    }

    @Override
    public void m_8119_() {
        // Runs the base tick first, then overwrites the motion with a fixed vector, so nothing
        // accumulated during the tick moves the display.
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // True for every damage source, which makes the entity invulnerable as its class comment
        // states.
        return true;
    }

    @Override
    public boolean m_6090_() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named display, with a four-tick transition. Its handler sets the idle
        // loop and continues on every call, so it never stops.
        controllers.add(new AnimationController<>(this, "display", 4, state -> {
            state.setAndContinue(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
