/*
 * Single-method contract for objects that can reload their content on request.
 */
package in.fenvaren.phone.base;

public interface Refreshable {

    void refresh();
}
