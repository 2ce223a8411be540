package contact;

/**
 * Contact details of the app: a name and an email address.
 */
public class ContactInfo {
    private final String name;
    private final String email;

    public ContactInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
