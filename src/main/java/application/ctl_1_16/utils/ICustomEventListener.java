package application.ctl_1_16.utils;

/**
 * The managers' callback: what a call passes depends on the manager that makes it.
 */
public interface ICustomEventListener {
    void call (Object obj);
}
