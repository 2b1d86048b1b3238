/*
 * Callback interface that receives a single string value.
 */
package app.ui;

public interface TextCallback {

    void accept(String value);
}
