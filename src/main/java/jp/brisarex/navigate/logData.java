/*
 * Holds an append string and a type string, both null until set through their setters.
 */
package jp.brisarex.navigate;

/**
 * ログデータの保持
 */
class logData {
    String Append = null;
    String Type = null;

    public String getAppend() {
        return Append;
    }

    public void setAppend(String append) {
        Append = append;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
