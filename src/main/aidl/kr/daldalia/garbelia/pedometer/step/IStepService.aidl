package kr.daldalia.garbelia.pedometer.step;

import kr.daldalia.garbelia.pedometer.step.IRemoteStepServiceCallback;

/**
 * The step service's interface, bound by action "intent.action.pedometer.step.service".
 */
interface IStepService {
    void registerCallback(IRemoteStepServiceCallback callback);
    void unregisterCallback(IRemoteStepServiceCallback callback);
    boolean getCounterStatus();
    void enableStepCounter(boolean enable);
}
