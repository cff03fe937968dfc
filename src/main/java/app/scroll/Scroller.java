/*
 * Mutable, public timing fields for an auto-scroll, plus one calculation that turns a timestamp
 * into a speed factor.
 */
package app.scroll;

/**
 * The speed ramp of an auto-scroll: from 0 up to full over accelerationDuration after startTime,
 * and once released at lastTime, from the speed then (currentVelocity) down to 0 over elapsed.
 * The speed along each axis is deltaX and deltaY, in pixels per millisecond.
 */
public final class Scroller {
    public long startTime;
    public long lastTime;
    public long delayTime;
    public int accelerationDuration;
    public int duration;
    public int elapsed;
    public float currentVelocity;
    public float deltaX;
    public float deltaY;

    /** The share of full speed at the given time, from 0 to 1. */
    public float computeScrollDelta(long currentTime) {
        if (currentTime < startTime) {
            return 0.0f;
        }
        // A negative lastTime means the scroll has not been released, so the ramp-up applies. With
        // accelerationDuration 500, a time 250 ms after startTime gives 0.5.
        if (lastTime < 0 || currentTime < lastTime) {
            // Math.max(1, …) keeps a zero duration from dividing by zero; the factor then reaches
            // 1 after the first millisecond.
            return Math.min(1.0f, (currentTime - startTime) / (float) Math.max(1, accelerationDuration));
        }
        float rampDown = Math.min(1.0f, (currentTime - lastTime) / (float) Math.max(1, elapsed));
        // Scales the speed held at release down linearly. With currentVelocity 0.8 and elapsed
        // 200, a time 100 ms after release gives 0.8 × 0.5 = 0.4.
        return currentVelocity * (1.0f - rampDown);
    }
}
