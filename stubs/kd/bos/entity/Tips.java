/* Stand-in for the host platform: the tip shown beside a field. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {

    private String type;
    private LocaleString content;

    public Tips() {
    }

    /**
     * This stub drops title, showIcon and config, which the platform's Tips keeps.
     */
    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, Object config) {
        this.type = type;
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
