// Stand-in for Minecraft's RandomSource: only the members this mod calls, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    static RandomSource m_216327_() {
        return of(new Random());
    }

    private static RandomSource of(Random r) {
        return new RandomSource() {
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
        };
    }
}
