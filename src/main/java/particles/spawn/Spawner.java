/*
 * Each implementation shown sets a pair of a particle's motion fields using the given random
 * source.
 */
package particles.spawn;

import lib.effects.particles.Particle;
import java.util.Random;

public interface Spawner {
    void spawn(Particle p, Random r);
}
