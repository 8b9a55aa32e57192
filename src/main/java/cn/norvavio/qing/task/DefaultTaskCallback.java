/*
 * Implements every TaskCallback method with an empty body, so subclasses override only the events
 * they handle.
 */
package cn.norvavio.qing.task;

public class DefaultTaskCallback implements TaskCallback {

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onUpdate(Object progress) {
    }

    @Override
    public void onFinish(Object nullData, Throwable error) {
    }

}
