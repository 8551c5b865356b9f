package in.fenvaren.phone.env.entity;

/**
 * One entry of the backend's domain routing table (App.updateDomainRouter only logs the call).
 */
public class DomainItem {
}
