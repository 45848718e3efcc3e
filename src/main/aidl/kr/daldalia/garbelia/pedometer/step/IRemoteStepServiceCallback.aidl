package kr.daldalia.garbelia.pedometer.step;

/**
 * Reports from the step service: the counter's on/off state, and today's step count.
 */
interface IRemoteStepServiceCallback {
    void statusChanged(boolean status);
    void valueChanged(long value);
}
