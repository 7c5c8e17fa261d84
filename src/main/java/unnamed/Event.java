package unnamed;

/**
 * Something put on the controller's event queue. MessageQueue hands kind 2 (a ServerMessage) to
 * its screen and drops every other kind.
 */
public class Event {

    public int kind;
}
