/*
 * Updates one particle from the elapsed time in milliseconds.
 */
package particles.timing;

import lib.effects.particles.Particle;

public interface TimedUpdater {
    void apply(Particle p, long ms);
}
