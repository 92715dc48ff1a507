package techne.control;

import techne.control.base.Componente;

/**
 * Sintaxe no arquivo de layout inclui atributos específicos que dão acesso às propriedades do javascript do extjs:<br>
 * <b>arrumagem direta</b><br> Você pode utilizar o sistema de magical layout, em que os componentes são aninhados e
 * espaçados automaticamente, conforme o modelo normal do Techne. Os elementos hierarquizados dentro do panel
 * geralmente serão empilhados na página, conforme a regra padrão, podendo ser ajustados em largura caso solicitado. A
 * amplitude onde atua o auto-layout é o próprio panel, ou seja, se ele contiver em seu interior outro panel, o mesmo
 * será respeitado como uma entidade única, sendo ajustado na página conforme os demais controles do Techne, empilhado
 * ou por quadrículas, conforme configuração de usuário.<p>
 * <b>arrumagem forçada</b><br> Pode-se também ignorar o auto-layout e definir o posicionamento de forma pedante. Neste
 * modo, os atributos específicos de localização do item terão prioridade sobre o mecanismo de auto-layout, que será
 * ignorado. O programador deverá cuidar que componentes com largura/altura fixas devem ter o tamanho informado.
 * Series de painéis de abas são interpretados automaticamente como sendo multilayer com tab (painéis empilhados em
 * modo aba).
 */
public class Panel extends Componente {

	/**
	 * The no-arg constructor passes a null name. Panel builds on Componente, not Controle, so it
	 * has no ValueControl and no event or controller hooks of its own.
	 */
	public Panel() {
		this(null);
	}

	public Panel(String nome) {
		super(nome);
	}
}
