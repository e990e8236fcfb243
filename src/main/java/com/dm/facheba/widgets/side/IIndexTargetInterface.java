/*
 * Contract for index beans: each one supplies its target string through getTarget.
 */
package com.dm.facheba.widgets.side;

public interface IIndexTargetInterface {

    String getTarget();

}
