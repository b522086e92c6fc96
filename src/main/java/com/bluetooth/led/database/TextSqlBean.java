package com.bluetooth.led.database;

/**
 * A stored text. other keeps the reply of LedServiceController.sendText (the dot-matrix packets)
 * so the text can be played again without rendering it anew. The id is the primary key.
 */
public class TextSqlBean {
    public String id;
    public int type;
    public String content;
    public String other;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
