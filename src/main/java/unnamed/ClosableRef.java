package unnamed;

/** Names the log tag of unclosed-reference warnings. */
public final class ClosableRef {
}
