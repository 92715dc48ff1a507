/*
 * Declares the Usuario class, which has no fields or methods.
 */
package techne.cronos.impexp.entities;

public class Usuario {

}
