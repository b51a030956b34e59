// Stand-in for the Mob SMS SDK's EventHandler (cn.smssdk, served by no registry).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
