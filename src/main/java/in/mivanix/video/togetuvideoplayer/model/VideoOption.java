package in.mivanix.video.togetuvideoplayer.model;

/**
 * One player option: category, name and value, as the app configures them.
 */
public class VideoOption {

    private final int category;

    private final String name;

    private final int value;

    public VideoOption(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
