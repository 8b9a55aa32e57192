/*
 * Receives a callback from ShakeDetector each time it detects a shake.
 */
package cn.norvavio.qing.journal;

public interface ShakeListener {

    void onShake();
}
