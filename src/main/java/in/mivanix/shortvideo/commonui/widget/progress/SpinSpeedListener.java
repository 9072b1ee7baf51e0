/*
 * Accepts a speed factor for a view that animates a spin.
 */
package in.mivanix.shortvideo.commonui.widget.progress;

public interface SpinSpeedListener {
    void setSpeed(float speed);
}
