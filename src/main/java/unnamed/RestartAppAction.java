/*
 * An action of type ActionType.Restart whose whole setup is the BaseAction constructor call.
 */
package unnamed;

public final class RestartAppAction extends BaseAction {
    public RestartAppAction() {
        super(12, ActionType.Restart);
    }
}
