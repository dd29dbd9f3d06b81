/*
 * Holds one record's title, description, hint and order. The copy constructor lets User hand out
 * and store copies instead of shared objects, and compareTo sorts records by order alone.
 */
package com.callalia.tarakeeb1.User;

public class UserRecord implements Comparable {

    private String title;
    private String description;
    private String hint;
    private int order;

    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException if anything other than a UserRecord is compared.
        UserRecord r = (UserRecord) obj;
        return compareByOrder(r);
    }

    public UserRecord() {
        this.title = "";
        this.description = "";
        // -1 marks a record whose order was never set, so it sorts after any record with order 0
        // or more.
        this.order = -1;
        this.hint = "";
    }

    UserRecord(UserRecord record) {
        this.title = record.title;
        this.description = record.description;
        this.order = record.order;
        this.hint = record.hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return this.hint;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

    // records with a higher order come first
    public int compareByOrder(UserRecord o) {
        // Example: order 5 against order 3 gives -1, so 5 sorts before 3; equal orders give 0.
        return (this.order > o.order ? -1 :
                (this.order < o.order ? 1 : 0));
    }

}
