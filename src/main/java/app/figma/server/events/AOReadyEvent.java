package app.figma.server.events;

/**
 * Has no fields, so only the event's type matters to listeners.
 */
public class AOReadyEvent {
    //system event shows ActiveObjects are ready
}
