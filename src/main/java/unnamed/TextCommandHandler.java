package unnamed;

public abstract class TextCommandHandler {
	/**
	 * Implementations act on the host screen with the command's parameters.
	 */
	public abstract void handleCommand(ObjectScreen host, String[] param, int argh); 
}
