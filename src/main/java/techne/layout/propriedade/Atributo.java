/*
 * Keys naming each value that Context reads from its attribute map.
 */
package techne.layout.propriedade;

public enum Atributo
{
	aplicacao, transacao, nomeComponente, classeComponente, blocoId, nomeClasseControleBl, modulo, padComponente, propriedadeNome, padTela, classePropriedade
}
