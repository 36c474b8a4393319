package status.app.core.item;

/**
 * One way to earn points: its title and how many points it gives.
 */
public class PointDetail {

    private final String title;
    /**
     * Kept as text and shown as given, never parsed.
     */
    private final String point;

    public PointDetail(String title, String point) {
        this.title = title;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getPoint() {
        return point;
    }
}
