/*
 * Sets a particle's acceleration to a random vector: an integer angle in degrees from angleMin up
 * to but not including angleMax, and a length drawn uniformly between radiusMin and radiusMax.
 */
package particles.spawn;

import lib.effects.particles.Particle;
import java.util.Random;

public class PolarRandomSpawner implements Spawner {
    private float radiusMin;
    private float radiusMax;
    private int angleMin;
    private int angleMax;

    public PolarRandomSpawner(float radiusMin, float radiusMax, int angleMin, int angleMax) {
        this.radiusMin = radiusMin;
        this.radiusMax = radiusMax;
        this.angleMin = angleMin;
        this.angleMax = angleMax;
    }

    @Override
    public void spawn(Particle p, Random rnd) {
        int degAngle = angleMin;
        // Equal bounds skip nextInt, whose bound must be positive; an angleMax below angleMin
        // makes nextInt throw IllegalArgumentException.
        if (angleMax != angleMin) {
            degAngle = rnd.nextInt(angleMax - angleMin) + angleMin;
        }

        float angle = (float) (degAngle * Math.PI / 180.0);
        float radius = rnd.nextFloat() * (radiusMax - radiusMin) + radiusMin;
        p.accelerationX = (float) (radius * Math.cos(angle));
        p.accelerationY = (float) (radius * Math.sin(angle));
    }
}
