/*
 * Sets a particle's initial speed to a random vector within an angular sector and a range of
 * lengths. The constructor shifts the sector's bounds into non-negative degrees and orders them
 * once.
 */
package particles.spawn;

import lib.effects.particles.Particle;
import java.util.Random;

public class SectorRandomSpawner implements Spawner {
    private float radiusMin;
    private float radiusMax;
    private int angleMin;
    private int angleMax;

    public SectorRandomSpawner(float radiusMin, float radiusMax, int angleMin, int angleMax) {
        this.radiusMin = radiusMin;
        this.radiusMax = radiusMax;
        this.angleMin = angleMin;
        this.angleMax = angleMax;

        // Shifting both bounds together keeps the sector's width; for example -30..30 becomes
        // 330..390, so spawn draws 330 to 389 degrees.
        while (this.angleMin < 0) {
            this.angleMin += 360;
            this.angleMax += 360;
        }

        while (this.angleMax < 0) {
            this.angleMax += 360;
        }

        // Example: -90..-180 becomes 270..180 after the loops, then swaps to 180..270.
        if (this.angleMin > this.angleMax) {
            int swap = this.angleMin;
            this.angleMin = this.angleMax;
            this.angleMax = swap;
        }
    }

    @Override
    public void spawn(Particle p, Random rnd) {
        float radius = rnd.nextFloat() * (radiusMax - radiusMin) + radiusMin;

        int degAngle = angleMin;
        if (angleMax != angleMin) {
            degAngle = rnd.nextInt(angleMax - angleMin) + angleMin;
        }

        float angle = (float) (degAngle * Math.PI / 180.0);
        p.speedX = (float) (radius * Math.cos(angle));
        p.speedY = (float) (radius * Math.sin(angle));
    }
}
