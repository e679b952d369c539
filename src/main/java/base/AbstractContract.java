/*
 * Abstract base whose subclasses each build and return a Contract.
 */
package base;

import contract.Contract;

public abstract class AbstractContract {
    public abstract Contract createContract();
}
