package playerinfo;

/**
 * One player engine that PlayerRegistry knows: its id and the name of its BasePlayer class, which
 * PlayerFactory creates through the public no-argument constructor.
 */
public class PlayerDescriptor {

    private final int id;
    private final String className;
    private final String desc;

    public PlayerDescriptor(int id, String className, String desc) {
        this.id = id;
        this.className = className;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }
}
