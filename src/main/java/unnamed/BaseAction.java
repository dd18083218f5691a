/*
 * Pairs an action's numeric id with its ActionType.
 */
package unnamed;

public class BaseAction {
    public final int id;
    public final ActionType type;

    public BaseAction(int id, ActionType type) {
        this.id = id;
        this.type = type;
    }
}
