/*
 * Holds an inclusive run of consecutive integers, described by its first value and its length.
 */
package in.mivanix.shortvideo.commonui.widget.wheelview;

public class IntRange {
    private int start;
    private int count;

    public IntRange() {
        this(0, 0);
    }

    public IntRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    /**
     * For example, start 3 and count 4 give end 6. A count of 0 gives an end one below start, so
     * contains is false for every value.
     */
    public int getEnd() {
        return getStart() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int value) {
        return value >= getStart() && value <= getEnd();
    }
}
