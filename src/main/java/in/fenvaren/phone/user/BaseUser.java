/*
 * Empty abstract base type that User extends; it declares no members.
 */
package in.fenvaren.phone.user;

public abstract class BaseUser {
}
