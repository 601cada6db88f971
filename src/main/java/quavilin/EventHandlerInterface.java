package quavilin;

/**
 * Receives the messages the terminal sends on its own or in answer to an asynchronous ProcessMessage.
 */
public interface EventHandlerInterface {
    void PinPadMessageCallBack(MESSAGE_ID id);
}
