/*
 * Immutable id and name of a feedback type; toString returns the name, so widgets that render
 * items through toString show the name directly.
 */
package cn.com.torreren.bean;

public class FeedbackType {

    private int id;
    private String name;

    public FeedbackType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The label the type picker shows. */
    @Override
    public String toString() {
        return name;
    }
}
