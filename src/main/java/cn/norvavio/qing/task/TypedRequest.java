/*
 * Background task tagged with a request type, none until a subclass or caller sets it.
 */
package cn.norvavio.qing.task;

public abstract class TypedRequest extends BackgroundTask {
    public RequestType type = RequestType.RequestType_none;
}
