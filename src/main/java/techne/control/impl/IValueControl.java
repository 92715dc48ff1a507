/*
 * Contract for controls exposing a ValueControl; ListInfo's constructor requires it.
 */
package techne.control.impl;

public interface IValueControl {
	ValueControl getValueControl();
}
