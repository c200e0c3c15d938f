package unnamed;

public abstract class TextCommandHandler {
	/**
	 * Implementations act on the host screen with the command's fields; uid is the index of its line.
	 */
	public abstract void handleCommand(ObjectScreen host, String[] fields, int uid);
}
