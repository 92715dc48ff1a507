package techne.control.description.command;

import org.json.JSONObject;

/**
 * The Command is the base class for the other concrete commands.
 *
 * Submetre uma instância de Command ao cliente é como requisitar-lhe a
 * execução deste comando, sendo ele ou não a própria instância. Nesse sentido,
 * Command opera como um PROXY para as instâncias de seus descendentes.
 */
public abstract class Command {
	
	/**
	 * Returns the instance as a JSONObject.
	 * @return the JSONObject containing into the right format
	 */
	public abstract JSONObject toJson();

}
