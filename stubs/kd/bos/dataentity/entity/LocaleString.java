/* Stand-in for the host platform: a multi-language text; this stand-in knows the user's language only. */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString, java.io.Serializable {

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
