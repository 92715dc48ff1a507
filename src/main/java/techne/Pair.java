package techne;

/**
 * Value and label for an option. The no-argument constructor leaves value null and name empty.
 */
public class Pair{
    private String value;
	private String name;
    
    public Pair(){
        this.value = null;
        this.name = "";
    }
    
    /**
     * Cria nova instância de Pair.
     * @param value valor a ser retornado para o javascript
     * @param name texto a ser mostrado dentro da option
     * */
    public Pair(String value, String name){
        this.value = value;
		this.name = name;
	}
    /**
     * Cria nova instancia de Pair
     * @param value valor
     * @param name texto a ser mostrado dentro da option
     */
    public Pair(Long value,String name){
    	// A number is stored as its decimal string; a null number keeps value null.
    	this.value = (value == null ? null:value.toString());
    	this.name = name;
    }
    
    /**
     * Cria nova instancia de Pair
     * @param value valor
     * @param name texto a ser mostrado dentro da option
     */
    public Pair(Integer value,String name){
    	this.value = (value == null ? null:value.toString());
    	this.name = name;
    }
    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
}
