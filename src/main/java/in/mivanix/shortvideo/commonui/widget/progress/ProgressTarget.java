package in.mivanix.shortvideo.commonui.widget.progress;

/**
 * Represents an object that knows how to display progress.
 */
public interface ProgressTarget {

    /**
     * Sets the maximum progress value.
     */
    void setMax(int max);

    /**
     * This will update the progress to be displayed
     */
    void setProgress(int percentage);


}
