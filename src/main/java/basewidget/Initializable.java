package basewidget;

/** A view that sets itself up once it is made. */
public interface Initializable {
    void init();
}
