/*
 * Drives a particle's alpha over time. Before startTime it holds startValue and after endTime it
 * holds endValue. In between it moves from one to the other through an Android Interpolator, using
 * the duration and delta computed in the constructor.
 */
package particles.timing;

import android.view.animation.Interpolator;
import lib.effects.particles.Particle;

public class TimedIntInterpolator implements TimedUpdater {

    private int startValue;
    private int endValue;
    private long startTime;
    private long endTime;

    private float duration;
    private float valueDelta;

    private Interpolator interpolator;

    public TimedIntInterpolator(int startValue, int endValue, long startTime, long endTime, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = endTime - startTime;
        this.valueDelta = endValue - startValue;
        this.interpolator = interpolator;
    }

    @Override
    public void apply(Particle p, long ms) {
        int value;

        if (ms < startTime) {
            value = startValue;
        } else if (ms > endTime) {
            value = endValue;
        } else {
            // Example: 255 to 0 over 0..1000 ms with a linear interpolator, at ms 250: t is 0.25,
            // giving 255 - 63.75 = 191.25, truncated to 191.
            float t = (ms - startTime) * 1.0f / duration;
            float f = interpolator.getInterpolation(t);
            value = (int) (startValue + valueDelta * f);
        }

        p.alpha = value;
    }
}
