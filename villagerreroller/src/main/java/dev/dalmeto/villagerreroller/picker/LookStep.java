package dev.dalmeto.villagerreroller.picker;

/** Turns a view angle toward a target a bounded step at a time. Angles are in degrees. */
final class LookStep {
    private LookStep() {
    }

    /**
     * Moves current toward target by at most maxStep, the short way round, and lands on target
     * once it is within reach.
     */
    static float approach(float current, float target, float maxStep) {
        // IEEEremainder maps the difference into [-180, 180], so turns take the short way round.
        // From 350 toward 10 the raw difference is -340 and delta becomes 20.
        float delta = (float) Math.IEEEremainder(target - current, 360.0);
        if (Math.abs(delta) <= maxStep) {
            return target;
        }
        return current + Math.copySign(maxStep, delta);
    }

    /** True when both angles are within tolerance; yaw is compared the short way round. */
    static boolean within(float yaw, float pitch, float targetYaw, float targetPitch, float tolerance) {
        return Math.abs(Math.IEEEremainder(targetYaw - yaw, 360.0)) <= tolerance
                && Math.abs(targetPitch - pitch) <= tolerance;
    }
}
