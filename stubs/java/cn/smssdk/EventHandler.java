// Stand-in for the SMSSDK (cn.smssdk), not the SDK itself: receives the result of an SMS request.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
