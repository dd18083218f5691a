/*
 * Lists the kinds of action a BaseAction can carry; only Restart exists.
 */
package unnamed;

public enum ActionType {
    Restart
}
