/*
 * Contract for views that check connectivity, report no network and reset themselves.
 */
package in.fenvaren.phone.base;

public interface NetworkAwareView {

    boolean isNetWorkEnable();

    void showNetWorkUnable();

    void resetView();
}
